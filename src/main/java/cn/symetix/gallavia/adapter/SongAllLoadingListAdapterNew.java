/*
 * Feeds a pinned-header sectioned list of songs. Section 0 shows mList, and a second section
 * appears only when addOtherMore has supplied a non-empty mOtherList, titled by mOtherTitle.
 * getItemView binds each row through a ButterKnife ViewHolder and tags the clickable views with a
 * PositionTag, so the shared listeners can map a click back to its Song through getItem. The
 * ChannelType given at construction decides what clicks do: Upload rows open or upload the user's
 * own works, while other types start recording, open the accompaniment screen or browse by singer.
 * Rows whose custom field is 0 or 1 become a load-more footer that calls OnClickMoreListentr, and
 * the item, image and long-click handlers do nothing while the is_paimai preference is set.
 */
package cn.symetix.gallavia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.common.viewholder.SongItemViewHolder;
import cn.symetix.gallavia.pinnedheaderlistview.SectionedBaseAdapter;
import cn.symetix.gallavia.record.EnjoyOwnWorksActivity;
import cn.symetix.gallavia.ui.BanzouSimpleActivity;
import cn.symetix.gallavia.ui.SendMessageActivity;
import cn.symetix.gallavia.ui.SongProgressLoadingDialog;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RoomUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Channel.ChannelSearchType;
import com.garretra.kshare.requestobjs.Channel.ChannelType;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObj.RequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.MMAlert.OnAlertSelectId;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongAllLoadingListAdapterNew extends SectionedBaseAdapter {

	private final static String TAG = "SongLoadingListAdapter";
	/**
	 * Set by refreshUI. It decides whether a custom==0 footer row shows its load-more text.
	 */
	private boolean hasMore;
	/**
	 * Backs section 1. It is null until addOtherMore runs, and getSectionCount reports two
	 * sections only when it holds items.
	 */
	private List<Song> mOtherList=null;
	public List<Song> mList;
	protected LayoutInflater mInflater;
	public Activity mContext;
	private ArrayListAdapter.OnNotifyDataSetChangedListener mNotifyListener=null;
	private boolean isLimit = false;
	private boolean keepHead = false;
	private OnClickMoreListentr listener;
	/**
	 * Shared display options for every cover or singer image loaded in getItemView.
	 */
	DisplayImageOptions options = ImageUtil.getDefaultOption();

	/**
	 * initBaseContext must run first because it creates mList, which every add and clear method
	 * uses without a null check. mContext and context end up holding the same Activity.
	 */
	public SongAllLoadingListAdapterNew(Activity c, ChannelType ctype ,boolean showSingerHead) {
		this.initBaseContext(c);
		this.context = c;
		imgLoader = ImageLoaderUtil.getInstance();
		this.ctype = ctype;
		this.showSingerHead = showSingerHead;
	}
	
	/**
	 * Replaces section 1 rather than appending to it. The list is kept by reference, so a later
	 * clearItemAll empties the caller's list as well.
	 */
	public void addOtherMore(String title,List<Song> list){
		this.mOtherTitle = title;
		this.mOtherList = list;
		this.notifyDataSetChanged();
	}
	
	private void initBaseContext(Activity c) {
		mList = new ArrayList<Song>();
		mContext = c;

		mInflater = LayoutInflater.from(c);
	}

	/**
	 * Unlike clearItemAll, this leaves section 1 alone and does not notify, so the caller must
	 * refresh the view itself.
	 */
	public void clearItem() {
		mList.clear();
	}
	
	public void clearItemAll(){
		if(mList!=null){
			mList.clear();
		}
		if(mOtherList!=null){
			mOtherList.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * A null song is skipped, but the refresh still happens when bnotify is true, so callers can
	 * batch several adds and refresh once.
	 */
	public void addItem(Song newsong, boolean bnotify) {
		if (newsong != null)
			mList.add(newsong);

		if (bnotify)
			notifyDataSetChanged();
	}

	/**
	 * Only a null list returns without notifying; an empty list adds nothing but still triggers a
	 * refresh.
	 */
	public void addItem(List<Song> newSongList) {
		if (newSongList == null)
			return;
		
		if(newSongList.size() > 0){
			mList.addAll(newSongList);
		}
		

		notifyDataSetChanged();
	}
	
	/**
	 * location goes straight to List.addAll, so it must lie within 0..mList.size(). An empty list
	 * skips the insert, so it never reaches that index check.
	 */
	public void addItem(int location, List<Song> newSongList) {
		if (newSongList == null)
			return;
		
		if(newSongList.size() > 0){
			mList.addAll(location, newSongList);
		}
		

		notifyDataSetChanged();
	}

	/**
	 * hasMore is updated even when items is null, but then the list is kept and no refresh is
	 * issued, so the footer only reflects the new flag on the next redraw.
	 */
	public void refreshUI(List<Song> items, boolean more) {
		hasMore = more;
		if (items != null) {
			mList.clear();
			mList.addAll(items);
			notifyDataSetChanged();
		}
	}
	/**
	 * Offers to delete the files of a Download or Upload song. It returns false, so the long press
	 * is never reported as consumed.
	 */
	public OnLongClickListener mOnItemLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {
			
			if (PreferencesUtils.loadPrefBooleanWriteable(mContext, "is_paimai", false)) {
				return false;
			}
			
			switch (ctype) {
			case Download:
			case Upload:
				Object tag = view.getTag();
				Song song = null;
				// An Integer tag indexes mList directly. The PositionTag set by getItemView goes
				// through getItem, so section 1 rows resolve to mOtherList.
				if (tag instanceof Integer) {
					song = mList.get((Integer) tag);
				} else if (tag instanceof PositionTag) {
					PositionTag posiontag = (PositionTag) tag;
					song = (Song) getItem(posiontag.section, posiontag.position);
				}
				if (song != null) {
					removeSongFile(song);
				}
				break;
			default:

				break;
			}
			return false;
		}

	};

	/**
	 * Nothing is removed until the user confirms. Then fileURL is deleted, and songLocalPath too
	 * when isHasSong is set. The song is dropped from the matching Channel upload or download list
	 * and finally from mList before the refresh.
	 */
	private void removeSongFile(final Song s) {
		MMAlert.showMyAlertDialog(mContext, mContext.getString(R.string.alert), mContext.getString(R.string.alert_remove_song) + "\"" + s.name + "\"?", R.string.ok, R.string.cancel, new OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				// Only button code 102 proceeds; any other code leaves the files and lists
				// untouched.
				if (whichButton == 102) {
					{
						File file = new File(s.fileURL);
						ULog.d(TAG, "song.fileURL=" + s.fileURL);
						// The exists check skips files that are already gone.
						if (file.exists()) {
							file.delete();
							ULog.d(TAG, "file.delete=" + s.fileURL);
						}
						if (s.isHasSong && !TextUtils.isEmpty(s.songLocalPath)) {
							file = new File(s.songLocalPath);
							if (file.exists()) {
								file.delete();
								ULog.d(TAG, "file.delete=" + s.fileURL);
							}
						}

						if (SongAllLoadingListAdapterNew.this.ctype == ChannelType.Upload) {
							s.removeUpload();
							Channel.getUploadSongs().remove(s);
						} else if (SongAllLoadingListAdapterNew.this.ctype == ChannelType.Download) {
							s.removeDownload();
							Channel.getDownloadSongs().remove(s);
						}
						mList.remove(s);
						notifyDataSetChanged();
					}

				}
			}
		});
	}

	/**
	 * Carries a row's section and position so the shared listeners can find its Song after views
	 * are recycled. getItemView sets a fresh one on every bind.
	 */
	class PositionTag {
		int section;
		int position;

		public PositionTag(int section, int position) {
			this.section = section;
			this.position = position;
		}
	}

	/**
	 * Drives a progress dialog for one upload and, on success, passes the song's WeiBo to each
	 * share target the song has flagged. clickListener creates one instance per upload call.
	 */
	private class SongUploadListener implements RequestListener {

		private SongProgressLoadingDialog mSongUploadProgress = null;
		private Song mSong = null;
		private IWXAPI api;

		public SongUploadListener(Song s) {
			mSong = s;

			// The share API is created and registered in the constructor, before any callback can
			// need it.
			api = WXAPIFactory.createWXAPI(KShareApplication.getInstance(), "YOUR_WEIXIN_APP_ID", true);
			api.registerApp("YOUR_WEIXIN_APP_ID");
		}

		public void onRequestStarted(RequestObj request) {
			// The dialog is built on the first start and reused if the request starts again. It is
			// made non-cancelable, so the cancel listener that pauses the load runs only if the
			// dialog is cancelled in code.
			if (mSongUploadProgress == null) {
				mSongUploadProgress = new SongProgressLoadingDialog(mContext);
				mSongUploadProgress.setCancelable(false);
				mSongUploadProgress.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mSong != null) {
							mSong.pauseLoad();
						}
					}
				});
			}
			mSongUploadProgress.setProgress(mSong.progress);
			mSongUploadProgress.show();
		}

		/**
		 * Closes the dialog before the share steps run and treats the request as the uploaded
		 * Song. The three share flags are checked independently, so one song can be shared to
		 * several targets in turn.
		 */
		public void onRequestFinished(RequestObj request) {
			comendLoading(false);

			Song song = (Song) request;
			final WeiBo mWeiBo = song.mWeiBo;

			if (mContext == null) { return; }

			if (song.needWeixin) {
				SnsService.doShareWeiboToWeiXin(mContext, mWeiBo, api, null, 0, null);
			}

			if (song.needWeixinFriends) {
				SnsService.doShareWeiboToWeiXin(mContext, mWeiBo, api, null, 1, null);
			}

			if (song.needQQClient) {
				SnsService.doShareWeiboToQQSso(mWeiBo, mContext, 100001);
			}

		}

		public void onRequestFailed(RequestObj request) {
			comendLoading(true);
		}

		/**
		 * Progress that arrives before onRequestStarted or after comendLoading is dropped, because
		 * the dialog is null then.
		 */
		public void onRequesting(RequestObj request) {
			if (mSongUploadProgress != null) {
				mSongUploadProgress.setProgress(request.progress);
			}

		}

		public void onRequestCancel(RequestObj request) {
			comendLoading(true);
		}

		/**
		 * Sets the success or failure tip and icon, then dismisses and clears the dialog so a
		 * later start builds a new one. If the Activity is gone or finishing, it returns early and
		 * keeps the dialog reference.
		 */
		private void comendLoading(boolean error) {
			if (mContext == null || mContext.isFinishing()) { return; }
			if (mSongUploadProgress == null) { return; }

			if (error) {
				mSongUploadProgress.setTips("上传失败");
				mSongUploadProgress.setStatusImageResource(R.drawable.savesong_fail);
			} else {
				mSongUploadProgress.setTips("上传成功");
				mSongUploadProgress.setStatusImageResource(R.drawable.savesong_success);
			}

			mSongUploadProgress.dismiss();
			mSongUploadProgress = null;
		}

	}

	/**
	 * Row tap. Upload rows open EnjoyOwnWorksActivity; every other channel type opens the
	 * accompaniment screen unless the song is an invitation.
	 */
	OnClickListener itemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (PreferencesUtils.loadPrefBooleanWriteable(mContext, "is_paimai", false)) {
				return;
			}
			
			Object tag = v.getTag();
			if (tag == null)
				return;
			
			Song mSong = null;
			if(tag instanceof Integer) {
				int position = (Integer)tag;
				mSong = mList.get(position);
			} else if(tag instanceof PositionTag) {
				PositionTag posiontag = (PositionTag)tag;
				mSong = (Song)getItem(posiontag.section, posiontag.position);
			}
			if ( null == mSong) {
				return;
			}
			ULog.i("SongLoadingListAdapter", "singer:"+ mSong.singer + ",url:" + mSong.singer_pic);
			switch (ctype) {
			case Upload:
				EnjoyOwnWorksActivity.launch(context, mSong);
				break;
			default:
				if(mSong.is_invite) return;
				SimpleAccompanyActivity.launch(context, mSong);
				
				break;
			}
		}
	};
	
	/**
	 * Picture tap. Upload rows open the work, while other types search the catalogue by the song's
	 * singer.
	 */
	OnClickListener itemImageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (PreferencesUtils.loadPrefBooleanWriteable(mContext, "is_paimai", false)){
				return;
			}

			Object tag = v.getTag();
			if (tag == null)
				return;

			Song mSong = null;
			if(tag instanceof Integer) {
				int position = (Integer)tag;
				mSong = mList.get(position);
			} else if(tag instanceof PositionTag) {
				PositionTag posiontag = (PositionTag)tag;
				mSong = (Song)getItem(posiontag.section, posiontag.position);
			}
			if (null == mSong) {
				return;
			}

			switch (ctype) {
			case Upload:
				EnjoyOwnWorksActivity.launch(context, mSong);
				break;
			default:
				if (mSong.is_invite)
					return;
				if (TextUtils.isEmpty(mSong.singer))return;
				// Only the name before the first '&' or '/' is searched. For example, "A&B/C"
				// splits with limit 2 into "A" and "B/C", so "A" is used; a leading separator
				// would give an empty name.
				String singer = mSong.singer.split("&|/", 2)[0];
				Channel mChannel = new Channel(ChannelType.Search, ChannelSearchType.BySinger, singer);
				mChannel.title = singer;
				BanzouSimpleActivity.launch(mContext, mChannel);
				break;
			}

		}
	};
	private boolean showGrade = false;
	private OnSongClickListener mSongClick=null;
	private boolean showSingerHead = true;
	private Activity context;
	private ImageLoader imgLoader;
	private String mOtherTitle="";
	/**
	 * Steers every click handler and row binding. The Search default is replaced by the
	 * constructor argument.
	 */
	private ChannelType ctype = ChannelType.Search;
	

	/**
	 * Handles the row's action button and button area, with no is_paimai check. A downloaded copy
	 * from Channel.getDownloadSong is preferred over the listed song, and OnSongClickListener is
	 * told before the type-specific action runs.
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			
			if (tag == null)
				return;

			Song mSong = null;
			if (tag instanceof Integer) {
				int position = (Integer) tag;
				mSong = mList.get(position);
			} else if(tag instanceof PositionTag) {
				PositionTag posiontag = (PositionTag)tag;
				mSong = (Song)getItem(posiontag.section, posiontag.position);
			}
			if (null == mSong) { return; }
			
			Song mSong2 = Channel.getDownloadSong(mSong.uid);
			Song currentSong;
			if(mSong2 != null) {
				currentSong  = mSong2;
			} else {
				currentSong = mSong;
			}
			if (mSongClick != null ) {
				mSongClick.OnSongClick(currentSong);
			}
			switch (ctype) {
			case Download:
			case Search:
				MobclickAgent.onEvent(mContext, "GotoSongInSearch");
				RoomUtil.getMicAndRecord(mContext, currentSong);
				
				break;

			case Upload:
				// Anonymous accounts get a login prompt instead of any upload action.
				if (Session.getCurrentAccount().isAnonymous()) {
					KShareUtil.tipLoginDialog(context, mContext.getClass().getSimpleName()+"_"+"上传");
					return;
				}
				
				// The Upload button acts on the song's state. Loading pauses it; uploaded launches
				// the accompaniment with uid replaced by bzid; default opens SendMessageActivity.
				// Any other state restarts the upload, with a progress listener only when
				// isShowUploadLoading is true.
				if(currentSong.isLoading()) {
					currentSong.pauseLoad();
				} else if(currentSong.isUploaded()) {
					if(currentSong.is_invite) {
						return;
					}
					Song song = Song.copySong(currentSong);
					song.uid = currentSong.bzid;
					SimpleAccompanyActivity.launch(context, song);
				} else if(currentSong.isDefault()) {
					SendMessageActivity.launch(context, currentSong);
				} else {
					 if(currentSong.isShowUploadLoading())
						 currentSong.upload(new SongUploadListener(currentSong));
					 else
						 currentSong.upload(null);
				}
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Returns null for a negative or out-of-range position and for any section other than 0 or 1,
	 * so callers must check for null. For example, section 1 with three other songs and position 3
	 * gives null.
	 */
	@Override
	public Object getItem(int section, int position) {
		if (position < 0) {
			return null;
		}
		switch (section) {
		case 0:
			if (mList != null && mList.size() > position)
				return mList.get(position);
			break;
		case 1:
			if (mOtherList != null && mOtherList.size()> position) {
				return mOtherList.get(position);
			}
			break;
		}
		return null;
	}


	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	/**
	 * Section 1 exists only when mOtherList holds items, so a title given with an empty list is
	 * never shown.
	 */
	@Override
	public int getSectionCount() {
		return mOtherList !=null&&mOtherList.size()>0 ? 2:1;
	}

	@Override
	public int getCountForSection(int section) {
		switch (section) {
		
		case 0:
			return mList.size();
			
		case 1:
			if (mOtherList != null  && mOtherList.size()>0) {
				return mOtherList.size();
			}
			return 0;

		default:
			return 0;
		}
	}
	
	/**
	 * One-way switch. Once set, the pitch marker stays hidden for every later bind.
	 */
	public void showGrade(){
		showGrade = true;
	}

	/**
	 * Reuses convertView only when it carries a ViewHolder. initHolder resets the shared views on
	 * each bind so a recycled row starts from the song layout before this song's state is applied.
	 */
	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		View view = null;
			Song mSong = (Song) getItem(section, position);
			
			ULog.out("song:" + mSong + "; section: "+ section + "; position: " + position);
			if (mSong != null) {
				ViewHolder viewHolder = null;
				if (convertView != null && convertView.getTag() != null) {
					viewHolder = (ViewHolder) convertView.getTag();
				} else {
					convertView = LayoutInflater.from(this.mContext).inflate(R.layout.songlist_song_item_more, null);
					viewHolder = createViewHolder(convertView);
					convertView.setTag(viewHolder);
				}
				
				viewHolder.initHolder();
				
				ULog.out("["+ mSong.name + "]是否有Pitch:" + mSong.hasPitch + "----等级:" + mSong.grade);
				if(!showGrade && mSong.hasPitch ){
					viewHolder.song_has_pitch.setVisibility(View.VISIBLE);
				}else{
					viewHolder.song_has_pitch.setVisibility(View.GONE);
				}
				
				// custom values 0 and 1 mark footer rows; any other value is a real song row.
				if (mSong.custom !=0&&mSong.custom!=1) {
					viewHolder.ll_parent_new.setOnClickListener(null);
					viewHolder.layout.setTag(new PositionTag(section, position));
					viewHolder.layout.setOnClickListener(itemClickListener);
					if (showSingerHead) {
						if (viewHolder.id != mSong.uid) {
							if (ctype == ChannelType.Upload&&mSong.uploadCoverImg!=null) {
								imgLoader.displayImage("file://"+mSong.uploadCoverImg, viewHolder.song_pic,
										options);
							}else
								imgLoader.displayImage(mSong.singer_pic, viewHolder.song_pic,
									options);
						}
						
						viewHolder.song_pic.setVisibility(View.VISIBLE);
						viewHolder.song_pic.setTag(new PositionTag(section, position));
						viewHolder.song_pic.setOnClickListener(itemImageClickListener);
					} else {
						viewHolder.song_pic.setVisibility(View.GONE);
					}
					viewHolder.singer_name.setText(mSong.singer);
					
					
					viewHolder.download_button.setTag(new PositionTag(section, position));
					viewHolder.download_button.setOnClickListener(clickListener);
					viewHolder.song_item_btn_layout.setTag(new PositionTag(section, position));
					viewHolder.song_item_btn_layout.setOnClickListener(clickListener);
					// Stored after the image check above so the next bind can compare against it.
					viewHolder.id = mSong.uid;
					
					switch (ctype) {
					case Download:
					case Search:

						if (mSong != null) {
							if (Song.isDownloaded(mSong.uid)) {
								viewHolder.download_button.setText(R.string.begin_down);
								viewHolder.song_has_downloaded.setVisibility(View.VISIBLE);
							} else {
								viewHolder.download_button.setText(R.string.begin_down);
							}
						}
						viewHolder.layout.setOnLongClickListener(mOnItemLongClickListener);
						break;

					case Upload:
						// The button label follows upload state; a loading song keeps the label it
						// already has.
						if (mSong.isUploaded()) {
							viewHolder.download_button.setText(R.string.xinshang);
						} else if (mSong.isLoading()) {
						} else if (mSong.isPaused()) {
							viewHolder.download_button.setText(R.string.public_send);
						} else if (mSong.isDefault()) {
							viewHolder.download_button.setText(R.string.public_send);
						}
						viewHolder.layout.setOnLongClickListener(mOnItemLongClickListener);

						break;

					default:
						break;
					}
				} else {
					viewHolder.ll_parent_new.setVisibility(View.VISIBLE);
					viewHolder.ll_parent_old.setVisibility(View.GONE);
					viewHolder.tv_simple_more.setText("加载更多");
					// Only custom 0 rows can show load more, and only while hasMore is true. A
					// click notifies the listener and switches to the loading text, which stays
					// until the row is rebound and set back to the load-more text.
					switch(mSong.custom){
					case 0:
						if(hasMore){
							viewHolder.tv_simple_more.setVisibility(View.VISIBLE);
							viewHolder.tv_simple_more.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									if(listener!=null){
										listener.OnClickGood();
									}
									((TextView)view).setText("加载中...");
								}
							});
						}else{
							viewHolder.tv_simple_more.setVisibility(View.GONE);
						}
						break;
					case 1:
						break;
					}
				}
				viewHolder.song_name.setText(mSong.name);
				view = convertView;
			} else {
				// Rows with no song still get an inflated or recycled view, so the list is never
				// handed null.
				if (convertView == null) {
					convertView = LayoutInflater.from(this.mContext).inflate(R.layout.songlist_song_item_more, null);
				}
				view = convertView; 
			}

		return view;
	}

	/**
	 * Binds the annotated views of the inflated row, then resets them.
	 */
	public ViewHolder createViewHolder(View parent){
			ViewHolder holder = new ViewHolder();
			
			ButterKnife.bind(holder, parent);
			holder.initHolder();
			return holder;
		}
	/**
	 * Adds the footer views. initHolder defaults every row to the song layout, which getItemView
	 * swaps for footer rows.
	 */
	class ViewHolder extends SongItemViewHolder{
		
		@BindView(R.id.ll_parent_new)
		View ll_parent_new;
		
		@BindView(R.id.ll_parent_old)
		View ll_parent_old;
		
		@BindView(R.id.tv_simple_more)
		TextView tv_simple_more;
		
		@Override
		public void initHolder() {
			super.initHolder();
			ll_parent_new.setVisibility(View.GONE);
			ll_parent_old.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Section 0's header always hides its text; later sections show mOtherTitle when it is
	 * non-empty.
	 */
	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		LinearLayout layout = null;
        if (convertView == null) {
        	LayoutInflater inflator = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout)inflator.inflate(R.layout.header_item, null);
        } else {
            layout = (LinearLayout) convertView;
        }
		
        if(section>0&&!TextUtils.isEmpty(mOtherTitle)){
			((TextView) layout.findViewById(R.id.textItem)).setText(mOtherTitle);
			layout.findViewById(R.id.textItem).setVisibility(View.VISIBLE);
		} else {
			layout.findViewById(R.id.textItem).setVisibility(View.GONE);
		}

        return layout;
	}
	
	public void setOnClickMoreListener(OnClickMoreListentr listener){
		this.listener=listener;
	}
	
	/**
	 * This adapter only ever calls OnClickGood, from the footer row.
	 */
	public interface OnClickMoreListentr{
		abstract public void OnClickGood();
		abstract public void OnClickNet();
	}
	
	public void setSongClickListener(OnSongClickListener msongClick) {
		this.mSongClick  = msongClick;
	}
	
	/**
	 * Receives the song chosen by clickListener, which may be the downloaded copy rather than the
	 * listed one.
	 */
	public interface OnSongClickListener {
		abstract public void OnSongClick(Song currentSong);
	}
	
	interface OnLoadingListen{
		abstract public void onLoading();
	}
	
}
