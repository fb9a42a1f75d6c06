/*
 * Shows one red bag in a live room and lets the user meet its conditions, open it and see who
 * received money. onActivityCreated runs initView for the fixed styling, then updateUI, which
 * reads the bag's status and task to choose layouts, rule text and the centre button label; it
 * then registers on EventBus. onResume, the countdown, message acks and RedBagRefresh events all
 * call refreshData, which fetches the bag's detail, copies its task into the held redBag and calls
 * updateUI again. The centre button's action depends on the status plus centerBtnType, which
 * onTodoTaskTextTip sets as a side effect while building the label. The bag is supplied through
 * newInstance, and mRid/mUid must be set before the fan-group purchase can address its gift.
 */
package cn.symetix.gallavia.room.gift;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.RedBagDownTimeEvent;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.pay.ChargeCashActivity;
import cn.symetix.gallavia.room.api.LiveApi;
import cn.symetix.gallavia.room.event.AckMessageEvent;
import cn.symetix.gallavia.room.event.MsgType;
import cn.symetix.gallavia.room.event.RedBagEvent;
import cn.symetix.gallavia.room.event.RedBagRefresh;
import cn.symetix.gallavia.room.event.SendMessageEvent;
import cn.symetix.gallavia.room.model.GrabRedBagResult;
import cn.symetix.gallavia.room.model.RedBag;
import cn.symetix.gallavia.room.model.RedBagResult;
import cn.symetix.gallavia.room.model.RedBagStatus;
import cn.symetix.gallavia.room.model.RedBagUser;
import cn.symetix.gallavia.room.model.Task;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RedBagItem;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dortevel.fastapi.API;

/**
 * Protected hooks such as getRedBagBack, getMoneyDes, getGrabRedValue and onReadyTextTip let a
 * subclass change backgrounds, texts and value formatting without touching the status logic.
 */
public class RedBagItemFragment extends Fragment {

	@BindView(R.id.content)
	ViewGroup content;
	@BindView(R.id.order)
	ImageView userHeadImg;
	@BindView(R.id.hb_users)
	TextView main_title_tv;
	@BindView(R.id.hb_unit)
	TextView unit_tv;
	@BindView(R.id.follow_btn)
	View followBtn;
	@BindView(R.id.host_item_follow_tips_view)
	View followTipsView;
	@BindView(R.id.follow_layout_ll)
	LinearLayout follow_layout_ll;
	@BindView(R.id.host_item_nick_tx)
	TextView ownTextView;

	@BindView(R.id.first_layout)
	ViewGroup firstLayout;
	@BindView(R.id.two_layout)
	ViewGroup twoLayout;
	@BindView(R.id.two_user_head_img)
	ImageView twoUserHeadImg;

	@BindView(R.id.no_red_bag_layout)
	ViewGroup noRedBagLayout;
	@BindView(R.id.have_red_bag_layout)
	ViewGroup haveRedBagLayout;
	@BindView(R.id.red_bag_value_tx)
	TextView redBagValueTx;
	@BindView(R.id.unit_tv)
	TextView unit_tv2;
	@BindView(R.id.two_bottom_layout)
	ViewGroup twoBottomLayout;
	@BindView(R.id.center_btn)
	TextView centerBtn;
	@BindView(R.id.one_rule_layout)
	ViewGroup oneRuleLayout;
	@BindView(R.id.one_reply_rule_text)
	TextView replyRuleText1;
	@BindView(R.id.more_rule_layout)
	ViewGroup moreRuleLayout;
	@BindView(R.id.more_reply_rule_layout)
	TextView replyRuleText2;
	@BindView(R.id.have_red_bag_header_text_id)
	TextView moreRuleText;

	@BindView(R.id.user_list_layout)
	ViewGroup userListLayout;
	@BindView(R.id.user_list_view)
	ListView userListView;
	@BindView(R.id.empty_user_list)
	TextView emptyUserList;
	@BindView(R.id.host_item_follow_info_ll)
	LinearLayout pv_head;
	@BindView(R.id.hb_content)
	ScrollView ruleScrollVw;
	@BindView(R.id.three_layout)
	ViewGroup threeLayout;
	@BindView(R.id.money_des_tv)
	TextView money_des_tv;
	@BindView(R.id.result_bottom_bg_rl)
	ViewGroup result_bottom_bg_rl;
	@BindView(R.id.rule_tv)
	TextView rule_tv;
	@BindView(R.id.announcement_tv)
	TextView announcementTv;

	/**
	 * Created without a looper argument, so it posts to the looper of the thread that constructs
	 * the fragment; it is used only to delay the RedBagRefresh post after a fan-group purchase.
	 */
	private Handler handler = new Handler();
	private String TAG = RedBagItemFragment.class.getSimpleName();
	/**
	 * Applied only in onCreateView, so setBackResId must be called before the view is created for
	 * it to take effect.
	 */
	private int backResId = R.color.transparent;
	/**
	 * Ticker that runs only while the bag is in WAIT; null or disposed means no countdown is
	 * running, and updateCenterText uses that to decide whether to start one.
	 */
	Disposable countDownDisposable = null;
	/**
	 * Seconds left until the bag can be opened; updateCenterText recomputes it and each tick
	 * lowers it by one.
	 */
	long countDownTime = 0;

	public class CenterBtnType {
		public static final int Fans = 0;
		public static final int Family = 1;
		public static final int FansGroup = 2;
		public static final int Reply = 3;
		public static final int Gift = 4;
		public CenterBtnType(int type) {
			this.type = type;
		}
		public int type;
	}
	/**
	 * Null whenever no task action applies, for example during WAIT; doCenterBtn then does
	 * nothing.
	 */
	protected CenterBtnType centerBtnType = null;
	/**
	 * Pending one-shot refresh scheduled by delayRefreshData; stopTimeCount cancels it.
	 */
	private Disposable timeOut = null;

	/**
	 * Set only by newInstance and not saved in the arguments Bundle, so a fragment the system
	 * recreates has a null redBag and the guarded methods return early.
	 */
	protected RedBag redBag;
	public static RedBagItemFragment newInstance(RedBag redBag) {
		RedBagItemFragment fragment = new RedBagItemFragment();
		fragment.redBag = redBag;
		return fragment;
	}

	public void setBackResId(int resId) {
		this.backResId = resId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so the root's layout params from XML are not applied; the
		// fragment manager attaches the returned view.
		ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.frag_redbag_item, null);
		ButterKnife.bind(this, layout);
		content.setBackgroundResource(backResId);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView must run before updateUI, and registration comes last, so events can only reach
		// a view that is already filled; events posted before this point are not seen.
		initView();
		updateUI();
		EventBus.getDefault().register(this);
	}

	/**
	 * Room id placed in the gift request of joinGroupRequest; nothing in this class sets it, so
	 * the host must.
	 */
	private String mRid;

	public String getmRid() {
		return mRid;
	}

	public void setmRid(String mRid) {
		this.mRid = mRid;
	}

	public String getmUid() {
		return mUid;
	}

	public void setmUid(String mUid) {
		this.mUid = mUid;
	}

	private String mUid;

	private void stopCountDown() {
		if (countDownDisposable != null) {
			countDownDisposable.dispose();
			countDownDisposable = null;
		}
	}

    /**
     * During WAIT this keeps one ticker running and resynchronises countDownTime on each call
     * instead of starting another ticker; any other status stops the ticker and shows a status
     * label.
     */
    protected void updateCenterText(RedBag redbag) {
		if(redbag == null) return;
		if(redbag.getStatus() == RedBagStatus.WAIT) {
			if(countDownDisposable == null || countDownDisposable.isDisposed()) {
				// Ticks go through the main-thread scheduler, so the first tick runs after this
				// call returns, by which time countDownTime below has been assigned.
				countDownDisposable = Observable.interval(0, 1L, TimeUnit.SECONDS)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(it -> {
							--countDownTime;
							if(countDownTime > 0) {
								centerBtn.setText(DateUtil.formatRecordDuration(countDownTime * 1000));
							} else {
								stopCountDown();
								centerBtn.setText(R.string.open_red_bag);
								refreshData();
							}
						});
			}
			long current_time = redbag.getCurrent_time();
			// Missing server or phone timestamps fall back to the current phone time; if both are
			// missing the clock offset is zero and the wait is btime minus now.
			if(current_time <= 0) current_time = System.currentTimeMillis() / 1000;
			long current_phone_time = redbag.getCurrent_phone_time();
			if(current_phone_time <= 0) current_phone_time = System.currentTimeMillis() / 1000;
			// Remaining wait is the server-side gap minus the time spent on the phone since the
			// data arrived; e.g. btime 1000 and current_time 940 give 60, phone time recorded 5000
			// and now 5010 subtract 10, leaving 50 seconds.
			countDownTime = ((redbag.getBtime() - current_time) - (System.currentTimeMillis() / 1000 - current_phone_time));
			centerBtnType = null;
		} else {
			if(countDownDisposable != null && !countDownDisposable.isDisposed()) {
				countDownDisposable.dispose();
			}
			countDownDisposable = null;
			// A status not handled below, such as DONE, leaves the button text empty.
			centerText = "";
			Task task = redbag.getTask();
			RedBagItem.RedBagType type = redbag.getType();
			if(redbag.getStatus() == RedBagStatus.TODO) {
				// Besides the label, this call sets centerBtnType, which centerBtnClick later
				// uses.
				centerText = onTodoTaskTextTip(task, type);

			} else if(redbag.getStatus() == RedBagStatus.READY) {
				centerText = onReadyTextTip();
			} else if(redbag.getStatus() == RedBagStatus.EXPIRED) {
				centerText = getString(R.string.red_bag_expired);
			} else if(redbag.getStatus() == RedBagStatus.EMPTY) {
				centerText = getString(R.string.red_bag_empty);
			}
			centerBtn.setText(centerText);
		}
	}

	protected String centerText;
	public String onReadyTextTip() {
		return getString(R.string.open_red_bag);
	}

	/**
	 * Countdown pushed from elsewhere for this bag id; the local ticker is disposed so its text
	 * does not fight the event's text.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDownTime(RedBagDownTimeEvent event) {
		if(redBag != null && TextUtils.equals(event.getRedBagId(), redBag.getId())) {
			if(countDownDisposable != null && !countDownDisposable.isDisposed()){
				countDownDisposable.dispose();
			}
			// The time string is shown as given and only while the bag is still WAIT; "0" ends the
			// wait and triggers a refresh.
			if(!"0".equals(event.getTime())) {
				if(redBag.getStatus() == RedBagStatus.WAIT) {
					centerBtn.setText(event.getTime());
				}
			} else {
				ULog.d(TAG, "time:" + event.getTime());
				stopCountDown();
				centerBtn.setText(R.string.open_red_bag);
				refreshData();
			}
		}
	}

	/**
	 * Chooses the first unmet condition and its action. With no task, an empty comment means
	 * follow and a comment means reply. With a task, family types without membership ask to join
	 * the family, FANSGROUP without membership asks to join the fan group, and otherwise talk_done
	 * 1 means follow and anything else means reply; e.g. type ALL with talk_done 0 yields the
	 * reply rule and Reply.
	 */
	protected String onTodoTaskTextTip(Task task, RedBagItem.RedBagType type) {
		String text = "";
		if(task == null) {
			// Reads the comment from the redBag field rather than from a parameter.
			if(TextUtils.isEmpty(redBag.getComment())) {
				text = getString(R.string.do_follow);
				centerBtnType = new CenterBtnType(CenterBtnType.Fans);
			} else {
				text = getString(R.string.red_bag_rule_one);
				centerBtnType = new CenterBtnType(CenterBtnType.Reply);
			}
		} else {
			if((type == RedBagItem.RedBagType.FAMILY || type == RedBagItem.RedBagType.FAMILYGROUP) && task.is_family_member() == 0) {
				text = getString(R.string.farmily_apply_for);
				centerBtnType = new CenterBtnType(CenterBtnType.Family);
			}

			if(type == RedBagItem.RedBagType.FANSGROUP && task.is_fansgroup() == 0) {
				text = getString(R.string.red_bag_rule_fans_group) ;
				centerBtnType = new CenterBtnType(CenterBtnType.FansGroup);
			}

			if(TextUtils.isEmpty(text)) {
				text = task.getTalk_done() == 1 ? getString(R.string.do_follow) : getString(R.string.red_bag_rule_one);
				centerBtnType = new CenterBtnType(task.getTalk_done() == 1 ? CenterBtnType.Fans : CenterBtnType.Reply);
			}
		}

		return text;
	}

	protected void updateRuleText(RedBag redbag) {
		if(redbag == null) {
			oneRuleLayout.setVisibility(View.GONE);
			moreRuleLayout.setVisibility(View.GONE);
			return;
		}

		Task task = redbag.getTask();
		boolean isFollowFinish = false;
		boolean isReplyFinish = false;

		TextView lastTextView = moreRuleText;

		if(redbag.getStatus() == RedBagStatus.TODO && task != null) {
			isReplyFinish = task.getTalk_done() == 1;
			// Family types count the join rule as met only for members; other types count it as
			// met here, and FANSGROUP is overridden just below.
			isFollowFinish = (redbag.getType() == RedBagItem.RedBagType.FAMILY || redbag.getType() == RedBagItem.RedBagType.FAMILYGROUP)
					? task.is_family_member() == 1 : true;
			if(redbag.getType() == RedBagItem.RedBagType.FANSGROUP) {
				isFollowFinish = task.is_fansgroup() == 1;
			}
		} else {
			isFollowFinish = true;
			isReplyFinish = true;
		}
		// Both reply texts get the comment first; the single-rule branch for non-ALL types later
		// replaces replyRuleText1 with the join rule.
		String replyRuleString = String.format("发表评论：%s", redbag.getComment());
		replyRuleText1.setText(replyRuleString);
		replyRuleText2.setText(replyRuleString);

		// ALL bags have no join rule, so only the comment rule can appear, and its strike follows
		// talk_done.
		if(redbag.getType() == RedBagItem.RedBagType.ALL) {
			if(TextUtils.isEmpty(redbag.getComment())) {
				oneRuleLayout.setVisibility(View.GONE);
				moreRuleLayout.setVisibility(View.GONE);
			} else {
				oneRuleLayout.setVisibility(View.VISIBLE);
				moreRuleLayout.setVisibility(View.GONE);
				lastTextView = replyRuleText1;
				isFollowFinish = task != null && task.getTalk_done() == 1 ? true : false;
			}
		} else {
			// Starts from the fan-group rule, so any type that is neither FANSGROUP nor a family
			// type shows that text.
			String lastString = getString(R.string.red_bag_rule_fans_group);
			if(redbag.getType() == RedBagItem.RedBagType.FANSGROUP) {
				lastString = getString(R.string.red_bag_rule_fans_group);
			} else if(redbag.getType() == RedBagItem.RedBagType.FAMILY || redbag.getType() == RedBagItem.RedBagType.FAMILYGROUP) {
				lastString = getString(R.string.red_bag_rule_family);
			}
			// Without a comment only the join rule is shown, in the single-rule layout; with a
			// comment the two-rule layout shows the join rule in moreRuleText and the comment in
			// replyRuleText2.
			if(TextUtils.isEmpty(redbag.getComment()) ) {
				oneRuleLayout.setVisibility(View.VISIBLE);
				moreRuleLayout.setVisibility(View.GONE);
				replyRuleText1.setText(lastString);
				lastTextView = replyRuleText1;
			} else {
				oneRuleLayout.setVisibility(View.GONE);
				moreRuleLayout.setVisibility(View.VISIBLE);
				if(redbag.getType() == RedBagItem.RedBagType.FANSGROUP) {
					moreRuleText.setText(R.string.red_bag_rule_fans_group);
				} else if(redbag.getType() == RedBagItem.RedBagType.FAMILY || redbag.getType() == RedBagItem.RedBagType.FAMILYGROUP) {
					moreRuleText.setText(R.string.red_bag_rule_family);
				}
			}
		}
		// lastTextView is whichever view holds the join rule after the branches above, or
		// replyRuleText1 for an ALL bag with a comment.
		if (isFollowFinish) UIUtils.setDeleteLine(lastTextView);
		if (isReplyFinish) UIUtils.setDeleteLine(replyRuleText2);
	}

	protected String getRedValue() {
		return String.valueOf(redBag.getMoney());
	}

	/**
	 * Redraws everything that depends on status and task. It returns early while the winner list
	 * is open, so a refresh cannot bring the result layouts back over the list.
	 */
	protected void updateUI() {
		if(redBag == null) return;
		if(getContext() == null) return;

		if(userListLayout.getVisibility() == View.VISIBLE) return;
		// DONE swaps the entry layout for the result layout; every other status keeps the entry
		// layout.
		firstLayout.setVisibility(redBag.getStatus() == RedBagStatus.DONE ? View.GONE : View.VISIBLE);

		twoLayout.setVisibility(redBag.getStatus() == RedBagStatus.DONE ? View.VISIBLE : View.GONE);
		redBagValueTx.setText(getRedValue());

		 unit_tv.setText(redBag.getGiftTypeText());

		updateCenterText(redBag);
		updateRuleText(redBag);
		GlideApp.with(getContext())
				.load(redBag.getFollow_face())
				.placeholder(R.drawable.default_ovaled)
				.into(userHeadImg);
		GlideApp.with(getContext())
				.load(redBag.getHbicon())
				.placeholder(R.drawable.default_ovaled)
				.into(twoUserHeadImg);

		ownTextView.setText(redBag.getNickname());

		Task task = redBag.getTask();
		// The follow button stays visible unless the task reports is_fans 1, including when there
		// is no task.
		followBtn.setVisibility((task != null && task.is_fans() == 1) ? View.GONE : View.VISIBLE);
		followTipsView.setVisibility(View.VISIBLE);

		// The received amount is shown only for a DONE bag that has a task; grabRedBag fills the
		// task so this also holds after a local grab.
		if(task != null && redBag.getStatus() == RedBagStatus.DONE) {
			updateHaveMoney(task.getMoney(), redBag.getGifttype());
		}
		// The listener is replaced on every redraw; NoDoubleClickListener filters rapid repeat
		// taps.
		centerBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				centerBtnClick();
			}
		});
	}


	 /**
	  * Static styling applied once: an empty title switches the follow block to vertical and adds
	  * a 4 dp top margin to the tips view.
	  */
	 protected void initView() {
		if(redBag == null) return;
		boolean isOneTitle = TextUtils.isEmpty(redBag.getTitle());
		follow_layout_ll.setOrientation(isOneTitle ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		main_title_tv.setText(redBag.getTitle());
		firstLayout.setBackgroundResource(getRedBagBack());
		threeLayout.setBackgroundResource(getThreeLayoutBack());
		result_bottom_bg_rl.setBackgroundResource(getResultBottomBack());
		money_des_tv.setText(getMoneyDes());
		if(isOneTitle && followTipsView.getLayoutParams() != null) {
			LinearLayout.LayoutParams followTipsView_LayoutParams = (LinearLayout.LayoutParams) followTipsView.getLayoutParams();
			followTipsView_LayoutParams.topMargin = DisplayUtils.dip2px(getContext(), 4.f);
			followTipsView.setLayoutParams(followTipsView_LayoutParams);
		}
	}

	protected CharSequence getMoneyDes() {
		return getString(R.string.red_bag_entry_account);
	}


	/**
	 * A positive amount shows the have-money layout; zero or a negative value shows the empty
	 * layout, though the value text is still set, e.g. "0".
	 */
	public void updateHaveMoney(long money, int gifttype) {
		noRedBagLayout.setVisibility(money > 0 ? View.GONE : View.VISIBLE);
		haveRedBagLayout.setVisibility(money > 0 ? View.VISIBLE : View.GONE);
		haveRedBagValue.setText(getGrabRedValue(money));
		unit_tv2.setText(getGiftTypeText(gifttype));
	}

	/**
	 * Bound by ButterKnife like the fields above, and written only by updateHaveMoney.
	 */
	@BindView(R.id.have_red_bag_value_tx)
	TextView haveRedBagValue;

	protected String getGrabRedValue(long money) {
		return String.valueOf(money);
	}

	public void followUserClick() {
		followFans();
	}

	public void centerBtnClick() {
		if(redBag == null) return;
		switch (redBag.getStatus()) {
			case TODO:
				doCenterBtn(centerBtnType);
				break;
			case READY:
				grabRedBag();
				break;
			default:
				break;
		}
	}

	/**
	 * Reply posts the bag's comment as a red-bag chat message that expects an ack; the waiting
	 * registry blocks a second send for this bag until onAckMessageEvent or onDestroyView clears
	 * it.
	 */
	protected void doCenterBtn(CenterBtnType centerBtnType){
		if(centerBtnType == null) return;
		switch (centerBtnType.type) {
			case CenterBtnType.Fans:
				followFans();
				break;
			case CenterBtnType.Family:
				joinFamily();
				break;
			case CenterBtnType.FansGroup:
				joinFansGroup();
				break;
			case CenterBtnType.Reply:
				if(!LiveRoomShareObject.getInstance().isWaitingMessage(redBag.getId())) {
					SendMessageEvent message = new SendMessageEvent();
					message.setPageName(getActivity().getClass().getSimpleName());
					message.setMessage(redBag.getComment());
					message.setSecret(false);
					message.setToUser(null);
					message.setShowInput(false);
					message.setHasAck(true);
					message.setMsgType(MsgType.RedBagMsg);
					LiveRoomShareObject.getInstance().addMessageToWaiting(redBag.getId(), redBag.getComment());
					EventBus.getDefault().post(message);
				}
				break;
		}
	}

	/**
	 * Cancels any pending refresh first so at most one is scheduled, then refreshes after two
	 * seconds.
	 */
	private void delayRefreshData() {
		stopTimeCount();
		timeOut = Observable.timer(2, TimeUnit.SECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(it -> {
					refreshData();
				});
	}

	private void stopTimeCount() {
		if(timeOut != null && !timeOut.isDisposed()) {
			timeOut.dispose();
		}
		timeOut = null;
	}

	/**
	 * Skips when the task already reports membership. An errno of -1000 takes the success path: a
	 * toast and a RedBagRefresh, whose refreshData call hides the loading dialog; any other errno
	 * hides it here and shows the error.
	 */
	private void  joinFamily() {
		if(redBag == null) return;
		Task task = redBag.getTask();
		if(task != null && task.is_family_member() == 1) return;
		DialogUtil.showLoadingDialog(getActivity());
		Club club = new Club(redBag.getFid());
		club.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj request) {
				super.onRequestFinished(request);
				if(request.getErrno() == -1000) {
					ToastUtils.show(getActivity(), R.string.apply_for_success_family);
					EventBus.getDefault().post(new RedBagRefresh());
				} else {
					DialogUtil.hideLoadingDialog();
					Toaster.showLong(getActivity(), ContextError.getErrorString(request.getErrno(), request.getErrObj()));
				}
			}

			@Override
			public void onRequestFailed(RequestObj request) {
				super.onRequestFailed(request);
				DialogUtil.hideLoadingDialog();
				Toaster.showLong(getActivity(), ContextError.getErrorString(request.getErrno(), request.getErrObj()));
			}
		});
		// The application is made for the current account's uid to the club identified by the
		// bag's fid.
		club.applyAdd(Session.getCurrentAccount().uid);
	}

	/**
	 * Asks for confirmation first; only the callback value 102 continues to the purchase.
	 */
	private void  joinFansGroup() {
		if(redBag == null) return;
		MMAlert.showMyAlertDialog(getActivity(),getString(R.string.tip),
				getString(R.string.fans_join_tip3), R.string.ensure, R.string.cancel, which -> {
					if(which == 102)
					{
						joinGroupRequest();
					}
				});
	}
	/**
	 * Buys the bag's fan-group gift addressed to mRid and mUid. The -1000 path marks the task
	 * "ready" and redraws the button at once, then posts RedBagRefresh 500 ms later to load the
	 * server state, skipping both when the activity is finishing.
	 */
	private void  joinGroupRequest() {
		Gift giftobj = new Gift();
		giftobj.touser = new Gift.SimpleUser();
		giftobj.touser.room = mRid;
		giftobj.touser.uid = mUid;
		giftobj.gid = redBag.getFansgroup_gid();

		giftobj.setListener(new SimpleRequestListener() {

			@Override
			public void onRequestStarted(RequestObj request) {
				super.onRequestStarted(request);

			}

			@Override
			public void onRequestFinished(RequestObj request) {
				if(getActivity() != null && !getActivity().isFinishing()) {
					if(request.getErrno() != -1000) {
						ToastUtils.show(getActivity(), ContextError.getErrorString(request.getErrno(), request.getErrObj()));
					} else {
						redBag.getTask().setStatus("ready");
						updateCenterText(redBag);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(getActivity() != null && !getActivity().isFinishing()){
									EventBus.getDefault().post(new RedBagRefresh());
								}
							}
						}, 500);
					}
				}
			}

			@Override
			public void onRequestFailed(RequestObj request) {
				if(getActivity() != null) {
					// Errno 621 offers a dialog whose confirm opens ChargeCashActivity; every
					// other failure shows the mapped error text.
					if(request.getErrno() == 621) {
						MMAlert.showMyAlertDialog(getActivity(),getString(R.string.tip), getString(R.string.pay_statu_topay), R.string.ensure, R.string.cancel, which -> {
							if(which == 102) { ChargeCashActivity.launch(getActivity()); }
						});
					} else {
						ToastUtils.show(getActivity(), ContextError.getErrorString(request.getErrno(), request.getErrObj()));
					}
				}
			}
		});
		giftobj.buyGift();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on every resume, so a bag changed while the fragment was hidden is shown with
		// current data.
		refreshData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters and disposes both timers so no callback touches views after they are gone,
		// and drops this bag's waiting entry so a later fragment for the same bag can send the
		// reply again.
		EventBus.getDefault().unregister(this);
		stopCountDown();
		stopTimeCount();
		if (redBag != null) {
			LiveRoomShareObject.getInstance().removeMessageFromWaiting(redBag.getId());
		}
	}

	/**
	 * Only the task from the response is copied into the held redBag, and a null task keeps the
	 * existing one. Success also hides any loading dialog left by the follow, family or fan-group
	 * flows, then redraws.
	 */
	protected void refreshData() {
		if(redBag == null) return;
		API.get(getActivity(), LiveApi.class).detailRedBag(redBag.getId()).success((RedBag result) -> {
			if(result.getTask() != null) {
				redBag.setTask(result.getTask());
			}
			DialogUtil.hideLoadingDialog();
			updateUI();
		});
	}

	/**
	 * Skips when the task already reports is_fans 1; result handling matches joinFamily except
	 * that success posts RedBagRefresh without a toast.
	 */
	protected void followFans() {
		if(redBag == null) return;
		Task task = redBag.getTask();
		if(task!= null && task.is_fans() == 1) return;
		DialogUtil.showLoadingDialog(getActivity());
		UserRelationship relationship = new UserRelationship();
		relationship.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj request) {
				super.onRequestFinished(request);
				if(request.getErrno() == -1000) {
					EventBus.getDefault().post(new RedBagRefresh());
				} else {
					DialogUtil.hideLoadingDialog();
					Toaster.showLong(getActivity(), ContextError.getErrorString(request.getErrno(), request.getErrObj()));
				}
			}

			@Override
			public void onRequestFailed(RequestObj request) {
				super.onRequestFailed(request);
				DialogUtil.hideLoadingDialog();
				Toaster.showLong(getActivity(), ContextError.getErrorString(request.getErrno(), request.getErrObj()));
			}
		});
		relationship.follow(redBag.getFollowuid());
	}

	/**
	 * When the server answers DONE the result layout is shown directly, and the amount and status
	 * are stored in the task, created if absent, so later redraws keep the result; a RedBagEvent
	 * with this bag's id then goes out. Other answers change nothing here; errors are toasted and
	 * close the loading dialog.
	 */
	private void grabRedBag() {
		if(redBag == null) return;
		API.get(getActivity(), LiveApi.class).grabRedBag(redBag.getId()).success((GrabRedBagResult result) -> {
			if(result.getBagStatus() == RedBagStatus.DONE) {
				firstLayout.setVisibility(View.GONE);
				twoLayout.setVisibility(View.VISIBLE);
				updateHaveMoney(result.getMoney(), result.getGifttype());
				Task task = redBag.getTask();
				if(task == null) {
					task = new Task();
				}
				task.setMoney(result.getMoney());
				task.setStatus(result.getStatus());
				redBag.setTask(task);
				EventBus.getDefault().post(new RedBagEvent(0, redBag.getId()));
			}
		}).toastError().faild(e -> {
			DialogUtil.hideLoadingDialog();
		});
	}

	/**
	 * Replaces the result layouts with the winner list. The adapter is created once, then cleared
	 * both here and when the response arrives, so reopening never shows stale rows; a null or
	 * empty result shows the empty text instead.
	 */
	public void entryUserList() {
		if(redBag == null) return;
		twoBottomLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out));
		twoBottomLayout.setVisibility(View.GONE);
		haveRedBagLayout.setVisibility(View.GONE);
		noRedBagLayout.setVisibility(View.GONE);
		userListLayout.setVisibility(View.VISIBLE);
		if(userListAdapter == null) userListAdapter = new UserListAdapter(getActivity());
		userListAdapter.clearItem();
		userListView.setAdapter(userListAdapter);

		API.get(getActivity(), LiveApi.class).getRedBagResult(redBag.getId()).success((RedBagResult result) -> {
			userListAdapter.clearItem();
			if(result.getResult() == null || result.getResult().size() == 0) {
				emptyUserList.setVisibility(View.VISIBLE);
				userListView.setVisibility(View.GONE);
			} else {
				emptyUserList.setVisibility(View.GONE);
				userListView.setVisibility(View.VISIBLE);
				userListAdapter.addItem(result.getResult());
			}
		});

	}


	/**
	 * Handles acks only for a bag that has a comment and a message waiting. An ack matches when
	 * its text equals the comment or is empty; the wait is cleared either way, but data is
	 * refreshed only when sendErr is 0.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAckMessageEvent(AckMessageEvent event) {
		if(redBag != null && !TextUtils.isEmpty(redBag.getComment()) && LiveRoomShareObject.getInstance().isWaitingMessage(redBag.getId())) {
			if(redBag.getComment().equals(event.getMessage()) || TextUtils.isEmpty(event.getMessage())) {
				LiveRoomShareObject.getInstance().removeMessageFromWaiting(redBag.getId());
				if(event.getSendErr() == 0) {
					refreshData();
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void userStatusChanged(RedBagRefresh event) {
		refreshData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Rows show a circular avatar, the nickname and the amount followed by the bag's unit text.
	 */
	private class UserListAdapter extends ArrayListAdapter<RedBagUser> {
		public UserListAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RedBagUser user = (RedBagUser)getItem(position);
			ViewHolder viewHolder = null;
			// A recycled view without a holder tag is inflated anew, so the cast below only ever
			// sees tags this adapter set.
			if(convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.item_red_bag_user, null);
				viewHolder = createViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			GlideApp.with(RedBagItemFragment.this.getActivity())
					.load(user.getFace())
					.placeholder(R.drawable.default_ovaled)
					.circleCrop()
					.into(viewHolder.mUserIcon);
			boolean isCashRedBag = redBag.isCashRedBag();
			String giftTypeString = redBag.getGiftTypeText();
			long value = user.getMoney();
			// Cash amounts are stored in hundredths and shown divided by 100 as a float, e.g. 1234
			// becomes "12.34" and 100 becomes "1.0"; other gift types show the raw count.
			String valueString = isCashRedBag ?  String.valueOf((float)value / 100) : String.valueOf(value);

			viewHolder.mMoney.setText(String.format("%s%s", valueString, giftTypeString));
			viewHolder.mUserNickname.setText(user.getNickname());

			return convertView;
		}

		private ViewHolder createViewHolder(View v) {
			ViewHolder holder = new ViewHolder();
			holder.mUserIcon = (ImageView) v.findViewById(R.id.user_icon);
			holder.mUserNickname = (TextView) v.findViewById(R.id.nick_name);
			holder.mMoney = (TextView) v.findViewById(R.id.money_text);
			return holder;
		}

		public class ViewHolder {
			public ImageView mUserIcon;
			public TextView mUserNickname;
			public TextView mMoney;
		}
	}
	UserListAdapter userListAdapter;


	/**
	 * Maps the codes 1, 2 and 5 to their unit labels; any other code, including 0, gets the
	 * default label.
	 */
	private String getGiftTypeText(int gifttype) {
		String des;
		switch (gifttype) {
			case 1://钻石
				des = "钻石";
				break;
			case 2://星星
				des = "星星";
				break;
			case 5:
				des = "元";
				break;
			default:
				des = "爱币";
		}
		return des;
	}

	/**
	 * Background of the entry layout; with the two methods below it is applied once in initView.
	 */
	protected int getRedBagBack() {
		return R.drawable.big_red_bag_item_back;
	}
	protected int getResultBottomBack() {
		return R.drawable.big_red_bag_two_bottom_back;
	}
	protected int getThreeLayoutBack(){
		return R.drawable.big_red_bag_three_back;
	}
}
