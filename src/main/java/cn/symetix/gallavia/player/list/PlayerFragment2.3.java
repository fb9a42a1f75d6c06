package cn.symetix.gallavia.player.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.IJX2BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2PopupObject;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.climax.util.ClimaxHelper;
import cn.symetix.gallavia.drawable.ThumbDrawable;
import cn.symetix.gallavia.event.CreateRedBagEvent;
import cn.symetix.gallavia.event.PlayerRedTaskEvent;
import cn.symetix.gallavia.interfaces.ISongList;
import cn.symetix.gallavia.main.takephoto.LogUtils;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.object.UserStatusReq;
import cn.symetix.gallavia.player.PlayerPhotoFragment;
import cn.symetix.gallavia.room.api.LiveApi;
import cn.symetix.gallavia.room.event.RedBagEvent;
import cn.symetix.gallavia.room.model.RedBagList;
import cn.symetix.gallavia.room.widget.RedBagViewContainer;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.sp.ClimaxSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.widget.AnchorRankView;
import cn.symetix.gallavia.widget.LinearStateSave;
import cn.symetix.gallavia.widget.PlayerProgressTouchView3;
import cn.symetix.gallavia.widget.SongListTipView;
import cn.symetix.gallavia.widget.TimeLinearlayout;
import cn.symetix.gallavia.widget.Workspace;

import com.gallavia.douyin.utils.ClickHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.object.ClimaxSegment;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.OneLineLyricView;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dortevel.fastapi.API;
import org.dortevel.fastapi.extension.SimpleObservable;
import tv.danmaku.ijk.media.PlayerStateListener;

public class PlayerFragment2 extends BaseFragment implements View.OnClickListener, PlayerStateListener,
		JX2PopupObject.PopupListener, IJX2BaseFragment {
	private static final String TAG;
	// view
	public ImageView iv_forword;
	public TextView playmusic_weibo_forward;
	private Handler mHandler;

	public WeiBo weibo, inputWeibo;
	private boolean isCommentMe = false;
	private String commenttid;
	private boolean launchByNotifaction;
	private PlayerSeekBar3 app_video_seekBar;
	private PlayerProgressTouchView3 progressTouchView;
	private LinearStateSave main_content_rl;
	private LinearLayout bottom_layout_ll;
	private LinearStateSave content_list;
	private TextView climax_tip_tv;

	OneLineLyricView lyricView;
	private TimeLinearlayout scoll_time_ll;
	ClimaxHelper climaxHelper;
	private Workspace workspace;
	private LttPlayer3 player;
	private UserStatusReq user_st;

	protected ViewGroup mContainer;
	private SongListTipView songlist_tip_ll;
	private LinearLayout compilations_ll;
	private FrameLayout red_container_fl;
	private RedBagViewContainer redBagViewContainer = null;

	private View root_view;
	private TimeEventList mTimeEventList = new TimeEventList();

	public PlayerViewHolder pvh = null; // 视频播放View
	private PlayerPhotoFragment playerPhotoFragment;
	private boolean isRecovered = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isRecovered) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				getActivity().finish();
			}
		}

		initResIcon();
		ULog.out(TAG + ":onCreateView");
		// Saved values only fill fields that are still null. The keys match the ones written in
		// onSaveInstanceState.
		if (null != savedInstanceState) {
			if (null == weibo) {
				weibo = (WeiBo) savedInstanceState.get("weibo");
			}
			if (null == inputWeibo) {
				inputWeibo = (WeiBo) savedInstanceState.get("input_weibo");
			}
		}
		MobclickAgent.onEvent(getActivity(), "UIplayerActivity");

		// isCommentMe is true exactly when commenttid is non-empty.
		if (TextUtils.isEmpty(commenttid)) {
			isCommentMe = false;
		} else {
			isCommentMe = true;
		}

		// Opening from a notification sends the "com.symetix.finish" broadcast.
		if (launchByNotifaction && getActivity() != null) {
			Intent intent = new Intent("com.symetix.finish");
			getActivity().sendBroadcast((intent));
		}

		root_view = (ViewGroup) inflater.inflate(R.layout.activity_player2, null);
		mContainer = root_view.findViewById(R.id.playmusic_content);
		redBagViewContainer = root_view.findViewById(R.id.float_red_bag_container);

		mHeadView_1 = (RelativeLayout) View.inflate(getActivity(), R.layout.head_view_player_1, null);
		mHeadView_Child_Video = View.inflate(getActivity(), R.layout.head_view_player_child_video_for_fragment2, null);

		compilations_ll = mContainer.findViewById(R.id.compilations_ll);
		songlist_tip_ll = mContainer.findViewById(R.id.songlist_tip_ll);
		main_content_rl = mContainer.findViewById(R.id.main_content_rl);
		bottom_layout_ll = mContainer.findViewById(R.id.bottom_layout_ll);
		red_container_fl = mContainer.findViewById(R.id.red_container_fl);
		content_list = mContainer.findViewById(R.id.content_list);
		scoll_time_ll = mContainer.findViewById(R.id.scoll_time_ll);
		app_video_seekBar = (PlayerSeekBar3) mContainer.findViewById(R.id.app_video_seekBar);
		app_video_seekBar.setThumb(ThumbDrawable.createThumbDrawable());
		climax_tip_tv = root_view.findViewById(R.id.climax_tip_tv);
		// The host activity must be a PlayerListFragmentActivity, because its touch view drives
		// seeking. Any other host makes this cast throw.
		progressTouchView = ((PlayerListFragmentActivity) this.getActivity()).getTouchView3();
		progressTouchView.setWorkspace(workspace);
		progressTouchView.setPlayerSeekBar3(app_video_seekBar);
		progressTouchView.setPlayerFragment2(this);

		ButterKnife.bind(mContainer);
		initView0();
		initCommentBg();

		initWeiBo(weibo);
		dealWithStatusBarHolderHight();

		// Without an inputWeibo only the basic views are set up. The handler, the head views, the
		// deferred setup and the popup request are all skipped.
		if (inputWeibo == null) {
			return mContainer;
		}

		mTimeEventList.addEvent(new TimeEvent("p_entry", "open", weibo.song_name));

		mHandler = new Handler();

		initHeadLayoutView();

		if (getActivity() instanceof ISongList) {
			View commentView = mContainer.findViewById(R.id.rl_comment);
			String slid = (((ISongList) getActivity()).getSlid());
			if (!TextUtils.isEmpty(slid)) {
				commentView.setVisibility(View.INVISIBLE);
				this.compilations_ll.setVisibility(View.GONE);
				this.songlist_tip_ll.setVisibility(View.VISIBLE);
				songlist_tip_ll.show(slid, getFragmentManager());
				songlist_tip_ll.setOnClickListener(new NoDoubleClickListener() {
					@Override
					protected void onNoDoubleClick(View view) {
						((ISongList) getActivity()).showSongListDetailDialog(weibo);
					}
				});
			}
		}
		// When the current account is the author of the fanchang weibo, the forward button becomes
		// a "更多" (more) button.
		if (TextUtils.equals(Session.getCurrentAccount().uid, weibo.getFanchangWeibo().uid)) {
			iv_forword.setImageResource(R.drawable.ic_play_more);
			playmusic_weibo_forward.setText("更多");
		}
		// The rest of the setup is posted so it runs after the view hierarchy is attached.
		// onCreateViewIdle checks again whether the activity is finishing, since it may run after
		// that began.
		mContainer.post(new Runnable() {
			@Override
			public void run() {
				onCreateViewIdle();
			}
		});

		if (!TextUtils.isEmpty(weibo.followtopic_icon)) {
			ImageView iv_tag = root_view.findViewById(R.id.iv_tag);
			if (iv_tag != null) {
				Glide.with(iv_tag).load(weibo.followtopic_icon).into(iv_tag);
			}
		}
		// The popup request is keyed by the weibo tid and the source reported by the list
		// activity.
		popup_obj = new JX2PopupObject(weibo.tid, PlayerListFragmentActivity.getFrom());
		popup_obj.setPopupListener(this);
		popup_obj.doAPI();

		return mContainer;
	}

	/**
	 * A negative height from UIUtil falls back to the status_bar_height dimension. The head layout
	 * is then pushed below the status bar by that margin.
	 */
	private void dealWithStatusBarHolderHight() {
		int statusBarHeight = UIUtil.getInstance().getStatusBarHeight();
		if (statusBarHeight < 0) {
			statusBarHeight = KShareApplication.getInstance().getResources()
					.getDimensionPixelSize(R.dimen.status_bar_height);
		}
		View head_layout = this.mContainer.findViewById(R.id.head_layout);
		ViewGroup.MarginLayoutParams head_layout_params = (ViewGroup.MarginLayoutParams) head_layout.getLayoutParams();
		head_layout_params.topMargin = statusBarHeight;
		head_layout.setLayoutParams(head_layout_params);
	}

	public boolean checkIsFinishing() {
		return (getActivity() == null || getActivity().isFinishing());
	}

	/**
	 * inputWeibo takes editByMVMode from weibo before initView and initData read it.
	 * hasCallCreateViewIdle is set last, so it only becomes true after a full run.
	 */
	public void onCreateViewIdle() {
		ULog.out("onCreateViewIdle");
		if (checkIsFinishing()) {
			return;
		}
		inputWeibo.editByMVMode = weibo.editByMVMode;
		initView();
		initData();
		getPlayerRedBag(false);

		registerBroadcastReceiver();
		initFinishPlayerReceiver();
		hasCallCreateViewIdle = true;
	}

	private SimpleObservable redBagObservable = null;
	private SimpleObservable redBagInfoObservable = null;

	/**
	 * Any earlier list request is disposed before a new one starts, so only the latest response
	 * reaches onRedBad. isCreateAfter is passed through unchanged.
	 */
	private void getPlayerRedBag(final boolean isCreateAfter) {

		if (redBagViewContainer != null) {
			redBagViewContainer.getData(weibo.tid);
		}
		if (redBagObservable != null && !redBagObservable.isDisposed()) {
			redBagObservable.dispose();
		}
		redBagObservable = null;
		redBagObservable = API.get(getActivity(), LiveApi.class).getPlayerRedBagList(weibo.tid)
				.success(list -> onRedBad(list, isCreateAfter));
	}

	/**
	 * A non-empty result shows the container and adds the bags. An empty or null result clears the
	 * list only on a refresh (isCreateAfter). On the first load the container is then left as it
	 * was.
	 */
	protected void onRedBad(RedBagList list, boolean isCreateAfter) {
		if (!getActivity().isFinishing() && list.getResult() != null && list.getResult().size() != 0) {
			if (redBagViewContainer != null) {
				redBagViewContainer.setVisibility(View.VISIBLE);
				redBagViewContainer.addRedBagList(list.getResult(), isCreateAfter);
			}
			return;
		}
		if (isCreateAfter) {
			redBagViewContainer.cleanRedBagList();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCreatRedBagEvent(CreateRedBagEvent event) {
		// Events for another weibo are ignored.
		if (!TextUtils.equals(event.getTid(), weibo.tid)) {
			return;
		}
		if (redBagViewContainer == null) {
			return;
		}
		if (redBagInfoObservable != null && !redBagInfoObservable.isDisposed()) {
			redBagInfoObservable.dispose();
		}
		redBagInfoObservable = null;
		redBagInfoObservable = API.get(getActivity(), LiveApi.class).detailRedBag(event.getHbId())
				.success(bag -> {
					// The result is dropped if the fragment has been detached in the meantime.
					if (isDetached()) {
						return;
					}
					redBagViewContainer.addRedBag(bag);
					redBagViewContainer.getData(weibo.tid);
				});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPlayerRedTaskEvent(PlayerRedTaskEvent event) {
		// task type 3: comment, 4: send a gift
		if (event.getType().type == 3) {
			// The comment task clicks rl_comment2 at once and rl_comment 50 ms later on mHandler.
			// This keeps the two clicks in that order. Other task types do nothing.
			mContainer.findViewById(R.id.rl_comment2).performClick();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mContainer.findViewById(R.id.rl_comment).performClick();
				}
			}, 50);
		} else if (event.getType().type == 4) {
			mContainer.findViewById(R.id.rl_gift).performClick();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void processRedBagEvent(RedBagEvent event) {
		// Only type 0 events trigger a refresh, and they refresh with isCreateAfter set.
		if (event != null && event.getType() == 0) {
			getPlayerRedBag(true);
		}
	}

	private void pushLyricFragment() {
		if (getActivity() == null || getActivity().isFinishing() || mContainer == null) {
			return;
		}
		View lyric = mContainer.findViewById(R.id.ff_lyric_control);
		if (lyric == null) {
			return;
		}
		// The commit is synchronous, so playerPhotoFragment is in place before extraClick is set.
		// Allowing state loss keeps it from throwing if state was already saved.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		playerPhotoFragment = PlayerPhotoFragment.newInstance(inputWeibo, null);
		playerPhotoFragment.initView(mHeadView_2);
		playerPhotoFragment.setLyricView(lyricView);
		ft.replace(R.id.ff_lyric_control, playerPhotoFragment);
		ft.commitNowAllowingStateLoss();
		playerPhotoFragment.extraClick = new ClickHandler() {

			@Override
			public boolean onClick(View v, int id) {
				// user_st gets the photo click first and stops it if it handles it. Otherwise the
				// click is treated as a nickname click. false is returned in every case except the
				// consumed one.
				if (id == R.id.player_user_photo) {
					if (user_st != null) {
						if (user_st.onClick(getActivity())) {
							return true;
						}
					}
					PlayerFragment2.this.onClick(R.id.nickname_container);
				}

				return false;
			}
		};
		// With the lyric hidden, the rank view's top margin becomes 16 dp.
		if (lyricView.getVisibility() == View.GONE) {
			AnchorRankView rank = this.mContainer.findViewById(R.id.rank_view);
			if (rank != null) {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rank.getLayoutParams();
				params.topMargin = (int) DisplayUtils.dip2px(getContext(), 16);
			}
		}
	}

	/**
	 * Climax info is looked up by the accompaniment id and delivered to initClimaxView.
	 */
	private void initClimaxInfo() {
		climaxHelper = new ClimaxHelper(weibo.bzid);
		climaxHelper.setCallBack(climaxSegment -> initClimaxView(climaxSegment));
		climaxHelper.getClimaxInfo();
	}

	/**
	 * The photo fragment always gets the climax info. Slice times go to the player only for Normal
	 * accompaniment and only when a player exists. On failure the player's climax info is cleared
	 * with null, 0, 0.
	 */
	private void initClimaxView(final ClimaxSegment climaxSegment) {
		if (null == climaxSegment) {
			return;
		}
		if (getActivity() == null || getActivity().isFinishing() || playerPhotoFragment == null) {
			return;
		}

		playerPhotoFragment.setClimaxInfo(weibo.bztype, climaxSegment);
		if (!weibo.isDynamicWeibo() && climaxSegment != null) {
			ClimaxSp.MODE mode = ISp.BaseSp.getSp(getContext(), ClimaxSp.class).getPlayMode();
			boolean isShowed = ISp.BaseSp.getSp(getContext(), ClimaxSp.class).hasShowedClimxTip();
			// The tip shows once, in OnlyClimax mode only. The shown flag is saved before display,
			// and the tip hides after 5000 ms.
			if (mode == ClimaxSp.MODE.OnlyClimax && !isShowed) {
				ISp.BaseSp.getSp(getContext(), ClimaxSp.class).saveQiPaoTag();
				climax_tip_tv.setVisibility(View.VISIBLE);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						climax_tip_tv.setVisibility(View.GONE);
					}
				}, 5000);
			}
		}

		if (weibo.bztype != Song.BanzouType.Normal) {
			return;
		}

		if (player == null) {
			return;
		}

		ClimaxHelper.calcSliceTime(climaxSegment, weibo, new ClimaxHelper.SliceTimeCallBack() {
			@Override
			public void onSuccess(long sliceStart, long sliceEnd) {
				player.setClimaxInfo(climaxSegment, sliceStart, sliceEnd);
			}

			@Override
			public void onFaild() {
				player.setClimaxInfo(null, 0, 0);
			}
		});
	}

	/**
	 * Removes this fragment from EventBus, then snaps the workspace back if it stopped between
	 * screens. Screen 0 expects scrollX 0. Screen 1 expects scrollX equal to the width of child 1:
	 * with width 1080 and scrollX 900, it snaps to 1.
	 */
	@Override
	public void doStop() {
		EventBus.getDefault().unregister(this);

		// 还原页面滚动位置
		Workspace workspace = pvh.workspace;
		if (workspace != null) {
			int scrollX = workspace.getScrollX();
			if (workspace.getCurrentScreen() == 0 && scrollX != 0) {
				workspace.snapToScreen(0);
			} else if (workspace.getCurrentScreen() == 1 && scrollX != workspace.getChildAt(1).getWidth()) {
				workspace.snapToScreen(1);
			}
		}
		is_stop = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		doStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Null fields are not written, so after a restore they stay null.
		if (null != inputWeibo) {
			outState.putSerializable("input_weibo", inputWeibo);
		}

		if (null != weibo) {
			outState.putSerializable("weibo", weibo);
		}

		super.onSaveInstanceState(outState);
	}

	private ViewGroup mHeadView_1;
	private View mHeadView_2;
	private View mHeadView_Child_Video;
	private boolean hasCallCreateViewIdle = false;

	JX2PopupObject popup_obj;

	boolean is_stop = false;

	private void initCommentBg() {
		Pair<Integer, Integer> video_size = weibo.getVideoSize();
		// w and h are -1 when the video size is unknown.
		int w = video_size == null ? -1 : video_size.first;
		int h = video_size == null ? -1 : video_size.second;
		final boolean is169 = Constants.is169(w, h);
		final String url = weibo.getFirst_frame();
		if (!TextUtils.isEmpty(url)) {
			// Final copies are needed because the callback declares its own w and h for the bitmap
			// size.
			final int capturedWidth = w;
			final int capturedHeight = h;
			GlideApp.with(getActivity())
					.asBitmap()
					.load(url)
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
							if (resource != null && mHeadView_Child_Video != null) {
								ImageView iv = mHeadView_Child_Video.findViewById(R.id.video_bg);
								int h = resource.getHeight();
								int w = resource.getWidth();
								int measuredWidth = UIUtil.getDisplayWidth(getActivity());
								ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
								// The ratios are compared exactly as floats. A first frame that
								// matches the video's ratio and is 16:9 fills the parent with a
								// center crop.
								if ((capturedHeight * 1.0f / capturedWidth) == h * 1.0f / w && is169) {
									layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
									iv.setLayoutParams(layoutParams);
									iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
								} else {
									// Otherwise the height is scaled from the display width. For
									// example, display 1080 and video 1280x720 give 1080 / 1280 *
									// 720 = 607.5, which becomes 607.
									layoutParams.height = (int) (measuredWidth * 1.0f / capturedWidth * capturedHeight);
									iv.setLayoutParams(layoutParams);
									iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
								}
								LogUtils.d(TAG, "originW=" + iv.getMeasuredWidth() + "   originH=" + iv.getMeasuredHeight() + "  w==" + capturedWidth + "  h=" + capturedHeight
										+ " resource:h=" + h + "  w=" + w
										+ "  equal=" + ((capturedHeight * 1.0f / capturedWidth == h * 1.0f / w))
										+ " url==" + weibo.getFirst_frame());
								iv.setImageBitmap(resource);
							}
						}
					});
		}
	}

}
