/*
 * Shows a list of songs in a RecyclerView and turns taps on each row into navigation, record setup
 * or deletion. refreshUI replaces the backing list. onBindViewHolder resets each recycled row,
 * fills it from the Song at its position and stores that position as a tag on the clickable views.
 * The three listeners read that tag back to find the Song in the shared list, so a tag is valid
 * only until the list changes and the rows are rebound. Long-press deletion asks for confirmation,
 * then removes the song from the list on the callback thread and deletes its local files on a
 * background thread.
 */
package cn.symetix.gallavia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.ui.WeiBoListSimpleActivity;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RoomUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.SyncSongManager;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongDownListAdapter extends RecyclerView.Adapter<SongDownListAdapter.VHolder>{
	private final String TAG = SongDownListAdapter.class.getSimpleName();
	private DisplayImageOptions options = ImageUtil.getDefaultOption();
	
	private List<Song> mSongList = new ArrayList<Song>();
private ImageLoader imgLoader;
	private Activity mContext;
	/**
	 * When true, songs started from the row button get song_source set to "yidianliebiao";
	 * otherwise it is set to an empty string.
	 */
	private boolean is_select_data ;
	
	public SongDownListAdapter(Activity context, boolean is_select_data) {
		this.mContext = context;
		this.is_select_data = is_select_data;
		imgLoader = ImageLoaderUtil.getInstance();
	}

	@Override
	public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View conv = LayoutInflater.from(parent.getContext()).inflate(R.layout.songlist_song_item, parent, false);
		return new VHolder(conv);
	}

	@Override
	public void onBindViewHolder(final VHolder holder, int position) {
		// Hides every optional badge and shows the picture, because a recycled holder keeps
		// whatever visibility its previous song left behind.
		holder.initHolder();
		// The adapter position, not the position argument, is used both for the lookup and as the
		// tag the listeners read later.
		final int index = holder.getAdapterPosition();
		Song item = mSongList.get(holder.getAdapterPosition());
		ULog.out("["+item.name+"]是否有Pitch:" + item.hasPitch + "----等级:" + item.grade);
		// The pitch badge shows only for songs that have pitch data and are not invites. For
		// example, hasPitch true with is_invite true hides it.
		if(!item.hasPitch||item.is_invite){
			// 不计算等级
			holder.song_has_pitch.setVisibility(View.GONE);
		}
		else {
			holder.song_has_pitch.setVisibility(View.VISIBLE);
		}
		holder.tv_grade.setText("");
		holder.layout.setTag(index);
		holder.layout.setOnClickListener(itemClickListener);
		ULog.out("已点:"+ item);
		// holder.id keeps the uid last bound to this holder. Rebinding it with the same uid
		// reference skips reloading the singer picture; the field is updated further down.
		if(holder.id != item.uid){
			imgLoader.displayImage(item.singer_pic, holder.song_pic, options);
		}
		holder.song_pic.setVisibility(View.VISIBLE);
		holder.song_pic.setTag(index);
		holder.singer_name.setText(item.singer);
		ULog.d(TAG, " 作者:" + item.singer);
		holder.download_button.setTag(index);
		holder.download_button.setOnClickListener(clickListener);
		holder.song_item_btn_layout.setTag(index);
		holder.song_item_btn_layout.setOnClickListener(clickListener);
		holder.itemView.findViewById(R.id.song_have_downloeded).setVisibility(View.GONE);
		// 标记歌曲Uid
		holder.id = item.uid;
		holder.tv_ismv.setVisibility(View.GONE);
		
		if(item != null){
			if(item.getMediaType() == WeiBo.MediaType.Video){
				holder.tv_ismv.setVisibility(View.VISIBLE);
			}
			else {
				holder.tv_ismv.setVisibility(View.GONE);
			}
			if(item.is_hechang || item.is_invite){
				holder.tv_song_type.setVisibility(View.VISIBLE);
				// When both flags are set, the invite label is applied last and wins. Either flag
				// gives the button the join-chorus text.
				if(item.is_hechang){
					holder.tv_song_type.setText(R.string.songtype_hechang);
				}
				if(item.is_invite){
					holder.tv_song_type.setText(R.string.songtype_invite);
				}
				holder.download_button.setText(R.string.join_hechang);
			}
			else {
				holder.download_button.setText(R.string.begin_down);
			}
		}
		
		// Shows the downloaded marker when Song.isDownloaded reports the uid. It was hidden above,
		// so rows that are not downloaded stay clear.
		if(item != null){
			// 检查是否下载完毕
			if(Song.isDownloaded(item.uid)){
				holder.itemView.findViewById(R.id.song_have_downloeded).setVisibility(View.VISIBLE);
			}
			// Net effect on tv_ismv: it is shown only when the media type is Video and the song is
			// an invite, because this check hides it for every non-invite.
			if(!item.is_invite){
				holder.tv_ismv.setVisibility(View.GONE);
			}
		}
		holder.layout.setOnLongClickListener(mOnItemLongClickListener);
	
		holder.song_name.setText(item.name);
	}

	@Override
	public int getItemCount() {
		return mSongList.size();
	}

	/**
	 * Returns the live list, not a copy, so changes made through it bypass this adapter's notify
	 * calls.
	 */
	public List<Song> getData(){
		return mSongList;
	}
	
	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// While the is_paimai preference is true, row taps are ignored.
			if(PreferencesUtils.loadPrefBooleanWriteable(mContext, "is_paimai", false)){
                return;
	        }
			int tag = (Integer) v.getTag();
			Song song = mSongList.get(tag);
			ULog.i(TAG , "singer:" + song.singer + ",url:" + song.singer_pic);
			// Invite rows open the chorus participant list keyed by fcid. All other rows open the
			// accompaniment screen for the song.
			if(song.is_invite){
				WeiBoList weiboList = new WeiBoList(WeiBoList.WeiBoListType.ListHeChang);
				weiboList.yqid = song.fcid;
				weiboList.mTitle="参与合唱列表";
				WeiBoListSimpleActivity.launch(mContext,weiboList , song.fcid);
			}
			else {
				SimpleAccompanyActivity.launch(mContext,song);
			}
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			Song cur_song = mSongList.get(tag);
			// Prefers the Song object already held in Channel's download list for this uid and
			// falls back to the list's own entry. The chosen object is the one modified and passed
			// on below.
			Song reloadSong;
            //用本地已有的数据
			reloadSong = Channel.getDownloadSong(cur_song.uid);

			if(null == reloadSong){
				//没有则用最新的
				reloadSong = cur_song;
			}
			reloadSong.song_source=is_select_data?"yidianliebiao":"";
			// VideoHeMissVideo songs go to the record dialog and return here, so they are never
			// pushed to the download list.
			if(reloadSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo){
				// MV合唱，转到合影视频
				DialogUtil.showRecordDialog(reloadSong, mContext, false, true); 
				return ;
			}
			// The song is pushed to Channel's download list before RoomUtil.getMicAndRecord is
			// called with it.
			Channel.pushDownloadSong(reloadSong);

			RoomUtil.getMicAndRecord(mContext, reloadSong);
			
		}	
	};
	
	
	
	
	class VHolder extends RecyclerView.ViewHolder{
		public View song_item_btn_layout;
		public View song_has_downloaded;
		public RelativeLayout layout;
		public ImageView song_pic;
		public TextView mHeChangCount;
		public TextView singer_name;
		public TextView song_name;
		public Button download_button;
		public TextView song_has_pitch;
		public TextView tv_grade;
		public TextView tv_ismv;
		public TextView tv_song_type;
		public TextView song_addtime;
		public TextView song_record_duration;
		public ImageView song_playing_anim;
		/**
		 * Uid of the song last bound to this row, used to skip redundant picture loads.
		 */
		public String id;
		public VHolder(View view) {
			super(view);
			// ButterKnife.bind fills the fields above through the generated binding. It must run
			// before initHolder, which dereferences them.
			ButterKnife.bind(this, view);
		}

		public void initHolder() {
			song_pic.setVisibility(View.VISIBLE);
			song_has_downloaded.setVisibility(View.GONE);
			mHeChangCount.setVisibility(View.GONE);
			song_has_pitch.setVisibility(View.GONE);
			tv_grade.setVisibility(View.GONE);
			tv_ismv.setVisibility(View.GONE);
			tv_song_type.setVisibility(View.GONE);
			song_addtime.setVisibility(View.GONE);
			song_record_duration.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 长按删除歌曲文件
	 */
	public View.OnLongClickListener mOnItemLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View view) {
			// The tag was set in onBindViewHolder. Returning true consumes the long press, so no
			// click follows it.
			int index = (Integer) view.getTag();
			Song song = mSongList.get(index);
			removeSongFile(song);
			return true;
		}		
	};

	private void removeSongFile(final Song song) {
		MMAlert.showMyAlertDialog(mContext, mContext.getString(R.string.alert), 
				mContext.getString(R.string.alert_remove_song) + "\"" + song.name + "\"?", R.string.ok, R.string.cancel
				, new MMAlert.OnAlertSelectId() {

			@Override
			public void onClick(int which) {
				// Only selection id 102 proceeds; any other id leaves the song and its files
				// untouched.
				if(which == 102){
					if(song != null){
						// delSong runs on the dialog callback thread, before the background file
						// work starts.
						new SyncSongManager().delSong(song);
						// File deletion runs on a new thread while the list entry is removed right
						// away below. The row can therefore disappear before its files are gone.
						new Thread(new Runnable() {
						    @Override
						    public void run() {
						        song.removeDownload();//删除下载的歌曲缓存文件
						        
								ULog.d(TAG, "before Channel.getDownloadSongs()="+Channel.getDownloadSongs().size());
								Channel.removeSongFromDownLoadSongs(song);
								ULog.d(TAG, "after Channel.getDownloadSongs()="+Channel.getDownloadSongs().size()+"  isSuc=");

						        
								String fileUrl = song.getLocalBzOrZuoPinFilePath();//m文件路径,合声和录制文件等
						        if(!TextUtils.isEmpty(fileUrl)){
						            File downedMFile = new File(fileUrl);
									ULog.d(TAG, "song.fileURL="+fileUrl);
						            // Video invite songs keep this file; any other song has it
						            // deleted.
						            if(downedMFile.exists()){
						            	// delete 
						            	if(song.getMediaType() == WeiBo.MediaType.Video
						            			&& song.is_invite){
											// 视频合唱歌曲，不能删除源文件！！！
											ULog.out("视频合唱歌曲，不能删除源文件！！！");
						            	}
						            	else {
						            		downedMFile.delete();
											ULog.d(TAG, "file delete=" + song.fileURL);
						            	}
						            }
						        }
						        String songOriginPath = song.getLocalSongOriginFilePath();
						        // The origin file is deleted only when isHasSong is set and the
						        // path is non-empty.
						        if(song.isHasSong){
						            if(!TextUtils.isEmpty(songOriginPath)){
						                File songOriginPathFile = new File(songOriginPath);
						                if(songOriginPathFile.exists()){
						                    songOriginPathFile.delete();
						                    ULog.d(TAG, "songOriginPath delete="+songOriginPath);
						                }
						            }
						        }
						        
						        // Also removes the per-uid PCM files in the songs directory. For
						        // example, uid abc gives abc_rec.pcm and abc_song.pcm.
						        File mfile = new File(CommonUtil.getSongsDir() + song.uid +"_rec.pcm");
						        if(mfile.exists()){
						            mfile.delete();
						        }
						        mfile = new File(CommonUtil.getSongsDir() + song.uid +"_song.pcm");
						        if(mfile.exists()){
						            mfile.delete();
						        }
						    }	
						}).start();
						
						// Removal is by object equality. notifyDataSetChanged then rebinds every
						// row, so the position tags match the shortened list.
						mSongList.remove(song);
						notifyDataSetChanged();
					}
				}
			}
			
		});
	}

	/**
	 * Copies datas into the existing list instead of keeping the caller's reference, then rebinds
	 * every row.
	 */
	public void refreshUI(List<Song> datas){
		mSongList.clear();
		mSongList.addAll(datas);
		notifyDataSetChanged();
	}
	
}
