package cn.symetix.gallavia.player.list;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.IJX2BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2PopupObject;
import cn.gallavia.blackbeauty.player.comment.CommentSecondActivity;
import cn.gallavia.blackbeauty.player.comment.event.CommentItemClick;
import cn.gallavia.blackbeauty.player.comment.util.PlayerCommentUtil;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.bean.ImageBean;
import cn.symetix.gallavia.bean.TitleImageBean;
import cn.symetix.gallavia.climax.view.ClimaxSeekBar;
import cn.symetix.gallavia.danmaku.PlayerGiftView;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.player.PlayerFragment;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.player.PlayerPhotoFragment;
import cn.symetix.gallavia.room.agora.ui.dialog.UserInfoDialog;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.WeiBoListSimpleActivity;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.widget.AnchorRankView;
import cn.symetix.gallavia.widget.PeopleTitlesView;
import cn.symetix.gallavia.widget.Workspace;
import com.jakewharton.rxbinding2.view.RxView;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.AnchorRankRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.widget.OneLineLyricView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import tv.danmaku.ijk.media.PlayerStateListener;

public class PlayerFragment2 extends BaseFragment implements
		View.OnClickListener, PlayerStateListener, JX2PopupObject.PopupListener,
		IJX2BaseFragment {

	private Workspace workspace;
	public PlayerViewHolder pvh = null;
	boolean atSecondCommentPage = false;

	public WeiBo weibo;

	private FrameLayout giftAnimContainer;
	private FrameLayout bigGiftAnimContainer;
	private PlayerGiftView playerGiftView;

	View danmu_container;

	private Runnable attentionShowRun;

	private PlayerSeekBar3 app_video_seekBar;
	private LinearLayout app_video_start_play;
	private LinearLayout compilations_ll;
	private LttPlayer3 player;

	OneLineLyricView lyricView;
	public ImageView follow_btn;
	private View v_input_holder;

	private TextView headTitle;
	private TextView headTitle2;

	protected ViewGroup mContainer;
	private ViewGroup mHeadView_1;
	private ViewGroup mReply;
	private ViewGroup mForward;
	private WebView wb_active;
	private RelativeLayout mMidPlayContent;

	private ViewGroup rl_iwant_sing;
	private PlayerPhotoFragment playerPhotoFragment;

	protected void initView() {
		PlayerGiftView.show_anim = true;

		lyricView = mContainer.findViewById(R.id.lyricView);
		ll_hechang_parent = mContainer.findViewById(R.id.ll_hechang_parent);
		mPlayerExtendHeight = DisplayUtils.dip2px(getActivity(), 13);
		follow_btn = mContainer.findViewById(R.id.follow_btn);

		mHeadView_2 = mContainer; 

		if (pvh != null && pvh.workspace != null) {
			pvh.workspace.setEnabled(false);
		}

		// Index 0 places the head view first, so it is drawn beneath the container's existing
		// children.
		mContainer.addView(mHeadView_1, 0); 

		View nicknameLayout = mContainer.findViewById(R.id.nickname_container);
		TextView nicknameTv = nicknameLayout
				.findViewById(R.id.player_user_nickname);
		nicknameLayout.setOnClickListener(this);

		// Reserves 160 dp beside the nickname when a follow-topic icon is shown, otherwise 120 dp.
		// On a 1080 px screen at density 3, that caps the nickname at 1080 - 480 = 600 px.
		int titlewidth = 160;
		if (android.text.TextUtils.isEmpty(weibo.followtopic_icon)) {
			titlewidth = 120;
		}
		nicknameTv
				.setMaxWidth(DisplayUtils.getDisplayWidth(getContext())
						- DisplayUtils.dip2px(getContext(), titlewidth));

		wb_active = mHeadView_2.findViewById(R.id.wb_active);
		v_input_holder = getActivity().findViewById(R.id.v_input_holder);

		rl_headview_1_parent = (RelativeLayout) mHeadView_1
				.findViewById(R.id.rl_headview_1_parent);
		app_video_start_play = (LinearLayout) mHeadView_Child_Video
				.findViewById(R.id.app_video_start_play);
		mMidPlayContent = (RelativeLayout) mHeadView_Child_Video
				.findViewById(R.id.playmusic_mid_content);

		headTitle = mContainer.findViewById(R.id.head_title);
		headTitle.setOnClickListener(this);
		headTitle2 = mContainer.findViewById(R.id.head_title2);
		follow_btn.setOnClickListener(mHeadClick);

		View followBtn2 = mHeadView_2.findViewById(R.id.follow_btn_2);
		if (followBtn2 != null) {
			followBtn2.setOnClickListener(mHeadClick);
		}
		mReply = (ViewGroup) mContainer.findViewById(R.id.rl_comment2); 

		mReply.setOnClickListener((v) -> {
		});

		mForward = (ViewGroup) mContainer.findViewById(R.id.rl_forword);
		rl_iwant_sing = mContainer.findViewById(R.id.rl_iwant_sing);

		if (weibo.isAd())// 广告不显示点唱按钮
			rl_iwant_sing.setVisibility(View.GONE);

		mContainer.findViewById(R.id.btn_close).setOnClickListener(this);

		// throttleFirst drops further taps within one second of the first, so the gift dialog
		// cannot stack. Anonymous users go to login instead.
		RxView.clicks(mContainer.findViewById(R.id.rl_gift))
				.throttleFirst(1, TimeUnit.SECONDS)
				.subscribe(new Observer<Object>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onComplete() {
					}

					@Override
					public void onNext(Object o) {
						if (Session.getCurrentAccount().isAnonymous()) {
							LoginByThirdActivity.launch(getActivity());
						} else {
							showGiftDialog();
						}
					}
				});

		View commentLayout = mContainer.findViewById(R.id.rl_comment);
				commentLayout.setOnClickListener(mHeadClick);
				View icon = commentLayout.findViewById(R.id.iv_icon);
				icon.setOnClickListener(mHeadClick);
				mForward.setOnClickListener(mHeadClick);

		ViewGroup.LayoutParams layoutParams = rl_headview_1_parent
				.getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		rl_headview_1_parent.setLayoutParams(layoutParams);

		// Clearing first means the video view is the only child here, and avoids adding it a
		// second time if it is already attached to this parent.
		rl_headview_1_parent.removeAllViews();
		rl_headview_1_parent.addView(mHeadView_Child_Video);

		headTitle.setText(weibo.song_name);
		if (headTitle2 != null) {
			headTitle2.setVisibility(View.GONE);
		}

		giftAnimContainer = mContainer
				.findViewById(R.id.gift_anim_container);
		bigGiftAnimContainer = mContainer
				.findViewById(R.id.big_gift_anim_container);

		// Below API 21 the gift animation container is forced to a square the width of the screen.
		if (Build.VERSION.SDK_INT < 21) {
			ViewGroup.LayoutParams gift_layoutParams = giftAnimContainer
					.getLayoutParams();
			gift_layoutParams.width = UIUtil.getInstance().getmScreenWidth();
			gift_layoutParams.height = UIUtil.getInstance().getmScreenWidth();
			giftAnimContainer.setLayoutParams(gift_layoutParams);
		}

		playerGiftView = new PlayerGiftView(getActivity(), giftAnimContainer);
		danmu_container = mContainer.findViewById(R.id.danmu_container);

		showGiftView();

		if (weibo != null) {
			new TopicPlayerActivityReq(weibo.tid, PlayerListFragmentActivity.getFrom()) {
				@Override
				public void parseOut(APIKey apiKey, Object resultObj) {
					// Any parse or lookup failure is swallowed, leaving the rank view unchanged.
					try {
						AnchorRankRequest armr = new AnchorRankRequest();
						JSONObject jsonObject = new JSONObject(resultObj.toString());
						armr.parseOut(jsonObject.getJSONObject("result"));
						AnchorRankView rankView = mContainer.findViewById(R.id.rank_view);
						rankView.layout(armr);
					} catch (Exception e) {
					}
				}
			}.doAPI();

			new PlayerGiftIconReq(weibo.tid) {
				@Override
				public void parseOut(APIKey key, Object result) {
					try {
						ImageView iv = mContainer.findViewById(R.id.iv_gift);
						// The view may be gone by the time the response arrives.
						if (iv == null) return;
						JSONObject jsonObject = new JSONObject(result.toString());
						String url = jsonObject.getJSONObject("result").getString("gifticon");
						GlideApp.with(iv).load(url).into(iv);
					} catch (Exception ignore) {
                    }
				}
			}.doAPI();
		}

		ClimaxSeekBar playProgress = mContainer.findViewById(R.id.app_video_seekBar);

		// The workspace was disabled above. After 1.5 s it is re-enabled unless the comment panel
		// is showing. The check is skipped if the holder is gone or finished by then.
		mHandler.postDelayed(() -> {
			if (pvh == null) {
				return;
			}

			if (pvh.isFinished()) {
				return;
			}

			if (pvh.workspace != null) {
				pvh.workspace.setEnabled(!pvh.isShowingComment());
			}
		}, 1500);

		compilations_ll.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// Without a song list the click does nothing.
				if (weibo.songlist == null) {
					return;
				}
				SongList mSongList = new SongList();
				mSongList.slid = weibo.songlist.getSlid();
				mSongList.getSongListPrePage(true);
				mSongList.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj obj) {
						super.onRequestFinished(obj);
						// The request finishes asynchronously, so the activity may be finishing or
						// detached by then.
						if (getActivity() != null && !getActivity().isFinishing()) {
							PlayerFragmentActivity.launch(getActivity(),
									weibo, mSongList.songCollectList.songlist,
									true, weibo.songlist.getSlid());
						}

					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		onClick(v.getId());
	}

	private void onClick(int id) {
		switch (id) {
		case R.id.btn_close:
			// doFinish runs before the activity is finished.
			doFinish();
			getActivity().finish();
			break;

		case R.id.head_title:
			// Dynamic posts and posts without a cover song have no accompaniment page to open.
			if (weibo == null || weibo.getFanchangSong() == null
					|| weibo.isDynamicWeibo())
				return;
			SimpleAccompanyActivity
					.launch(getActivity(), weibo.getFanchangSong());
			break;

		case R.id.nickname_container:
			if (pvh != null) {
				if (pvh.workspace != null) {
					pvh.workspace.snapToScreen(1);
				}
			}
			break;

		case R.id.ll_hechang_parent:
			if (playerPhotoFragment != null) {
				// The static play flag is cleared before downSong starts.
				PlayerFragment.isPlay = false;
				playerPhotoFragment.downSong();
			}
			break;
		default:
			break;
		}
	}


	public ProgressLoadingDialog loadingDialog;

	/**
	 * The loading dialog appears only if the operation is still running after 500 ms.
	 * dissmissAttentionDialog removes that pending runnable, so quick responses never flash it.
	 */
	private void showAttentionDialogIfNeeded(final boolean is_add_attention) {
		if (loadingDialog == null) {
			loadingDialog = new ProgressLoadingDialog(getContext(),"");
		}
		attentionShowRun = new UserInfoDialog.AttentionRun(loadingDialog).setIsFollow(is_add_attention);
		mHandler.postDelayed(attentionShowRun, 500);
	}

	private void dissmissAttentionDialog() {
		if (mHandler != null) {
			// Only the most recently posted runnable is removed, because each call replaces
			// attentionShowRun.
			mHandler.removeCallbacks(attentionShowRun);
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

    @Override
    public void onStart() {
        super.onStart();
		EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshGift(String gift) {
		// Only the exact "refresh_gift" event refreshes. Other strings on this bus are ignored.
		if (gift.equals("refresh_gift")) {
			if (getActivity().isFinishing()) {
				return;
			}

			showWeiBoInfo();
		}
	}

	public void headBlack() {
		if (headLayout != null) {
			headLayout.setBackgroundColor(Color.parseColor("#181B27"));
		}
	}

	private void changeColorToHead() {
		if (mHeadView_1 == null) {
			return;
		}
		if (headLayout == null) {
			return;
		}
		int height = UIUtil.getInstance().getmScreenHeight();
		// Scroll offset maps to header alpha as |y| / screenHeight * 600, clamped to 20..255. For
		// example, a 1920 px screen scrolled 480 px gives 0.25 * 600 = 150, which is hex 96 and
		// the colour "#96181B27".
		int alpha = Math.abs(mHeadView_1.getY()) < 0 ? 0 : (int) ((Math
				.abs(mHeadView_1.getY()) / height) * 600L);
		alpha = alpha > 255 ? 255 : alpha;
		// The floor of 20 (hex "14") keeps toHexString at two digits, so parseColor always
		// receives a full 8-digit ARGB string. Values below 16 would give a single digit and a
		// malformed colour.
		alpha = alpha <= 20 ? 20 : alpha;
		String color = "#" + Integer.toHexString(alpha) + "181B27";
		showHead();
		headLayout.setBackgroundColor(Color.parseColor(color));
		// At exactly zero offset, the translucent colour is replaced by the drawable background.
		if (Math.abs(mHeadView_1.getY()) == 0) {
			headLayout.setBackgroundResource(R.drawable.bg_room_head);
		}
		// Only at the minimum alpha while playing does the header auto-hide after 5 s. Any other
		// state cancels a pending hide, so scrolling keeps the header visible.
		if (alpha == 20 && player != null && player.isPlaying()) {
			mHandler.removeCallbacks(titleDissmissRun);
			mHandler.postDelayed(titleDissmissRun, 5000);
		} else {
			mHandler.removeCallbacks(titleDissmissRun);
		}
	}

	private WeiBo selectedWeibo;


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCommentClick(CommentItemClick commentItemClick) {
		Activity activity;
		switch (commentItemClick.type) {
			case click:
				switch (commentItemClick.clickOp) {
					case Reply:
						// Replying requires login. Anonymous users are sent to the login screen
						// and the click is consumed.
						if (Session.getCurrentAccount().isAnonymous()) {
							LoginByThirdActivity.launch(getContext());
							return ;
						}
						// 点击评论回复
						if (commentItemClick.comment.getTid() == null) {
							return;
						}
						selectedWeibo = commentItemClick.comment.toWeibo();
						sendMessageDialog(selectedWeibo.getFullName(), true, commentItemClick.comment);
						break;
					case SecondPage:
						//二级页评论点击事件
						if (commentItemClick.comment.getPtid() == null) {
							return;
						}
						WeiBo c_w = null;
						// Only a reply click passes the comment as the reply target, otherwise the
						// second page opens without one.
						if(commentItemClick.reply){//回复评论 打开二级评论
							 c_w = commentItemClick.comment.toWeibo();
						}
						CommentSecondActivity.launchWithSong(getActivity(),weibo, commentItemClick.comment.getPtid(),null, c_w);
						atSecondCommentPage = true;
						break;
				}
				break;
			case longclick:
				activity = getActivity();
				if (activity == null || activity.isFinishing()) {
					return;
				}
				// The hosting list activity can veto the long-press menu, which other hosts never
				// do.
				if (activity instanceof PlayerListFragmentActivity) {
					if (!((PlayerListFragmentActivity) activity).canClickComment()) {
						return;
					}
				}

				PlayerCommentUtil.Companion.showPlayerCommentMenu(getActivity(), weibo, commentItemClick.comment.toWeibo(), true);
				break;
		}
	}

	private void showTitlesInfo() {
		// The titles row is hidden when titles are null or empty.
		if (weibo.titles != null && weibo.titles.getData() != null
				&& weibo.titles.getData().size() > 0) {
			titlesView.setVisibility(View.VISIBLE);
			titlesView.show(weibo.titles.getData(), UIUtil.getInstance()
					.dp2px(14));
			titlesView.setItemClick(new PeopleTitlesView.ItemClick() {
				@Override
				public void onItemClick(View v, ImageBean bean) {
					// Items from this view are assumed to be TitleImageBean.
					TitleImageBean b = (TitleImageBean) bean;
					SimpleWebView.launch(
							getActivity(),
							new SimpleWebView.SimpleWebViewParams()
									.title(b.getFullname()).url(
											b.getDetail_url()));
				}
			});
		} else {
			titlesView.setVisibility(View.GONE);
		}
	}

	public WeiBo inputWeibo;
	private View ll_hechang_parent;

	private void showInviterInfo() {
		// Only the value "1" marks an invite. An empty or "0" chorus count shows the join prompt
		// instead of a number.
		if ("1".equals(weibo.isinvite)) {
			ll_hechang_parent.setVisibility(View.VISIBLE);
			TextView inviter_count = ll_hechang_parent
					.findViewById(R.id.tv_hechang_number);
			if (!TextUtils.isEmpty(weibo.hechang_count) && !"0".equals(weibo.hechang_count)) {
				inviter_count.setText(weibo.hechang_count + "人合唱过");
			} else {
				inviter_count.setText("快来加入合唱吧!");
			}

			ll_hechang_parent.setOnClickListener((v) -> {
				// The invite is looked up on inputWeibo, while the list is launched with this
				// weibo's fcid.
				WeiBo inviteWeibo = inputWeibo.getInviteWeibo();
				if (inviteWeibo != null) {
					KShareUtil.hideSoftInputFromActivity(getActivity());
					WeiBoList list = new WeiBoList(WeiBoList.WeiBoListType.ListHeChang);
					list.yqid = inviteWeibo.yq_id;
					list.mTitle = "参与合唱列表";
					WeiBoListSimpleActivity.launch(getActivity(), list, weibo.fcid);
				}

			});
		} else {
			ll_hechang_parent.setVisibility(View.GONE);
			// The listener is cleared so the hidden view keeps no stale handler.
			ll_hechang_parent.setOnClickListener(null);
		}
	}

	private Handler mHandler;

	private int mPlayerExtendHeight;

	private View mHeadView_Child_Video;
	private View mHeadView_2;

	private PeopleTitlesView titlesView;

	private View headLayout;

	private RelativeLayout rl_headview_1_parent;
	private Runnable titleDissmissRun = new Runnable() {
		@Override
		public void run() {
			// The posted hide can run after the fragment detaches, so it checks context and
			// activity first.
			if (getContext() == null || getActivity().isFinishing())
				return;
			hideHead();
		}
	};

}
