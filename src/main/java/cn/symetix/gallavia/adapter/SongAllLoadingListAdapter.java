/*
 * Adapts two song lists to a pinned-header sectioned list: section 0 holds the main list and an
 * optional section 1 holds a second titled list. Each bound row carries a PositionTag, which the
 * click, image-click and long-press listeners resolve back to a Song through getItem. The channel
 * type fixed at construction (Upload, Download or Search) decides the button labels and what each
 * tap does. Upload taps pause, resume or open a song, and resumed uploads can report to a progress
 * dialog that may share the result afterwards. Long presses on Upload and Download rows confirm
 * and delete the song's local files and remove it from the shared channel registry.
 */
package cn.symetix.gallavia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongAllLoadingListAdapter extends SectionedBaseAdapter {
	private final static String TAG = "SongLoadingListAdapter";
	/**
	 * mContext and context are both set to the same Activity by every constructor; the listeners
	 * use them interchangeably.
	 */
	public Activity mContext;
	protected LayoutInflater mInflater;
	protected List<Song> mList;
	private ArrayListAdapter.OnNotifyDataSetChangedListener mNotifyListener = null;
	private Activity context;
	private ImageLoader imgLoader;
	private boolean isLimit = false;
	private boolean keepHead = false;
	/**
	 * One display-options object is shared by every cover image this adapter loads.
	 */
	DisplayImageOptions options = ImageUtil.getDefaultOption();
	/**
	 * When false, getItemView hides the cover image, so the singer search reached through
	 * itemImageClickListener is unavailable.
	 */
	private boolean showSingerHead = true;

	private String mOtherTitle = "";
	/**
	 * A null or empty list means getSectionCount reports a single section.
	 */
	private List<Song> mOtherList = null;

	/**
	 * Shows cover images; ctype replaces the Search default of the field, so row behaviour follows
	 * the given type from here on.
	 */
	public SongAllLoadingListAdapter(Activity context, Channel.ChannelType type) {
		initBaseContext(context);
		this.context = context;
		this.imgLoader = ImageLoaderUtil.getInstance();
		this.ctype = type;
		showSingerHead = true;
	}

	public SongAllLoadingListAdapter(Activity context, Channel.ChannelType type,
			boolean showHeader) {
		initBaseContext(context);
		this.context = context;
		this.imgLoader = ImageLoaderUtil.getInstance();
		this.ctype = type;
		showSingerHead = showHeader;
	}

	/**
	 * The list is stored by reference, so removeSongFile later removes deleted songs from the
	 * caller's own list; passing null or an empty list hides the second section.
	 */
	public void addOtherMore(String otherTitle, List<Song> otherList) {
		mOtherTitle = otherTitle;
		mOtherList = otherList;
		notifyDataSetChanged();
	}

	/**
	 * Must run before any list method, because mList is created here; both constructors call it
	 * first.
	 */
	private void initBaseContext(Activity context) {
		mList = new ArrayList<Song>();
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Does not notify the list view, so the caller must refresh or add items afterwards to redraw.
	 */
	public void clearItem() {
		mList.clear();
	}

	/**
	 * A null song is skipped, but the view is still notified when isnotify is true.
	 */
	public void addItem(Song song, boolean isnotify) {
		if (song != null) {
			this.mList.add(song);
		}

		if (isnotify)
			this.notifyDataSetChanged();
	}

	/**
	 * A null list returns without notifying; an empty list still triggers a redraw.
	 */
	public void addItem(List<Song> songs) {
		if (songs == null)
			return;
		if (songs.size() > 0) {
			mList.addAll(songs);
		}

		notifyDataSetChanged();
	}

	/**
	 * ArrayList.addAll(index, ...) requires 0 <= index <= current size, otherwise it throws
	 * IndexOutOfBoundsException.
	 */
	public void addItem(int index, List<Song> songs) {
		if (songs == null)
			return;
		if (songs.size() > 0) {
			mList.addAll(index, songs);
		}

		notifyDataSetChanged();
	}

	/**
	 * Elements are copied into the adapter's own list, so later changes to the argument list do
	 * not show up; null leaves everything unchanged.
	 */
	public void refreshUI(List<Song> mDownloadSongs) {
		if (mDownloadSongs != null) {
			mList.clear();
			mList.addAll(mDownloadSongs);
			notifyDataSetChanged();
		}
	}

	/**
	 * Progress is a fraction scaled to a whole percent and truncated, for example 0.375 becomes
	 * 37, which fills the one integer placeholder of the resID format string and the bar.
	 */
	private void setProgress(Button downloadButton, ProgressBar downloadProgress, String songId, int resID) {
		float progress = 0;
		switch (ctype) {
		case Upload:
			progress = Session.getSharedSession().getUploadProgress(songId);
			break;
		case Download:
		default:
			progress = Session.getSharedSession().getDownloadProgress(songId);
			break;
		}
		int p = (int) (progress * 100);
		downloadButton.setText(String.format(context.getResources().getString(resID), p));
		downloadButton.setBackgroundDrawable(null);
		downloadProgress.setVisibility(View.VISIBLE);
		downloadProgress.setProgress(p);
	}

	interface OnLoadingListen {
		public void onLoading();
	}

	/**
	 * Shared by the row's button and its button layout. A tag may be a plain Integer index, which
	 * only reaches section 0, or a PositionTag, which can reach either section.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ULog.d("getDownloadSong", "getDownloadSong1");
		    Object objT = v.getTag();
		    if(objT == null)
		        return;
			Song song = null;
			if(objT instanceof Integer) {
			    song = mList.get(Integer.parseInt(v.getTag().toString()));
			} else if (objT instanceof PositionTag) {
                PositionTag p = (PositionTag) objT;
                song = (Song) getItem(p.section, p.position);
            }

			if(song == null)
			    return;
			ULog.d("getDownloadSong", "getDownloadSong2");
			// The registry copy of a downloaded song replaces the row's object, so the state
			// checks below use the stored record.
			Song downloadSong = Channel.getDownloadSong(song.uid);
			if (downloadSong != null)
				song = downloadSong;
			ULog.d("getDownloadSong", "getDownloadSong3");
			switch (ctype) {
			case Upload:
				// Anonymous accounts get a login prompt tagged with the activity's simple name
				// plus a suffix, and nothing else happens.
				if (Session.getCurrentAccount().isAnonymous()) {
					KShareUtil.tipLoginDialog(context, mContext
							.getClass().getSimpleName()
							+ "_上传");
					return;
				}

				if (song.isLoading()) {
					song.pauseLoad();
				} else if (song.isUploaded()) {
					if(song.is_invite){
						return;
					}
					// The copy gets the accompaniment id as its uid, so the listed song keeps its
					// own uid.
					Song mSong = Song.copySong(song);
					mSong.uid = song.bzid;
					SimpleAccompanyActivity.launch(context, mSong);
				} else if(song.isDefault()){
					SendMessageActivity.launch(context, song);
				}else {
					// Any other state, such as paused, restarts the upload; a progress-dialog
					// listener is attached only when the song asks for one.
					if (song.isShowUploadLoading())
						song.upload(new SongUploadListener(song));
					else
						song.upload(null);
				}
				break;
			case Download:
			case Search:
				RoomUtil.getMicAndRecord(mContext, song);
				break;
			default:
			    break;
			}

		}

	};
	
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// While the "is_paimai" preference is true, row taps do nothing; the image and
			// long-press listeners check the same flag.
			if(PreferencesUtils.loadPrefBooleanWriteable(mContext, "is_paimai", false)){
				return;
			}
		    Object objT = v.getTag();
            if(objT == null)
                return;
            Song song = null;
            if(objT instanceof Integer) {
                song = mList.get((Integer) objT);
            } else if (objT instanceof PositionTag) {
                PositionTag p = (PositionTag) objT;
                song = (Song) getItem(p.section, p.position);
            }
			if (song == null)
				return;
			ULog.i(TAG,"singer:"+song.singer+",url:"+song.singer_pic);
			switch (ctype) {
			case Upload:
				EnjoyOwnWorksActivity.launch(context, song);
				break;
			default:
			    if(song.is_invite){
					return;
				}
				SimpleAccompanyActivity.launch(context, song);
				break;
			}
		}
	};

	/**
	 * Only Upload and Download rows resolve a song and prompt for deletion; Search rows also get
	 * this listener but return false here.
	 */
	public View.OnLongClickListener mOnItemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if(PreferencesUtils.loadPrefBooleanWriteable(mContext, "is_paimai", false)){
				return false;
			}
			Song song = null;
			switch (ctype) {
			case Upload:
			case Download:
				// item rows are tagged with a PositionTag
				Object objT = v.getTag();
				if (objT instanceof Integer) {
					song = mList.get((Integer) objT);
				} else if (objT instanceof PositionTag) {
					PositionTag p = (PositionTag) objT;
					song = (Song) getItem(p.section, p.position);
				}
				if (song != null)
					removeSongFile(song);
				break;
			}
			// The long-press is consumed when a delete prompt is shown, so Android does not also
			// deliver the row's normal click when the finger lifts.
			return song != null;
		}
	};

	private Channel.ChannelType ctype = Channel.ChannelType.Search;

	/**
	 * One instance follows a single resumed upload: it drives a progress dialog and holds a WeiXin
	 * API handle, registered at construction, for sharing once the upload finishes.
	 */
	private class SongUploadListener implements RequestObj.RequestListener {
		private SongProgressLoadingDialog mSongUploadProgress = null;
		private Song mSong = null;
		private IWXAPI api;

		public SongUploadListener(Song song) {
			this.mSong = song;
			String APP_ID = "YOUR_WEIXIN_APP_ID";
			api = WXAPIFactory.createWXAPI(KShareApplication.getInstance(),
					APP_ID, true);
			api.registerApp(APP_ID);
		}

		@Override
		public void onRequestStarted(RequestObj requestObj) {
			// The dialog is created lazily and made non-cancelable, so the back key cannot dismiss
			// it; the cancel listener runs only if cancel() is called on it directly.
			if (mSongUploadProgress == null) {
				mSongUploadProgress = new SongProgressLoadingDialog(mContext);
				mSongUploadProgress.setCancelable(false);
				mSongUploadProgress
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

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

		@Override
		public void onRequestFinished(RequestObj requestObj) {
			// The dialog closes first. Each share flag that is set triggers its own share, so one
			// finished upload can post up to three times.
			comendLoading(false);
			// The finished request object is used as the song here, shadowing the field.
			Song mSong = (Song) requestObj;
			WeiBo mWeibo = mSong.mWeiBo;
			Activity mActivity = SongAllLoadingListAdapter.this.mContext;
			if (mActivity == null)
				return;
			// scene 0: WeiXin session, scene 1: WeiXin timeline
			if (mSong.needWeixin) {
				SnsService.doShareWeiboToWeiXin(mActivity, mWeibo, api, null,
						0, null);
			}
			if (mSong.needWeixinFriends) {
				SnsService.doShareWeiboToWeiXin(mActivity, mWeibo, api, null,
						1, null);
			}
			if (mSong.needQQClient) {
				SnsService.doShareWeiboToQQSso(mWeibo, mActivity,
						100001);
			}
		}

		@Override
		public void onRequestFailed(RequestObj requestObj) {
			// The dialog shows the failure status before it is dismissed.
			comendLoading(true);
		}

		@Override
		public void onRequesting(RequestObj requestObj) {
			// The dialog may already have been dismissed and nulled by comendLoading, hence the
			// check.
			if (mSongUploadProgress != null) {
				mSongUploadProgress.setProgress(requestObj.progress);
			}
		}

		@Override
		public void onRequestCancel(RequestObj requestObj) {
			// A cancelled upload is reported with the same failure status as a failed one.
			comendLoading(true);
		}

		/**
		 * Skips everything when the activity is gone or finishing. Otherwise it sets a success or
		 * failure tip and image, dismisses the dialog and clears the field, so the next
		 * onRequestStarted builds a fresh dialog.
		 */
		private void comendLoading(boolean isFailed) {
			if (SongAllLoadingListAdapter.this.mContext != null
					&& !SongAllLoadingListAdapter.this.mContext.isFinishing()) {
				if (mSongUploadProgress != null) {
					if (isFailed) {
						mSongUploadProgress.setTips("上传失败");
						mSongUploadProgress
								.setStatusImageResource(R.drawable.savesong_fail);
					} else {
						mSongUploadProgress.setTips("上传成功");
						mSongUploadProgress
								.setStatusImageResource(R.drawable.savesong_success);
					}
					mSongUploadProgress.dismiss();
					mSongUploadProgress = null;
				}
			}
		}
	}

	private boolean showGrade = false;

	/**
	 * Once called, rows no longer show the pitch marker; there is no call to turn it back off.
	 */
	public void showGrade() {
		showGrade = true;
	}

	/**
	 * Cover-image tap: Upload rows open the work, and other types open a search channel for the
	 * song's first singer.
	 */
	View.OnClickListener itemImageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(PreferencesUtils.loadPrefBooleanWriteable(mContext, "is_paimai", false)){
				return;
			}
		    Object objT = v.getTag();
            if(objT == null)
                return;
			Song song = null;
            if(objT instanceof Integer) {
                song = mList.get((Integer) objT);
            } else if (objT instanceof PositionTag) {
                PositionTag p = (PositionTag) objT;
                song = (Song) getItem(p.section, p.position);
            }
            if(song == null)
                return;
			switch (ctype) {
			case Upload:
				EnjoyOwnWorksActivity.launch(context, song);
				break;
			case Search:
			case Download:
			default:
				if(song.is_invite){
					return;
				}
				if (song.is_invite||TextUtils.isEmpty(song.singer)) {
					return;
				}
				// Splits on '&' or '/' at most once and keeps the first part, for example "A&B/C"
				// gives ["A", "B/C"] and searches for "A"; a name with no separator is used whole.
				String sigername[]=song.singer.split("&|/",2);
				Channel channel = new Channel(Channel.ChannelType.Search, Channel.ChannelSearchType.BySinger,sigername[0]);
				channel.title = sigername[0];
				BanzouSimpleActivity.launch(mContext,channel);
				break;
			}
		}
	};

	/**
	 * Ties a view to its row. A fresh tag is set on each bind, so a recycled view never keeps its
	 * old row's coordinates.
	 */
	class PositionTag {
	    int section;
	    int position;
        public PositionTag(int s, int p) {
            section = s;
            position = p;
        }
	}

	/**
	 * Returns null for a negative position, an unknown section, a missing second list or an
	 * out-of-range position; the listeners and getItemView all check for null.
	 */
	@Override
	public Object getItem(int section, int position) {
        if(position >=0)
        switch(section) {
        case 0:
            if(mList != null && mList.size() > position)
                return mList.get(position);
            break;
        case 1:
            if(mOtherList != null && mOtherList.size() > position)
                return mOtherList.get(position);
            break;
        }
        return null;
	}

	/**
	 * There are two sections only while the second list has at least one song.
	 */
	@Override
	public int getSectionCount() {
	    if(mOtherList != null && mOtherList.size()>0)
	        return 2;
		return 1;
	}

	@Override
	public int getCountForSection(int section) {
	    switch(section) {
        case 0:
            return mList.size();
        case 1:
            if(mOtherList != null && mOtherList.size()>0)
                return mOtherList.size();
            else 
                break;
        }
	    return 0;
	}

	/**
	 * The holder is reused only when convertView carries one in its tag. initHolder runs before
	 * binding, so fields this method skips for a song do not keep values from the row the view
	 * showed before.
	 */
	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		Song song = (Song) getItem(section, position);
		if (song == null)
			return convertView;
		SongItemViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.songlist_song_item, null);
			holder = SongItemViewHolder.createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SongItemViewHolder) convertView.getTag();
		}
		holder.initHolder();
		if (!showGrade && song.hasPitch)
			holder.song_has_pitch.setVisibility(View.VISIBLE);
		else
			holder.song_has_pitch.setVisibility(View.GONE);
		// No grade text is set here for is_invite or is_hechang songs.
		if(song.is_invite||song.is_hechang){
		}else{
			holder.tv_grade.setText(song.grade);
		}
		holder.layout.setTag(new PositionTag(section, position));
		holder.layout.setOnClickListener(itemClickListener);

		if (showSingerHead) {
			// Reloading the image is skipped when this recycled view already shows the same uid;
			// holder.id is updated further down in this bind.
			if (holder.id != song.uid) {
				if (ctype == Channel.ChannelType.Upload && song.uploadCoverImg != null) {
					imgLoader.displayImage(
							"file://" + song.uploadCoverImg, holder.song_pic,
							options);
				} else {
					imgLoader.displayImage(song.singer_pic,
							holder.song_pic, options);
				}
			}
			holder.song_pic.setVisibility(View.VISIBLE);
			holder.song_pic.setTag(new PositionTag(section, position));
			holder.song_pic.setOnClickListener(itemImageClickListener);
		} else {
			holder.song_pic.setVisibility(View.GONE);
		}

		holder.singer_name.setText(song.singer);

		holder.download_button.setTag(new PositionTag(section, position));
		holder.download_button.setOnClickListener(clickListener);

		holder.song_item_btn_layout.setTag(new PositionTag(section, position));
		holder.song_item_btn_layout.setOnClickListener(clickListener);

		holder.id = song.uid;

		// For Upload rows, a song that is still loading keeps the button text left by initHolder.
		// Search and Download rows always show the download label, plus a marker if the song is
		// already stored locally.
		switch (ctype) {
		case Upload:
			if (song.isUploaded()) {
				holder.download_button.setText(R.string.xinshang);
			} else if (!song.isLoading()) {
				if (song.isPaused()) {
					holder.download_button.setText(R.string.public_send);
				} else if(song.isDefault()){
					holder.download_button.setText(R.string.public_send);
				}
			}
			holder.layout.setOnLongClickListener(mOnItemLongClickListener);
			break;
		case Search:
		case Download:
			if (song != null) {
				holder.download_button.setText(R.string.begin_down);
				if (Song.isDownloaded(song.uid)) {
					holder.song_has_downloaded.setVisibility(View.VISIBLE);
				} else {
					holder.song_has_downloaded.setVisibility(View.GONE);
				}

			}
			holder.layout.setOnLongClickListener(mOnItemLongClickListener);
			break;
		default:
			break;
		}

		holder.song_name.setText(song.name);
		return convertView;
	}

	/**
	 * The header for section 0 always hides its text; later sections show mOtherTitle only when it
	 * is non-empty.
	 */
	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		LinearLayout layout = null;
		if(convertView == null) {
		      LayoutInflater inflater = (LayoutInflater) parent.getContext()
		          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		      layout = (LinearLayout) inflater.inflate(R.layout.header_item, null);
		} else {
		      layout = (LinearLayout) convertView;
		} 
		
		if(section > 0 && !TextUtils.isEmpty(mOtherTitle)) {
		    ((TextView) layout.findViewById(R.id.textItem)).setText(mOtherTitle);
		    layout.findViewById(R.id.textItem).setVisibility(View.VISIBLE);
		} else {
		    layout.findViewById(R.id.textItem).setVisibility(View.GONE);
		}
		return layout;
	}

	@Override
	public long getItemId(int section, int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Asks for confirmation first, and nothing changes until the confirm button is pressed.
	 * Confirming deletes the song's files, drops it from the channel registry that matches ctype,
	 * removes it from both lists and redraws.
	 */
	private void removeSongFile(final Song song) {
		MMAlert.showMyAlertDialog(
				mContext,
				mContext.getString(R.string.alert),
				new StringBuilder(mContext
						.getString(R.string.alert_remove_song)).append("\"")
						.append(song.name).append("\"?").toString(),
				R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						// confirm button
						case 102:
							File file = new File(song.fileURL);
							ULog.d(TAG, "song.fileURL=" + song.fileURL);
							if (file.exists()) {
								file.delete();
								ULog.d(TAG, "file.delete=" + song.fileURL);
							}

							// The second local file is removed only when the song claims one and
							// its path is non-empty.
							if (song.isHasSong
									&& !TextUtils.isEmpty(song.songLocalPath)) {
								file = new File(song.songLocalPath);
								if (file.exists()) {
									file.delete();
									ULog.d(TAG, "file.delete="
											+ song.fileURL);
								}
							}

							// Search-type adapters only drop the song from the lists; no channel
							// registry is touched.
							if (ctype == Channel.ChannelType.Upload) {
								song.removeUpload();
								Channel.getUploadSongs().remove(song);
							} else if (ctype == Channel.ChannelType.Download) {
								song.removeDownload();
								Channel.getDownloadSongs().remove(song);
							}

							// Removal uses Song equality, so a song present in both sections is
							// removed from each.
							mList.remove(song);
							if (mOtherList != null)
								mOtherList.remove(song);
							notifyDataSetChanged();
							break;

						}
					}

				});

	}
}
