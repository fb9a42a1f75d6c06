/*
 * Shows a list of songs for one of three channel types (search, download or upload) and routes
 * taps on each row to playback, recording, upload, sharing or removal. getView binds each row
 * through a recycled SongItemViewHolder and stores the row position as a tag on its clickable
 * views. The three listeners read that tag back to find the Song in mList, then branch on ctype. A
 * long press in the Download or Upload channel opens removeSongFile, which deletes the song's
 * files and drops the row. SongUploadListener follows one upload with a progress dialog and shares
 * the result to WeChat or QQ when it finishes.
 */
package cn.symetix.gallavia.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.common.viewholder.SongItemViewHolder;
import cn.symetix.gallavia.record.EnjoyOwnWorksActivity;
import cn.symetix.gallavia.record.RoomSongEnjoyOwnWorksActivity;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.ui.CommentFragmentActivity;
import cn.symetix.gallavia.ui.SendMessageActivity;
import cn.symetix.gallavia.ui.SongProgressLoadingDialog;
import cn.symetix.gallavia.ui.WeiBoListSimpleActivity;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.PreSaveTask;
import cn.symetix.gallavia.utils.RoomUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Channel.ChannelType;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObj.RequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.SyncSongManager;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBo.MediaType;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * Rows come from mList, which ArrayListAdapter holds. A listener finds its song only through the
 * Integer position tag that getView sets, so the tags and mList must stay in step;
 * notifyDataSetChanged after each removal rebinds them.
 */
public class SongLoadingListAdapter extends ArrayListAdapter<Song>
{
	private static final String TAG = SongLoadingListAdapter.class.getName();
	private Activity context;
	private ImageLoader imgLoader;
	/**
	 * A single set of display options, taken once, is used for every cover image this adapter
	 * loads.
	 */
	private DisplayImageOptions options = ImageUtil.getDefaultOption();
	private boolean showSingerHead = true;
	/**
	 * When this public flag is true, a tap on a row's button only shows the not-on-mic toast and
	 * does nothing else; row taps are not affected by it.
	 */
	public boolean isNeedPaimaiToast = false;
	public SongLoadingListAdapter(Activity activity, ChannelType type)
	{
		super(activity);
		this.context = activity;
		imgLoader = ImageLoaderUtil.getInstance();
		this.ctype = type;
		showSingerHead = true;
	}
	public SongLoadingListAdapter(Activity activity, ChannelType type, boolean showSingerHead)
	{
		super(activity);
		this.context = activity;
		imgLoader = ImageLoaderUtil.getInstance();
		this.ctype = type;
		this.showSingerHead = showSingerHead;
	}

	/**
	 * Both constructors overwrite this default. The value picks the row layout branch in getView,
	 * the button behaviour in clickListener, and whether a long press can remove a song.
	 */
	private ChannelType ctype = ChannelType.Search;
	
	/**
	 * This switch only turns on, never off. Once set, every row shows its grade text and hides the
	 * pitch badge.
	 */
	private boolean showGrade = false;
	public void showGrade()
	{
		showGrade = true;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Song mSong = (Song) getItem(position);
		SongItemViewHolder viewHolder;
		// A recycled view is reused only when it carries a holder tag; otherwise a new row is
		// inflated and given one. initHolder then resets the holder before binding, because a
		// reused row still holds the previous song's state.
		if(convertView == null || convertView.getTag() == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.songlist_song_item, null);
			viewHolder = SongItemViewHolder.createViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (SongItemViewHolder)convertView.getTag();
		}
		viewHolder.initHolder();
		ULog.out("["+mSong.name+"]是否有Pitch:"+mSong.hasPitch + "----等级:" + mSong.grade);
		// The pitch badge shows only when grades are hidden, the song has pitch data, and the song
		// is not an invite.
		if(!showGrade && mSong.hasPitch && !mSong.is_invite)
		{
			viewHolder.song_has_pitch.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.song_has_pitch.setVisibility(View.GONE);
		}
		viewHolder.tv_grade.setVisibility(showGrade ? View.VISIBLE : View.GONE);
		// The text is cleared first so that a recycled row with an empty grade does not keep the
		// grade of the song it showed before.
		viewHolder.tv_grade.setText("");
		if(showGrade && !TextUtils.isEmpty(mSong.grade))
		{
			viewHolder.tv_grade.setText(mSong.grade);
		}
		viewHolder.layout.setTag(position);
		viewHolder.layout.setOnClickListener(itemClickListener);
		ULog.out("已点:" + mSong);
		if(viewHolder.id != mSong.uid)
		{
			if (ctype == ChannelType.Upload && mSong.uploadCoverImg != null)
			{
				imgLoader.displayImage("file://" + mSong.uploadCoverImg, viewHolder.song_pic, options);
			} 
			else
			{
				imgLoader.displayImage(mSong.singer_pic, viewHolder.song_pic, options);
			}
		}
		viewHolder.song_pic.setVisibility(View.VISIBLE);
		viewHolder.song_pic.setTag(position);
		
		viewHolder.singer_name.setText(mSong.singer);
		ULog.d(TAG, " 作者:" + mSong.singer);
		viewHolder.download_button.setTag(position);
		viewHolder.download_button.setOnClickListener(clickListener);
		viewHolder.song_item_btn_layout.setTag(position);
		viewHolder.song_item_btn_layout.setOnClickListener(clickListener);
		// The downloaded marker is hidden by default. It is shown again only in the Search or
		// Download channel, for songs that Song.isDownloaded reports as stored.
		convertView.findViewById(R.id.song_have_downloeded).setVisibility(View.GONE);
		viewHolder.id = mSong.uid;
		viewHolder.tv_ismv.setVisibility(View.GONE);
		if(mSong != null)
		{
			if(mSong.getMediaType() == MediaType.Video)
			{
				viewHolder.tv_ismv.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.tv_ismv.setVisibility(View.GONE);
			}
			
			// HePai takes the type label first. A song that is both hechang and invite ends up
			// with the invite label, because that text is set last. The button reads join for
			// either kind and begin_down for every other song.
			if(mSong.isHePai())
			{
				viewHolder.tv_song_type.setVisibility(View.VISIBLE);
				viewHolder.tv_song_type.setText(R.string.txt_hepai);
			}
			else if (mSong.is_hechang || mSong.is_invite)
			{
				viewHolder.tv_song_type.setVisibility(View.VISIBLE);
				if(mSong.is_hechang)
				{
					viewHolder.tv_song_type.setText(R.string.songtype_hechang);
				}
				if(mSong.is_invite)
				{
					viewHolder.tv_song_type.setText(R.string.songtype_invite);
				}
				viewHolder.download_button.setText(R.string.join_hechang);
			}
			else
			{
				viewHolder.download_button.setText(R.string.begin_down);
			}
		}
		switch (ctype)
		{
			case Search:
			case Download:
				if (mSong != null && Song.isDownloaded(mSong.uid))
				{
					convertView.findViewById(R.id.song_have_downloeded).setVisibility(View.VISIBLE);
				}
				// In these two channels the video mark stays visible only for invite songs, so a
				// plain video song shows no mark here.
				if(mSong != null && !mSong.is_invite)
				{
					viewHolder.tv_ismv.setVisibility(View.GONE);
				}
				
				viewHolder.layout.setOnLongClickListener(mOnItemLongClickListener);
				break;
			// Upload rows start with the accent button style. An uploaded song switches to the
			// dark style, and the button text follows the upload state. If none of the four state
			// checks matches, the text set earlier in getView stays.
			case Upload:

				if (mSong.isClimaxSong)
				{
					viewHolder.tv_song_type.setVisibility(View.VISIBLE);
					viewHolder.tv_song_type.setText(R.string.songtype_climax);
				}
				viewHolder.song_addtime.setVisibility(View.VISIBLE);
				viewHolder.song_addtime.setText(DateUtil.converTime2(mSong.getMakeTime()));
				//显示录制时长
				if(mSong.recordDuration > 0){
					viewHolder.song_record_duration.setVisibility(View.VISIBLE);
					viewHolder.song_record_duration.setText(DateUtil.formatRecordDuration(mSong.recordDuration));
				}
				viewHolder.download_button.setTextColor(mContext.getResources().getColor(R.color.bb_text_select));
				viewHolder.download_button.setBackgroundResource(R.drawable.bb_medium_accent_circle_btn_bg_shape);
				// An empty tid gives the xinshang label and a present tid gives forward. These
				// match the two branches clickListener takes for uploaded songs.
				if (mSong.isUploaded())
				{
					viewHolder.download_button.setTextColor(AttrsUtils.getValueOfColorAttrDefault(mContext, R.attr.bb_text_dark_color,R.color.bb_text_dark));
					viewHolder.download_button.setBackgroundResource(R.drawable.bb_medium_dark_circle_btn_bg_shape);
					if (TextUtils.isEmpty(mSong.tid))
					{
						viewHolder.download_button.setText(R.string.xinshang);
					} 
					else
					{
						viewHolder.download_button.setText(R.string.forward);
					}
				} 
				else if (mSong.isLoading())
				{
					// While the song is uploading, the button loses its click listener, so a tap
					// does nothing. The next bind gives it clickListener again, because that is
					// set before this switch.
					viewHolder.download_button.setText("上传中");
					viewHolder.download_button.setOnClickListener(null);
				} 
				else if (mSong.isPaused())
				{
					viewHolder.download_button.setText(R.string.public_send);
				} 
				else if (mSong.isDefault())
				{
					viewHolder.download_button.setText(R.string.public_send);
				}
				viewHolder.layout.setOnLongClickListener(mOnItemLongClickListener);
				//视频合唱
				if(mSong.getMediaType() == MediaType.VideoHeMissVideo)
				{
					viewHolder.download_button.setTextColor(AttrsUtils.getValueOfColorAttrDefault(mContext, R.attr.bb_text_dark_color,R.color.bb_text_dark));
					viewHolder.download_button.setBackgroundResource(R.drawable.bb_medium_dark_circle_btn_bg_shape);
					viewHolder.download_button.setText(R.string.addvideo);
				}
				break;
			default:
				
				break;
		}
		viewHolder.song_name.setText(mSong.name);
		return convertView;
	}

	/**
	 * A confirmation dialog comes first. Work runs only when the dialog reports 102 and the song
	 * is non-null. In the Upload channel, a song still uploading is refused unless it is
	 * VideoHeMissVideo. Otherwise its upload record, list entry and files are removed on the UI
	 * thread. In the Download channel, file deletion runs on a new thread.
	 */
	private void removeSongFile(Song mSong)
	{
		MMAlert.showMyAlertDialog(mContext, mContext.getString(R.string.alert), mContext.getString(R.string.alert_remove_song) + "\"" + mSong.name + "\"?", R.string.ok, R.string.cancel,new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int which)
					{
						if (which == 102 && mSong != null)
						{
							if (ctype == ChannelType.Upload)
							{
								if (Song.isUpLoading(mSong.uid) && mSong.getMediaType()!=MediaType.VideoHeMissVideo)
								{
									ToastUtils.show(mContext, "歌曲正在上传，不能删除");
								} 
								else
								{
									if (mSong.istmpsaved)
									{
										new PreSaveTask(mSong).removeFile();
									}
									mSong.removeUpload();
									Channel.getUploadSongs().remove(mSong);
									if (mSong.fileURL != null)
									{
										File uploadfile = new File(mSong.fileURL);
										ULog.d(TAG, "song.fileURL="+mSong.fileURL);
										if (uploadfile.exists())
										{
											// For an invite video, the source file is kept on
											// disk, while the song is still dropped from the
											// lists.
											if(mSong.getMediaType()==MediaType.Video && mSong.is_invite){
												ULog.out("视频合唱歌曲，不能删除源文件！！！");
											}else{
												uploadfile.delete();
												ULog.d(TAG, "file.delete="+mSong.fileURL);
											}
										}
									}
									// The recording PCM path is the songs directory plus uid plus
									// "_rec.pcm", so uid 42 gives "<songsDir>42_rec.pcm".
									File pcmFile = new File(CommonUtil.getSongsDir() + mSong.uid + "_rec.pcm");
									if (pcmFile.exists())
									{
										pcmFile.delete();
									}
									mList.remove(mSong);
									notifyDataSetChanged();
								}

							} 
							else if (ctype == ChannelType.Download)
							{
								SyncSongManager ssm = new SyncSongManager();
								ssm.delSong(mSong);
								// The deletions run on a background thread, and the row is removed
								// from mList right away without waiting. The list therefore
								// updates before the files are gone.
								new Thread(new Runnable(){

									@Override
									public void run()
									{
										mSong.removeDownload();
										ULog.d(TAG, "before Channel.getDownloadSongs()="+Channel.getDownloadSongs().size());
										Channel.removeSongFromDownLoadSongs(mSong);
										ULog.d(TAG, "after Channel.getDownloadSongs()="+Channel.getDownloadSongs().size() + "  isSuc=");
										String songfilePath = mSong.getLocalBzOrZuoPinFilePath();
										if(!TextUtils.isEmpty(songfilePath)){
											File file = new File(songfilePath);
											ULog.d(TAG, "song.fileURL="+songfilePath);
											if (file.exists()){
												if(mSong.getMediaType()==MediaType.Video && mSong.is_invite){
													ULog.out("视频合唱歌曲，不能删除源文件！！！");
												}else{
													file.delete();
													ULog.d(TAG, "file delete="+mSong.fileURL);
												}
											}
										}
										String songOriginPath =  mSong.getLocalSongOriginFilePath();
										// The original song file is deleted only when isHasSong is
										// true and a path is present.
										if(mSong.isHasSong && !TextUtils.isEmpty(songOriginPath)){
											File originFile = new File(songOriginPath);
											if(originFile.exists()){
												originFile.delete();
												ULog.d(TAG, "songOriginPath delete="+songOriginPath);
											}
										}
										File pcmFile = new File(CommonUtil.getSongsDir() + mSong.uid + "_rec.pcm");
										if (pcmFile.exists()){
											pcmFile.delete();
										}
										// Download removal also deletes the "_song.pcm" file as
										// well as the "_rec.pcm" file; Upload removal deletes only
										// the latter.
										File pcmFile2 =  new File(CommonUtil.getSongsDir() + mSong.uid + "_song.pcm");
										if(pcmFile2.exists()){
											pcmFile2.delete();
										}
									}
								}).start();
								mList.remove(mSong);
								notifyDataSetChanged();
							}
						}
					}
					});
	}

	/**
	 * Each instance follows one song's upload. The progress dialog is created on the first
	 * onRequestStarted, updated by onRequesting, and closed by comendLoading when the upload
	 * finishes, fails or is cancelled.
	 */
	private class SongUploadListener implements RequestListener
	{
		private SongProgressLoadingDialog mSongUploadProgress = null;
		private Song mSong = null;
		public SongUploadListener(Song song)
		{
			mSong = song;
			// Each listener creates and registers its own WeChat API object, which
			// onRequestFinished uses to share.
			api = WXAPIFactory.createWXAPI(KShareApplication.getInstance(), "YOUR_WECHAT_APP_ID", true);
			api.registerApp("YOUR_WECHAT_APP_ID");
		}
		
		private IWXAPI api;
		@Override
		public void onRequestStarted(RequestObj obj)
		{
			// An existing dialog is reused. With setCancelable(false) the back key does not cancel
			// it, so the pause in the cancel listener runs only if cancel() is called on the
			// dialog.
			if(mSongUploadProgress==null)
			{
				mSongUploadProgress = new SongProgressLoadingDialog(mContext);
				mSongUploadProgress.setCancelable(false);
				mSongUploadProgress.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog)
					{
						if(mSong != null)
							mSong.pauseLoad();
					}
				});
			}
			mSongUploadProgress.setProgress(mSong.progress);
			mSongUploadProgress.show();
		}

		@Override
		public void onRequestFinished(RequestObj obj)
		{
			// The dialog is closed before sharing. Then each of the song's needWeixin,
			// needWeixinFriends and needQQClient flags starts one share. The two WeChat calls
			// differ only in their integer argument.
			comendLoading(false);
			Song song = (Song)(obj);
			WeiBo mWeiBo = song.mWeiBo;
			if(mContext == null)
				return;
			if (song.needWeixin)
			{
				SnsService.doShareWeiboToWeiXin(mContext, mWeiBo, api, null, 0, null);
			}
			if (song.needWeixinFriends)
			{
				SnsService.doShareWeiboToWeiXin(mContext, mWeiBo, api, null, 1, null);
			}
			if (song.needQQClient)
			{
				SnsService.doShareWeiboToQQSso(mWeiBo, mContext, 100001);
			}
		}

		@Override
		public void onRequestFailed(RequestObj obj)
		{
			comendLoading(true);
		}

		@Override
		public void onRequesting(RequestObj obj)
		{
			if(mSongUploadProgress!=null)
			{
				mSongUploadProgress.setProgress(obj.progress);
			}
		}
		@Override
		public void onRequestCancel(RequestObj obj)
		{
			comendLoading(true);
		}
		
		/**
		 * The success or failure tip and image are set and then dismissed at once. The second
		 * branch covers an activity that is finishing but not yet destroyed; there the dialog is
		 * only dismissed.
		 */
		private void comendLoading(boolean fail)
		{
			if(mContext!=null && !mContext.isFinishing() && mSongUploadProgress!=null)
			{
				if(fail)
				{
					mSongUploadProgress.setTips("上传失败");
					mSongUploadProgress.setStatusImageResource(R.drawable.savesong_fail);
				}
				else 
				{
					mSongUploadProgress.setTips("上传成功");
					mSongUploadProgress.setStatusImageResource(R.drawable.savesong_success);
				}
				mSongUploadProgress.dismiss();
				// Cleared so the next onRequestStarted builds a new dialog. When the activity is
				// finishing but not yet destroyed, the dialog is only dismissed.
				mSongUploadProgress = null;
			}
			else if(mSongUploadProgress!=null && mContext!=null && !mContext.isDestroyed())
			{
				mSongUploadProgress.dismiss();
				mSongUploadProgress = null;
			}
		}
	}
	/**
	 * Handles the per-row button. The song is looked up by the position tag and then replaced by
	 * the download channel's entry with the same uid, if one exists, so later checks see that
	 * entry's state.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			if(isNeedPaimaiToast){
				Toaster.showLong(context, R.string.toast_not_inmic);
				return;
			}
			Song song = mList.get((Integer) v.getTag());
			Song tmpSong  = Channel.getDownloadSong(song.uid);
			if(tmpSong != null)
			{
				song = tmpSong;
			}
			// A VideoHeMissVideo song opens the record dialog in every channel and skips the
			// switch below.
			if(song.getMediaType() == MediaType.VideoHeMissVideo)
			{
				DialogUtil.showRecordDialog(song, mContext, false, true);
				return;
			}
			switch (ctype)
			{
				// Search has no break, so a searched song is pushed to the download list and then
				// falls into the Download case. The private-hechang refusal therefore applies only
				// to songs reached from Search.
				case Search:
					Channel.pushDownloadSong(song);
				case Download:
					if (ctype!=ChannelType.Download && song.isPrivateHeChang())
					{
						ToastUtil.showShort(mContext.getString(R.string.private_cant_hechang));
						break;
					} 
					RoomUtil.getMicAndRecord(mContext, song);
					break;
				case Upload:
					if(Session.getCurrentAccount().isAnonymous() && song.getMediaType() != MediaType.VideoHeMissVideo)
					{
						KShareUtil.tipLoginDialog(context,mContext.getClass().getSimpleName()+"_上传");
						break;
					}
					// Branches are checked in this order: temp-saved reopens the editor, loading
					// pauses, uploaded plays or shares, default opens the send screen,
					// isShowUploadLoading uploads with a progress listener, and anything else
					// uploads in the background.
					if (song.istmpsaved)
					{
						CommentFragmentActivity.launchRecordMakeFragment2(context, song);
					} 
					else if (song.isLoading())
					{
						song.pauseLoad();
					} 
					else if (song.isUploaded())
					{
						if(TextUtils.isEmpty(song.tid))
						{
							if(song.is_invite)
							{
								// 跳转到合唱页面
								WeiBoList items = new WeiBoList(WeiBoList.WeiBoListType.ListHeChang);
								items.yqid = song.fcid;
								items.mTitle = "参与合唱列表";
								WeiBoListSimpleActivity.launch(context,items, song.fcid);
							}
							else
							{
								// The accompaniment screen gets a copy of the song whose uid is
								// replaced by bzid, so the uploaded work itself is left unchanged.
								Song copySong=Song.copySong(song);
								copySong.uid=song.bzid;
								SimpleAccompanyActivity.launch(context, copySong);
							}
						}
						else
						{
							WeiBo weibo=song.getWeiBo();
							weibo.cover_img = song.singer_pic;//转发的封面也是作者的头像呀
							OnekeyShare shareDialog=new OnekeyShare(weibo, context, true);
							shareDialog.setShowTitle(false);
							shareDialog.show();
						}
					} 
					else if (song.isDefault())
					{
						SendMessageActivity.launch(context, song);
					} 
					else if (song.isShowUploadLoading())
					{
						song.upload(new SongUploadListener(song));
					} 
					else
					{
						// For a background upload, the song is marked with isTip and uploaded with
						// no listener. An upload broadcast is sent and the hosting activity
						// closes.
						song.isTip = true;
						song.upload(null);
						context.sendBroadcast(new Intent("com.gallavia.action.uploadsong"));
						context.finish();
					}
					break;
			}
		}
	};
	/**
	 * Handles a tap on the whole row. It does nothing while the "is_paimai" preference is true.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener()
	{

		@Override 
		public void onClick(View v)
		{
			if(PreferencesUtils.loadPrefBooleanWriteable(mContext, "is_paimai", false)){
				return;
			}
			Song song = mList.get((Integer) v.getTag());
			ULog.i(TAG, "singer:"+song.singer+",url:"+song.singer_pic);
			switch (ctype)
			{
			case Upload:
				// A pause broadcast goes out before any Upload screen opens. A saveSceneTag of
				// exactly "1" takes precedence over istmpsaved.
				mContext.sendBroadcast(new Intent("ijk_videoview_pause"));
				if(TextUtils.equals(song.saveSceneTag, "1")){
					//直播间播放合唱列表
					RoomSongEnjoyOwnWorksActivity.launch(context, song);
				}else if (song.istmpsaved)
				{
					CommentFragmentActivity.launchRecordMakeFragment2(context, song);
				} 
				else
				{
					EnjoyOwnWorksActivity.launch(context, song);
				}
				break;
			default:
				if(song.is_invite){
					WeiBoList items = new WeiBoList(WeiBoList.WeiBoListType.ListHeChang);
					items.yqid = song.fcid;
					items.mTitle = "参与合唱列表";
					WeiBoListSimpleActivity.launch(context,items, song.fcid);
				}else{
		    		SimpleAccompanyActivity.launch(context,song);
				}
				break;
			}
		}
	};

	/**
	 * A song is removed only in the Download and Upload channels, yet true is returned in every
	 * channel, so the long press is always consumed.
	 */
	public View.OnLongClickListener mOnItemLongClickListener = new OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			switch (ctype)
			{
				case Download:
				case Upload:
					Song song = mList.get((Integer) v.getTag());
					SongLoadingListAdapter.this.removeSongFile(song);
					break;
				default:
					break;
			}
			return true;
		}
	};

	interface OnLoadingListen
	{
		void onLoading();
	}
}
