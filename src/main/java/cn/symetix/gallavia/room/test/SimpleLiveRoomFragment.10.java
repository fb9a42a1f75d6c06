package cn.symetix.gallavia.room.test;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.logic.RoomPushActivityDialogLogic;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.agora.event.PushActivityEvent;
import cn.symetix.gallavia.room.game.match.MatchEvent;
import cn.symetix.gallavia.room.game.match.MatchOperater;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.PopWebMessage;
import cn.symetix.gallavia.room.message.RefreshRoomActivityMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.widget.FloatActivitiesViewContainer;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DialogManager.DialogInfo;
import cn.symetix.gallavia.utils.DialogManager.ItemInfo;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RoomActivities;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SimpleLiveRoomFragment extends BaseRoomFragment implements
		View.OnClickListener, ISimpleDialogListener {
	static String TAG = SimpleLiveRoomFragment.class.getSimpleName();
	private ProgressLoadingDialog dialog;
	private RoomInputFragment inputFragment;
	private LiveGame mCurrentLiveGame;
	private ViewPager mPager;
	private Disposable tiBaoDisposable, actionsRemainDisposable;;
	public LiveController mController = null;
	private RoomFloatGameViewContainer floatGameViewContainer = null;
	private FloatActivitiesViewContainer floatActivitiesViewContainer = null;
	public int mGiftNumTip = 0;
	private SendGiftBottomDialog mSendGiftBottomDialog = null;
	private boolean onPauseLifeCircle = false;
	public boolean isOnPauseLifeCircle() {
		return this.onPauseLifeCircle;
	}
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
public int getPagerItem() {
	return mPager.getCurrentItem();
}

public Handler getHandler() {
	return mHandler;
};

public RoomFloatGameViewContainer getFloatGameViewContainer() {
	return floatGameViewContainer;
}

@Override
public boolean onBackPressed() {
	// Always consumes back so leaving goes through the confirmation.
	backAffirm();
	return true;
}

@Subscribe(threadMode = ThreadMode.MAIN)
public void onMatchEvent(final MatchEvent event) {
	final MatchOperater matchOperater = new MatchOperater();
	matchOperater.rid = getRoom().rid;
	matchOperater.setListener(new SimpleRequestListener() {

		@Override
		public void onRequestFailed(RequestObj rObj) {
			super.onRequestFailed(rObj);
			// Only a failed start offers the forced retry on error 538; the retry reuses this
			// operator with force set to "1".
			if (event.type == 0) {
				if (rObj != null && rObj.mErrobj != null
						&& rObj.mErrobj.mError == 538) {
					MyDialogFragment dlg = (MyDialogFragment) MyDialogFragment
							.createBuilder(getActivity(),
									getFragmentManager())
							.setTitle(getResources().getString(R.string.tip))
							.setMessage(rObj.mErrobj.mErrorMsg)
							.setNegativeButtonText(R.string.cancel)
							.setPositiveButtonText(R.string.ok).show();
					dlg.setISimpleDialogListener(new ISimpleDialogListener() {

						@Override
						public void onPositiveButtonClicked(int requestCode) {
							matchOperater.force = "1";
							matchOperater.startMatch();
						}

						@Override
						public void onNegativeButtonClicked(int requestCode) {

						}
					});
				} else {
					KShareUtil.showToastJsonStatus(
							KShareApplication.getInstance(), rObj);
				}
			} else {
				KShareUtil.showToastJsonStatus(
						KShareApplication.getInstance(), rObj);
			}
		}

	});
	// Type 0 starts matching at once; type 1 stops only after the user confirms. Other types are
	// ignored.
	switch (event.type) {
	case 0:
		matchOperater.startMatch();
		break;
	case 1:
		MyDialogFragment dlg = (MyDialogFragment) MyDialogFragment
				.createBuilder(getActivity(), getFragmentManager())
				.setTitle(
						KShareApplication.getInstance().getString(
								R.string.tip))
				.setMessage(
						KShareApplication.getInstance().getString(
								R.string.close_game))
				.setNegativeButtonText(R.string.cancel)
				.setPositiveButtonText(R.string.ok).show();

		dlg.setISimpleDialogListener(new ISimpleDialogListener() {

			@Override
			public void onPositiveButtonClicked(int requestCode) {
				matchOperater.stopMatch();
			}

			@Override
			public void onNegativeButtonClicked(int requestCode) {

			}
		});
		break;
	default:
		break;
	}
}

private void setLiveGameEvent(LiveGame liveGame, boolean isEnable) {
	// The game is stored even without a controller, since the gift checks read it. A null game
	// removes the event; otherwise the controller loads it the first time and updates it later.
	mCurrentLiveGame = liveGame;
	if (mController != null) {
		if(liveGame == null){
			mController.removeLiveGameEvent(isEnable);
		} else{
			//如果现在还没有load过内容，显示 
			if(!mController.isLiveGameInit()){
				mController.setLiveGameEvent(liveGame, isEnable);
			} else{
				//如果已经load过LiveGame相关内容
				mController.updateLiveGameEvent(liveGame, isEnable);
			}
		}
	}
}

private boolean isHostMic() {
	// False when no one holds the host mic.
	return (getRoom().hostMicer != null && getRoom().hostMicer.mUid
			.equals(Session.getCurrentAccount().uid));
}

private void showPopItemClickForUser(final User user, final boolean ti,
		final int score) {
	// View user info is offered only for another user with a uid; null adds a separator. Cancel,
	// index 2, does nothing.
	List<ItemInfo> items = new ArrayList<DialogManager.ItemInfo>() {
		{
			add(new ItemInfo(0, getResources().getString(
					R.string.bidding_success), 0));
			
			if(user != null && !TextUtils.isEmpty(user.mUid)){
				if(!user.mUid.equals(Session.getCurrentAccount().uid)){
					add(new ItemInfo(1, getResources().getString(
							R.string.look_user_info), 0));
				}
			}
			
			add(null);
			add(new ItemInfo(2, getResources()
					.getString(R.string.cancel), 0));

		}
	};
	DialogManager.showSelectGroupDialog(getActivity(), items, 1,
			new DialogManager.OnClickListener() {

				@Override
				public void onItemClick(int index, String result) {
					switch (index) {
					case 0:
						tiBaoFinish(user, ti, score);
						break;
					case 1:
						LiveDialogUtil.showUserDialog(getActivity(), user, getRoom());
						break;
					default:
						break;
					}
				}

				@Override
				public void onCancel() {

				}
			});
}

private void showTiActions(
		final LinkedHashMap<String, String> actionMap, final String targetId, final int totalTime) {

	
	// Indices follow the LinkedHashMap's insertion order; null adds a separator, and Cancel gets
	// index actionMap.size() so it never matches an action.
	List<ItemInfo> items = new ArrayList<DialogManager.ItemInfo>() {
		{
			Set<String> set = actionMap.keySet();
			int index = 0;
			for (Iterator<String> it = set.iterator(); it.hasNext();) {
				add(new ItemInfo(index, actionMap.get(it.next()), 0));
				index++;
			}
			add(null);
			add(new ItemInfo(actionMap.size(),getResources().getString(
					R.string.cancel), 0));
			
		}
	};
	final DialogInfo dialogInfo = DialogManager.showSelectGroupDialog(getActivity(), items, 1,
			new DialogManager.OnClickListener() {

				@Override
				public void onItemClick(int index, String result) {
					if (index < actionMap.size()) {
						Set<String> set = actionMap.keySet();
						for (Iterator<String> it = set.iterator(); it.hasNext();) {
							String key = it.next();
							// The chosen action is found by its display text, so every key whose
							// text matches is applied; keys must parse as long.
							if (result.equals(actionMap.get(key))) {
								UserRelationship ur = new UserRelationship();
								long time = Long.valueOf(key);
								ur.kickUser(targetId, getRoom().rid, time, "tibao");
							}
						}
						findViewById(R.id.tiBaoLayout).setVisibility(View.GONE);
					}
				}

				@Override
				public void onCancel() {

				}
			}, false);
	// Dropping any earlier countdown keeps one timer per open dialog.
	actionsDispose();
	actionsRemainDisposable = Observable.interval(0, 1000,TimeUnit.MILLISECONDS)
	.subscribeOn(Schedulers.io())
	.observeOn(AndroidSchedulers.mainThread())
	.subscribe(new Consumer<Long>() {
		
		@Override
		public void accept(Long aLong) throws Exception {
			// The first tick is 0 and arrives at once, so with totalTime 10 the dialog closes on
			// the eleventh tick, 10 s after showing; zero closes it at once, and a negative value
			// never does.
			int remainTime = (int) (totalTime  - aLong);
			if(remainTime == 0){
				if(dialogInfo != null && dialogInfo.dialog != null && dialogInfo.dialog.isShowing()){
					dialogInfo.dialog.dismiss();
				}
				actionsDispose();
			}
		}
	});
}

private void startTiBaoTimer(final int time) {
	tiBaoDispose();
	tiBaoDisposable = Observable.interval(0, 1000,TimeUnit.MILLISECONDS)
	.subscribeOn(Schedulers.io())
	.observeOn(AndroidSchedulers.mainThread())
	.subscribe(new Consumer<Long>() {
		
		@Override
		public void accept(Long aLong) throws Exception {
			// Same countdown rule: with time 5 the host sees the next-round UI 5 s after start;
			// only the host micer gets it.
			int remainTime = (int) (time  - aLong);
			if(remainTime == 0){
				tiBaoDispose();
				if(isHostMic() && mController != null){
					mController.showHostMicNextRoundUI();
				}
			}
		}
	});
}

private void tiBaoDispose(){
	// The field is cleared only after a live dispose, so a second call does nothing.
	if (tiBaoDisposable != null && !tiBaoDisposable.isDisposed()) {
		tiBaoDisposable.dispose();
		tiBaoDisposable = null;
	}
}

private void actionsDispose(){
	if (actionsRemainDisposable != null && !actionsRemainDisposable.isDisposed()) {
		actionsRemainDisposable.dispose();
		actionsRemainDisposable = null;
	}
}

/**
 * Adding a ti is allowed only while no one holds the bao side. With one ti user in a single-ti
 * mode, only that user may add more; any other case with users allows anyone. A null ti list with
 * bao users returns false without a toast.
 */
public boolean canSendTiGift() {
	if (mCurrentLiveGame == null)
		return false;

	if (mCurrentLiveGame.dataTb.ti.users == null) {//如果现在没有hot
		if (mCurrentLiveGame.dataTb.bao.users == null
				|| mCurrentLiveGame.dataTb.bao.users.size() < 1)//确保mic上没人
			return true;
	} else {
		if (mCurrentLiveGame.dataTb.ti.users.size() == 1
				&& isDanTi(mCurrentLiveGame.dataTb.mode)) {//提在单提模式下，此轮只有一个人提时
			if (mCurrentLiveGame.dataTb.ti.users.get(0).mUid
					.equals(Session.getCurrentAccount().uid)) {// 如果是自己在提
				if (mCurrentLiveGame.dataTb.bao.users == null
						|| mCurrentLiveGame.dataTb.bao.users.size() < 1)
					return true;
				Toaster.showShortToast(R.string.wait_current_user_gift_end);
				return false;

			} else {
				Toaster.showShortToast(R.string.wait_current_user_gift_end);
				return false;
			}

		} else {//多提模式下或者n提单dao 已经有人在提歌了
			if (mCurrentLiveGame.dataTb.bao.users == null
					|| mCurrentLiveGame.dataTb.bao.users.size() < 1) {//如果还有人在等，就不能提交
				return true;
			} else {
				Toaster.showShortToast(R.string.wait_current_user_gift_end);
				return false;
			}
		}
	}
	return false;
}

/**
 * Mirror of canSendTiGift with ti and bao swapped, using isDanBao for the single mode.
 */
public boolean canSendBaoGift() {

	if (mCurrentLiveGame == null)
		return false;

	if (mCurrentLiveGame.dataTb.bao.users == null) {//如果现在没有bao
		if (mCurrentLiveGame.dataTb.ti.users == null
				|| mCurrentLiveGame.dataTb.ti.users.size() < 1)//确保ti没人
			return true;
	} else {
		if (mCurrentLiveGame.dataTb.bao.users.size() == 1
				&& isDanBao(mCurrentLiveGame.dataTb.mode)) {//包在单包模式下，此轮只有一个人包时
			if (mCurrentLiveGame.dataTb.bao.users.get(0).mUid
					.equals(Session.getCurrentAccount().uid)) {// 如果是自己在包
				if (mCurrentLiveGame.dataTb.ti.users == null
						|| mCurrentLiveGame.dataTb.ti.users.size() < 1)
					return true;
				Toaster.showShortToast(R.string.wait_current_user_gift_end);
				return false;

			} else {
				Toaster.showShortToast(R.string.wait_current_user_gift_end);
				return false;
			}

		} else {//多提模式下或者n提单dao 已经有人在提歌了
			if (mCurrentLiveGame.dataTb.ti.users == null
					|| mCurrentLiveGame.dataTb.ti.users.size() < 1) {//如果还有人在等，就不能提交
				return true;
			} else {
				Toaster.showShortToast(R.string.wait_current_user_gift_end);
				return false;
			}
		}
	}
	return false;
}

/**
 * Modes "DH" and "DD" count as single for ti; isDanBao accepts "HD" and "DD".
 */
private boolean isDanTi(String mode) {
	return "DH".equals(mode) || "DD".equals(mode);
}

private boolean isDanBao(String mode) {
	return "HD".equals(mode) || "DD".equals(mode);
}

public int getGiftNum() {
	return mGiftNumTip;
}

public SendGiftBottomDialog getGiftDialog() {
	return mSendGiftBottomDialog;
}

public InputFragment getInputFragment() {
	return inputFragment;
}

protected Disposable mShowInnerADDisposable;

// 为直播间运营广告服务
List<GuangChang.Item> mRoomActions = new ArrayList<>();
List<Integer> mRoomActionIntervalList = new ArrayList<>();

     private void getRoomActivities() {
        RoomActivities roomActivities = new RoomActivities(getRoom().rid);
        roomActivities.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj rObj) {
                super.onRequestFinished(rObj);
                // The list is dropped when the floating container has not been created.
                if (floatActivitiesViewContainer != null) {
                    floatActivitiesViewContainer.updateActivities(((RoomActivities) rObj).items);
                }
            }
        });
        roomActivities.getRoomActivitiesHttp();
    }

    private void getRoomActions() {
	RoomActivities roomActivities = new RoomActivities(getRoom().rid);
	roomActivities.setListener(new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj rObj) {
			super.onRequestFinished(rObj);
			if(rObj != null && rObj instanceof RoomActivities){
				mRoomActions.clear();
				mRoomActions.addAll(((RoomActivities) rObj).items);
				
				mRoomActionIntervalList.clear();
				mRoomActionIntervalList.addAll(((RoomActivities) rObj).intervalList);
				
				Log.d(TAG+"RoomActions", String.format("get actions: %d, %d", mRoomActions.size(), mRoomActionIntervalList.size()));
				
				// An empty list from either source stops the timer; a later start is needed to
				// resume.
				if(mRoomActions.size() == 0 || mRoomActionIntervalList.size() == 0){
					stopShowInnerADTimer();
				}
			}
		}
	});
	roomActivities.getRoomActionsHttp();
}

long lastShowTime = 0;
int lastPos = -1;
/**
 * Items are shown strictly in list order, one step per call; once the last index has been visited,
 * showPos runs past both lists and nothing more is shown until lastPos is reset.
 */
private void showRoomActions(){
	if(mRoomActions.size() == 0 || mRoomActionIntervalList.size() == 0){
		return;
	}
	
	int showPos = lastPos + 1;
	
	// Items and intervals are parallel lists; an index must be valid in both.
	if(showPos < 0 || showPos >= mRoomActions.size() || showPos >= mRoomActionIntervalList.size()){
		return;
	}
	
	// The first call only starts the clock, so even the first item waits its full interval.
	if(lastShowTime == 0){
		lastShowTime = System.currentTimeMillis();
	}
	
	GuangChang.Item item = mRoomActions.get(showPos);
	int interval = mRoomActionIntervalList.get(showPos);
	
	// Interval is in seconds and counts from the previous show, or skip; e.g. interval 30 needs
	// 30000 ms since lastShowTime.
	if(item != null && interval > 0 
			&& (System.currentTimeMillis() - lastShowTime) >= interval*1000){
		String key = "";
		int hasShowCount = 0;
		if(!TextUtils.isEmpty(item.aid) && item.showLimitType != null && item.showLimitType != GuangChang.SHOW_LIMIT_TYPE.LIMIT_NO){
			switch (item.showLimitType) {
			case LIMIT_DEVICE:
				key = String.format("aid_%s_count", item.aid);
				break;
			case LIMIT_ROOM:
				key = String.format("aid_rid_%s_%s_count", item.aid, getRoom().rid);
				break;
			default:
				break;
			}
			
			if(!TextUtils.isEmpty(key)){
				hasShowCount = SharedPreferencesUtil.getSimpleValue(this.getContext(), key, 0);
				
				Log.d(TAG+"RoomActions", "key: " +key+"; hasShowCount: " + hasShowCount);
				
				// A capped item is skipped but still advances lastPos and resets the clock, so the
				// next item waits its own interval from now.
				if(hasShowCount >= item.showCount){
					lastShowTime = System.currentTimeMillis();
					lastPos = showPos;
					return;
				}
			}
		}
		
		boolean ret = UIUtils.GuangChangItemEntryReal(getActivity(), item, true, false);
		// The stored count grows only when the entry really opened and a limit key applies;
		// LIMIT_DEVICE counts across rooms, LIMIT_ROOM per room.
		if(ret && !TextUtils.isEmpty(key)){
			SharedPreferencesUtil.setSimpleValue(this.getContext(), key, hasShowCount+1);
		}
		lastShowTime = System.currentTimeMillis();
		lastPos = showPos;
	}
}

protected void startShowInnerADTimer(){
	// Stopping first keeps at most one ad timer running.
	stopShowInnerADTimer();
	
	// The first tick comes after 1 s, then one each second; the timer stops itself once the
	// activity is gone or on any error.
	mShowInnerADDisposable = Observable.interval(1, 1,TimeUnit.SECONDS)
	.subscribeOn(Schedulers.io())
	.observeOn(AndroidSchedulers.mainThread())
	.subscribe(new Consumer<Long>() {
		@Override
		public void accept(Long aLong) throws Exception {
			if(getActivity() == null || getActivity().isFinishing()){
				stopShowInnerADTimer();
			} else{
				showRoomActions();
				Log.d(TAG+"RoomActions", String.format("%s; %d, %d, %d, %d", "show Room Actions", lastShowTime, lastPos, mRoomActions.size(), mRoomActionIntervalList.size()));
			}
		}
	}, new Consumer<Throwable>() {
		@Override
		public void accept(Throwable throwable) throws Exception {
			stopShowInnerADTimer();
		}
	});
}

protected void stopShowInnerADTimer(){
    if (mShowInnerADDisposable != null && !mShowInnerADDisposable.isDisposed()) {
        mShowInnerADDisposable.dispose();
        mShowInnerADDisposable = null;
    }
}

private RoomPushActivityDialogLogic roomPushActivityDialogLogic = null;

/**
 * 响应运营活动推送消息.
 */
@Subscribe(threadMode = ThreadMode.MAIN)
public void processPushActiityEvent(PushActivityEvent event) {
    // Created on the first push and kept for the fragment's life, bound to the activity current at
    // that time.
    if (roomPushActivityDialogLogic == null) {
        roomPushActivityDialogLogic = new RoomPushActivityDialogLogic(getActivity());
    }
    roomPushActivityDialogLogic.show(event.item);
}

/**
 * 运营广告控件信息消息（如：进入直播间，显示 banner，显示 pop 弹框等等）.
 */
protected class PopWebMessageProcess extends LiveMessageProcessV2<PopWebMessage> {

    @Override
    public void onCommonProcess(@NonNull PopWebMessage message) {
        // Skipped while the activity is absent or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            UIUtils.GuangChangItemEntryReal(getActivity(),
                    message.getItem(),
                    true,
                    true);
        }
    }

}

protected class RefreshRoomActivityProcess extends LiveMessageProcessV2<RefreshRoomActivityMessage> {

    @Override
    public void onCommonProcess(@NonNull RefreshRoomActivityMessage msg) {
        // Other refresh targets are ignored.
        if ("room_activity".equals(msg.refresh_target)) {
            //刷新直播间运营活动列表
            getRoomActivities();
        }
    }
}

}
