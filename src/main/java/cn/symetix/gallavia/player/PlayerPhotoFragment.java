package cn.symetix.gallavia.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.umeng.VisitRecoder;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.gallavia.douyin.utils.ClickHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.object.ClimaxSegment;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.OneLineLyricView;

import java.io.UnsupportedEncodingException;

/**
 * 用户头像的显示,控制显示逻辑用,非独立页面
 * 想唱的显示及下载等,歌词的显示
 */
public final class PlayerPhotoFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Bundle keys for the two weibos written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	private static final String KEY_CONTENT_INPUT = "TestFragment:ContentInput";
	protected final String TAG = "PlayerPhotoFragment";
	private ImageView mUserHead;
	private ImageView mInviteUserHead;

	private View.OnClickListener userPhotoAreaOnClickListener;

	// 歌词
	private OneLineLyricView lyricView;
	private Song song;

	// 下载进度消息
	protected final int DOWNLOAD_PROGRESS = 301;
	protected final int DOWNLOAD_START = 302;
	protected final int DOWNLOAD_FINISH = 303;

	private ImageLoader imgLoader = ImageLoaderUtil.getInstance();
	DisplayImageOptions options = ImageUtil.getOvalDefaultOption();

	/**
	 * inputWeiBo is the weibo exactly as passed in; weibo is its replyTo when one exists, so
	 * lyrics, cut times and song data come from the forwarded original.
	 */
	private WeiBo inputWeiBo = null;
	private WeiBo weibo = null;
	// 下载完成时仍无文件地址,这个值置为true
	private boolean noDownloaded = false;
	private OneLineLyricView.SeekToCallback mSeekToCallback;

	/**
	 * Both the weibo and the click listener are held only in fields; onCreate restores just the
	 * two weibos from saved state.
	 */
	public static PlayerPhotoFragment newInstance(WeiBo weibo,
			View.OnClickListener listener) {
		PlayerPhotoFragment f = new PlayerPhotoFragment();
		f.initWeiBo(weibo);
		f.userPhotoAreaOnClickListener = listener;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_CONTENT)) {
				weibo = (WeiBo) savedInstanceState.getSerializable(KEY_CONTENT);
			}

			if (savedInstanceState.containsKey(KEY_CONTENT_INPUT)) {
				inputWeiBo = (WeiBo) savedInstanceState
						.getSerializable(KEY_CONTENT_INPUT);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The button views are looked up in the activity, not in the inflated view, so the
		// activity's layout must already contain these ids when this runs.
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.player_photo_viewpager, null);
		iWantSingBtnContainer = (ViewGroup) getActivity().findViewById(
				R.id.rl_iwant_sing);
		iWantSingBtn = (TextView) getActivity().findViewById(
				R.id.btn_i_want_singing);
		iv_iwant_sing = (ImageView) getActivity()
				.findViewById(R.id.iv_iwant_sing);
		iWantSingBtnContainer.setOnClickListener(this);

		if (userPhotoAreaOnClickListener != null) {
			view.setOnClickListener(userPhotoAreaOnClickListener);
		}

		return view;
	}

	/**
	 * The caller passes the root view holding the avatars; the invite avatar is optional and only
	 * gets the click listener when present.
	 */
	public void initView(View rootView) {
		mUserHead = (ImageView) rootView.findViewById(R.id.player_user_photo);
		mUserHead.setOnClickListener(this);

		// 邀请的
		mInviteUserHead = (ImageView) rootView
				.findViewById(R.id.player_user_photo_invite);
		if (mInviteUserHead != null) {
			mInviteUserHead.setOnClickListener(this);
		}
	}

	public void setLyricView(OneLineLyricView lyricView) {
		this.lyricView = lyricView;
		// In MV edit mode the lyric view is hidden and tagged "alwaysHide"; otherwise the tag is
		// cleared.
		if ((weibo != null && weibo.editByMVMode == 1)
				|| (inputWeiBo != null && inputWeiBo.editByMVMode == 1)) {
			this.lyricView.setVisibility(View.GONE);
			this.lyricView.setTag("alwaysHide");
		} else {
			this.lyricView.setTag(null);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes the addRender done in bindLyricRender; the next onResume runs initData, which
		// registers the view again.
		if (lyricView != null) {
			LyricController.getInstance().removeRender(lyricView);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ULog.d(TAG, "onDestroy");
	}

	/**
	 * Downloaded lyric text, kept so that a resume reparses it instead of fetching again;
	 * resetData clears it.
	 */
	private String lyricContent = null;

	/**
	 * Makes the shared controller use the current lyric, adds this view as a renderer and seeks to
	 * weibo.cut_start_time, so the line shown matches the start of the cut clip.
	 */
	private void bindLyricRender() {
		if (lyricView == null)
			return;
		LyricController.getInstance().onLyricChangge(
				LyricManager.getInstance().getCurrentLyric());
		LyricController.getInstance().addRender(lyricView);
		lyricView.postInvalidate();
		LyricController.getInstance().updateByTime(weibo.cut_start_time, false);
	}

	private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {

		@Override
		public void requestFinished(KHttpRequest request) {
			// Responses arriving after the activity is gone or finishing are dropped.
			if (getActivity() == null || getActivity().isFinishing())
				return;
			byte[] response = request.getResponseData();
			try {
				// The body is decoded as UTF-8; if LyricManager cannot parse it, the view shows an
				// error instead of being bound.
				lyricContent = new String(response, 0, response.length, "UTF-8");
				ULog.i(TAG, lyricContent);
				// 绑定View
				if (LyricManager.getInstance().setCurrentLyric(lyricContent,
						null)) {
					bindLyricRender();
				} else {
					// 歌词解析失败
					setError("");
				}
			} catch (UnsupportedEncodingException e) {
			}
		}

		@Override
		public void requestFailed(KHttpRequest request) {
			if (getActivity() == null || getActivity().isFinishing())
				return;
			// error_num counts failures across calls: the first and second failures retry through
			// initData (lyricContent is still null, so it requests again), and the third shows the
			// error.
			error_num++;
			// 试3次
			if (error_num < 3) {
				initData();
			} else {
				setError("");
			}
		}

	};
	protected int error_num = 0;
	private TextView iWantSingBtn;
	private ViewGroup iWantSingBtnContainer;
	private ImageView iv_iwant_sing;

	/**
	 * An empty or null url ends here; otherwise the lyric for weibo is downloaded to the song
	 * lyric path and delivered to mLyricListener.
	 */
	private void getLyricByApi(String url) {
		ULog.d(TAG, "getLyricByAPi: " + url);
		String lyrcUrl = url;
		if ("".equals(lyrcUrl) || lyrcUrl == null) {
			ULog.d(TAG, "歌词url为空");
			return;
		}
		KShareUtil.runAsyncTask(weibo.getSongLyrc(), mLyricListener,
				CommonUtil.getSongLyricPath());
	}

	private void setError(String errStr) {
		if (lyricView == null)
			return;
		ULog.d(TAG, errStr);
		lyricView.setError(errStr);
		lyricView.postInvalidate();
	}

	// 初始化数据
	public void initData() throws OutOfMemoryError {
		if (lyricView == null)
			return;
		imgLoader.displayImage(weibo.getFace(), mUserHead, options);

		// MV-mode weibos show only the avatar; their lyric view is hidden by setLyricView.
		if (weibo.editByMVMode == 1) {
			return;
		}
		// 用户每次进来得重新设置
		lyricView.setError("");
		// The view is reset to the cut range each time, since it may still show a previous
		// position or error.
		lyricView.resetLyci(weibo.cut_start_time, weibo.cut_end_time);
		if (lyricContent != null) {
			LyricManager.getInstance().setCurrentLyric(lyricContent, null);
			bindLyricRender();
		} else {
			LyricManager.getInstance().setCurrentLyric(null, null);
			getLyricByApi(weibo.lyrc_url);
			lyricView.setSeekToCallback(mSeekToCallback);
		}
	}

	/**
	 * Receives Song request callbacks for the song set in initSongData and turns them into button
	 * updates through mHandler.
	 */
	private SimpleRequestListener downListener = new SimpleRequestListener() {

		@Override
		public void onRequestFailed(RequestObj request) {
			KShareUtil.showToastJsonStatus(getActivity(), request);
		}

		@Override
		public void onRequesting(RequestObj request) {
			if (song == null)
				return;

			if (request.getClass() == Song.class) {
				if (song.fileURL != null) {
					// 下载请求进度
					float percent = Session.getSharedSession()
							.getDownloadProgress(song.uid) * 100;
					handleMessage(DOWNLOAD_PROGRESS, percent);
				}
			}
		}

		@Override
		public void onRequestFinished(RequestObj request) {
			if (song == null)
				return;

			// Info requests only re-evaluate the button label; any other finished request is
			// treated as the end of a download.
			if (request.getAPIKey() == APIKey.APIKey_FanChang_Info
					|| request.getAPIKey() == APIKey.APIKey_Song_Info) {
				initSingBtn();
			} else {
				if (song.fileURL == null)
					noDownloaded = true;
				else {
					handleMessage(DOWNLOAD_FINISH, 0);
				}
			}
		}

	};

	/**
	 * Binds the song of the given weibo to downListener and sets the label before the refresh.
	 */
	public void initSongData(WeiBo weibo) {
		this.weibo = weibo;
		song = weibo.getSong();
		song.setListener(downListener);
		initSingBtn();

		// 刷新数据查看是否需要下载
		song.fileURL = null;
		song.refresh();
	}

	public void setClimaxInfo(Song.BanzouType type, ClimaxSegment climaxInfo) {
		if (song == null)
			return;
		if (climaxInfo == null)
			return;

		// Climax info is kept only for segment accompaniment; downSong then drops the cut range
		// for the recording.
		if (type == Song.BanzouType.Segment) {
			song.mClimaxInfo = climaxInfo;
		}

	}

	/**
	 * Ads keep their label. Otherwise the order is: invite songs get "join chorus", dynamic weibos
	 * with hepai == 1 get "joint shoot", the rest get the default text, and initInclude may then
	 * replace it with an include label.
	 */
	private void initSingBtn() {
		if (weibo != null && weibo.isAd())
			return;
		if (song.is_invite)
			iWantSingBtn.setText("加入合唱");
		else {
			if (inputWeiBo.isDynamicWeibo() && inputWeiBo.hepai == 1) {
				iWantSingBtn.setText("去合拍");
			} else {
				iWantSingBtn.setText(R.string.playmusic_wantsing);
			}
		}
		initInclude();
	}

	boolean canInclude = false;
	boolean isSelfSong = false; // 是否自己的作品

	/**
	 * canInclude and isSelfSong are recomputed for the current weibo on each call.
	 */
	private void initInclude() {
		canInclude = false;
		isSelfSong = false;

		// Invite rule for isinvite "0": the current user may include when they are both the
		// invite's author and the recipient (mToUid), and it counts as their own song if they also
		// wrote this weibo; otherwise the weibo's own author may include it as their own song.
		if (weibo != null && weibo.getInviteWeibo() != null) {
			if (weibo.isinvite.equals("0")) {

				if (Session.getCurrentAccount().uid
						.equalsIgnoreCase(weibo.getInviteWeibo().uid)
						&& Session.getCurrentAccount().uid
								.equalsIgnoreCase(weibo.mToUid)) {
					// 能够收录
					canInclude = true;

					// 自己的歌作品
					if (Session.getCurrentAccount().uid
							.equalsIgnoreCase(weibo.uid)) {
						isSelfSong = true;
					}

				} else if (Session.getCurrentAccount().uid
						.equalsIgnoreCase(weibo.uid)) {
					// 作品自己节目
					canInclude = true;
					isSelfSong = true;
				}
			}

		}

		// Chorus rule: the weibo's author may include it as their own song, and the chorus partner
		// (hcuser) may include it without it counting as theirs.
		if (weibo != null && weibo.hcuser != null) {
			if (TextUtils.equals(Session.getCurrentAccount().uid, weibo.uid)) {
				// 歌曲自己
				canInclude = true;
				isSelfSong = true;
			} else if (TextUtils.equals(Session.getCurrentAccount().uid,
					weibo.hcuser.mUid)) {
				// 合唱用户
				canInclude = true;
			}
		}

		// Logging only; it dereferences getInviteWeibo(), so when that is null the exception is
		// swallowed and the remaining log lines are skipped.
		try {
			ULog.out("initInclude.weibo:" + weibo);
			ULog.out("initInclude.weibo.getInviteWeibo():"
					+ weibo.getInviteWeibo());

			ULog.out("initInclude-----------------------------------------------------------------------");
			ULog.out("initInclude.account.uid:" + Session.getCurrentAccount().uid);

			ULog.out("initInclude.weibo.uid:" + weibo.uid);
			ULog.out("initInclude.inviteweibo.uid:"
					+ weibo.getInviteWeibo().uid);

			ULog.out("initInclude.weibo.mToUid:" + weibo.mToUid);
			ULog.out("initInclude.inviteweibo.mToUid:"
					+ weibo.getInviteWeibo().mToUid);

			ULog.out("initInclude.isSelfSong:" + isSelfSong);
			ULog.out("initInclude.canInclude:" + canInclude);
		} catch (Exception e) {

		}

		// Switches the button to the include icon, with the label depending on whether the work is
		// already recorded.
		if (canInclude) {
			try {
				iv_iwant_sing.setImageResource(R.drawable.icon_include);
				if (weibo.recorded == 1)
					iWantSingBtn.setText("已收录");
				else
					iWantSingBtn.setText("收录作品");
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Already-recorded works and the user's own works are refused with a toast before the include
	 * dialog opens.
	 */
	public void include() {

		if (weibo.recorded == 1) {
			ToastUtil.showShort("已经收录过了");
			return;
		}

		if (isSelfSong) {
			ToastUtil.showShort("自己的作品不能收录");
			return;
		}

		DialogIncludeSong dialog = new DialogIncludeSong(getActivity(), weibo);
		dialog.showDialog();
	}

	public void initWeiBo(WeiBo weibo) {
		inputWeiBo = weibo;
		this.weibo = weibo;

		// 原转发的weibo
		if (weibo.replyTo != null) {
			this.weibo = weibo.replyTo;
		}
	}

	/**
	 * Clears the cached lyric first so initData downloads the lyric of the new weibo.
	 */
	public void resetData(WeiBo weibo) {
		lyricContent = null;
		initWeiBo(weibo);
		initData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_CONTENT, weibo);
		outState.putSerializable(KEY_CONTENT_INPUT, inputWeiBo);
	}

	/**
	 * Created with no looper argument, so messages run on the looper of the thread that constructs
	 * the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PROGRESS:
				int progress = msg.arg1;
				iWantSingBtn.setText("缓冲.." + progress + "%");
				break;
			case DOWNLOAD_START:
				iWantSingBtn.setText("缓冲..0%");
				break;
			case DOWNLOAD_FINISH:
				// The default label comes back only if the song file exists locally; until then
				// the last progress text stays.
				if (Song.isDownloaded(song.uid)) {
					if (song.is_invite) {
						iWantSingBtn.setText("加入合唱");
					} else {
						iWantSingBtn.setText(R.string.playmusic_wantsing);
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * For include weibos the combined weibo, when set, takes the place of the invite weibo;
	 * deleted targets open nothing.
	 */
	private void launchInviteUserZoneActivity() {
		WeiBo invite = inputWeiBo.getInviteWeibo();
		if (weibo.isIncludeWeiBo()) {
			if (weibo.combinedTo != null) {
				invite = weibo.combinedTo;
			}
		}

		if (invite != null && !invite.isDeleted()) {
			Account account = new Account(invite.username);
			account.uid = invite.uid;
			ZoneActivity.launch(getActivity(), account);
		}
	}

	@Override
	public void onClick(View v) {
		this.onClick(v, v.getId());
	}

	public ClickHandler extraClick = null;

	/**
	 * extraClick is asked first; returning true consumes the click.
	 */
	public void onClick(View v, int id) {
		if (extraClick != null) {
			if (extraClick.onClick(v, id))
				return;
		}

		switch (id) {
		case R.id.player_user_photo_invite:
			// 跳转到邀请的空间
			KShareUtil.hideSoftInputFromActivity(getActivity());
			launchInviteUserZoneActivity();
			break;
		case R.id.rl_iwant_sing:
			ULog.out("btn_i_want_singing.onClick:" + inputWeiBo);
			// 合拍入口
			if (inputWeiBo.hepai == 1) {
				RecordFragmentActivity.launchHePai(getActivity(),
						inputWeiBo.totid);
			} else if (canInclude) {
				include();
			} else {
				// 去唱
				downSong();
				VisitRecoder.on_iwantsing_click(getContext());
			}
			break;
		default:
			break;
		}
	}

	public void downSong() {
		if (song == null)
			return;

		FragmentActivity context = getActivity();
		// Singing is allowed for the user's own weibo, inside the player when a private-message
		// weibo id is set, or when the weibo is not a private chorus.
		boolean ispersonal = PlayerFragmentActivity.isPlayerActivity(context)
				&& !TextUtils.isEmpty(PlayerFragmentActivity.sixinWeiboId);
		if (inputWeiBo.isMyWeibo()
				|| ispersonal
				|| !inputWeiBo.isPrivateHeChang()) {

			// 判断本地音乐播放
			try {
				// A uid of zero or below marks a local song; a non-numeric uid throws, is ignored,
				// and the download continues.
				if (Integer.parseInt(song.uid) <= 0) {
					Toaster.showShortAtCenter(getActivity(),
							getString(R.string.user_local_song_error));
					return;
				}
			} catch (Exception e) {
			}

			WeiBo inviteWeiBo = inputWeiBo.getInviteWeibo();
			if (inviteWeiBo != null && inviteWeiBo.isDeleted()) {
				KShareUtil.showToast(getActivity(),
						getContext().getString(R.string.invite_deleted));
				return;
			}

			// The target path is the songs directory plus the uid, set on the shared song before
			// cloning.
			song.fileURL = CommonUtil.getSongsDir() + "/" + song.uid;
			Song clonesong = song;
			try {
				// If cloning fails, clonesong stays the shared song, so the changes below then
				// apply to it as well.
				clonesong = (Song) song.clone();
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}
			if (song.is_invite) {
				// 加入合唱
				clonesong.fcid = song.fcid;
				clonesong.is_hechang = true;
				clonesong.userId = song.userId;
				clonesong.cut_start_time = weibo.cut_start_time;
				clonesong.cut_end_time = weibo.cut_end_time;
			}

			if (inviteWeiBo != null && song.is_invite) {
				clonesong.media = inviteWeiBo.media;
			}

			ULog.out("singClimax=" + clonesong.mClimaxInfo);

			// With climax info the copy loses its cut range and line bounds (0 and -1).
			if (clonesong.mClimaxInfo != null) {
				// 清除裁剪范围
				clonesong.cut_start_time = 0;
				clonesong.cut_end_time = 0;
				clonesong.startLine = -1;
				clonesong.endLine = -1;
			}

			// Video invites open the dialog without the weibo; all other cases pass weibo along.
			if (inviteWeiBo != null
					&& inviteWeiBo.getMediaType() == WeiBo.MediaType.Video)
				DialogUtil.showRecordDialog(clonesong, getActivity(), true,
						false, null);
			else
				DialogUtil.showRecordDialog(clonesong, getActivity(), true,
						false, null, weibo);
		} else
			ToastUtil.showShort(context.getString(R.string.private_cant_hechang));
	}

	/**
	 * Wraps a code and percent into a message; the percent is truncated to an int in arg1.
	 */
	private void handleMessage(int what, float percent) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = (int) percent;
		ULog.d(TAG, "downprogress" + msg.arg1 + "=" + percent);
		mHandler.sendMessage(msg);
	}
}
