/*
 * Shows incoming red bags as a floating widget. Each new bag first appears as a big card that
 * plays an animator. When the animator ends, the card collapses into a small badge that shows the
 * earliest-starting bag, a count when there are several, and a countdown. Bags are kept in
 * redBagList, sorted by start time under mLock. Bags that arrive while the animator is running
 * wait in redBagQueue and are played one at a time from the animator's end listener. Clicking
 * either layout runs identity and storage-permission checks, then opens the bag list with either
 * the fetched server list (player) or the room ids (room).
 */
package cn.symetix.gallavia.room.widget;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.RedBagDownTimeEvent;
import cn.symetix.gallavia.room.api.LiveApi;
import cn.symetix.gallavia.room.gift.RedBagListFragment;
import cn.symetix.gallavia.room.model.RedBag;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.DoAuthorizationActivity;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserIdentify;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.KShareUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.dortevel.fastapi.API;

public class RedBagViewContainer extends FrameLayout {

    @BindView(R.id.big_red_bag_layout)
    public ViewGroup bigLayout;
    @BindView(R.id.big_from_user_icon)
    public ImageView bigFromUser;
    @BindView(R.id.big_red_bag_value)
    public TextView bigValue;
    @BindView(R.id.red_bag_status)
    public TextView redBagStatus;
    @BindView(R.id.small_red_bag_layout)
    public ViewGroup smallLayout;
    @BindView(R.id.from_user_icon)
    public ImageView fromUser;
    @BindView(R.id.red_bag_num_text)
    public TextView redBagNum;
    @BindView(R.id.money_type_iv)
    public ImageView money_type_iv;

    private String mTid = null;
    private String mRid = null;
    private String mUid = null;


    /**
     * This constructor skips initAttr, so the default animator, layout, animation flag and
     * Where.room are used.
     */
    public RedBagViewContainer(Context context) {
        super(context);

        initView();
    }

    public RedBagViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttr(context, attrs);
        initView();

    }

    public RedBagViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttr(context, attrs);
        initView();

    }


    public void setRid(String rid) {
        this.mRid = rid;
    }

    public void setTid(String tid) {
        this.mTid = tid;
    }

    /**
     * Holds bags that arrived while the big-card animator was running; popFromQueue drains it one
     * bag per animation.
     */
    Queue<RedBag> redBagQueue = new LinkedList<>();
    /**
     * Bags shown in the badge. After each add it is sorted by btime, so index 0 is the bag that
     * opens soonest and drives the icon and timer.
     */
    LinkedList<RedBag> redBagList = new LinkedList<>();
    /**
     * The server list loaded by getData. It is used only when where is player.
     */
    private ArrayList<RedBag> redDetailList = new ArrayList<>();

    public enum Where {
        player,
        room
    }


    /**
     * Holds an animator resource id, not an AnimatorSet instance; initView inflates it into
     * mAnimatorSet.
     */
    private int animatorSet = R.animator.red_bag_left_in;
    private int viewId = R.layout.layout_redbag_float_container;
    private boolean disableAnimator = false;
    /**
     * Guards structural changes to redBagList. Public methods also synchronize on this, so both
     * locks are taken in that order.
     */
    private final Object mLock = new Object();
    private Where where = Where.room;
    private void initAttr(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RedBagViewContainer);
        try {
            // Styleable indices: 0 is the animator, 1 the disable flag, 2 the layout and 3 the
            // place name.
            animatorSet = a.getResourceId(0,
                    R.animator.red_bag_left_in);
            viewId = a.getResourceId(2,
                    R.layout.layout_redbag_float_container);
            disableAnimator = a.getBoolean(1, false);

            String place = a.getString(3);
            where = TextUtils.isEmpty(place) ? Where.room : Where.valueOf(place);

        } finally {
            // Recycling in finally returns the TypedArray even when valueOf throws.
            a.recycle();
        }
    }

    /**
     * Stays null when disableAnimator is true; every use is guarded by that flag or reached only
     * from its listener.
     */
    AnimatorSet mAnimatorSet = null;

    private void initView() {
        // viewId must already be set, which is why the constructors call initAttr before initView.
        inflate(getContext(), viewId, this);

        ButterKnife.bind(this);

        smallLayout.setVisibility(View.GONE);
        redBagNum.setVisibility(View.GONE);

        bigLayout.setVisibility(View.GONE);
        // Without an animator, the add methods go straight to the small badge and never show the
        // big card.
        if (!disableAnimator) {
            mAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), animatorSet);

            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The end of each card animation is the one point where the card hides, the
                    // badge refreshes and the next queued bag starts.
                    hiddenBigLayout();
                    updateSmallLayout();

                    // 检查队列，出队列
                    popFromQueue();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    public void getData(String tid) {
        this.mTid = tid;
        if (TextUtils.isEmpty(tid)) {
            return;
        }
        // The context must be an Activity, or this cast throws.
        API.get((Activity) getContext(), LiveApi.class)
                .getPlayerRedBagList(mTid)
                .success(o -> {
                    // The list is cleared before the empty check, so an empty or null result
                    // leaves no stale bags.
                    redDetailList.clear();
                    if (o.getResult() == null || o.getResult().size() == 0) {
                        return;
                    }
                    redDetailList.addAll(o.getResult());

                    Collections.sort(redDetailList, (o1, o2) -> {
                        if (o1 == null || o2 == null) {
                            return 0;
                        }
                        return (int) (o1.getBtime() - o2.getBtime());
                    });
                });
    }

    private void updateBigInfo(RedBag bag) {
        if (bag == null) {
            return;
        }
        GlideApp.with(getContext())
                .load(bag.getHbicon())
                .placeholder(R.drawable.default_my)
                .into(bigFromUser);
        bigValue.setText(getRedValue(bag));
        money_type_iv.setImageResource(getGiftTypeText(bag.getGifttype()));
    }

    private String getRedValue(RedBag redBag) {
        if (redBag.isCashRedBag()) {
            // Cash amounts are in cents, so a money of 1250 shows as "12.5"; other types show the
            // raw number.
            return String.valueOf(redBag.getMoney() / 100f);
        }
        return String.valueOf(redBag.getMoney());
    }

    private int getGiftTypeText(int type) {
        switch (type) {
            case 1:
                return R.drawable.mini_icon_diamond;
            case 2:
                return R.drawable.mini_icon_star;
            default:
                // Any type other than 1 or 2 falls back to the cash icon.
                return R.drawable.mini_icon_crash;
        }
    }

    private void updateSmallInfo(RedBag bag) {
        if (bag == null) {
            return;
        }
        GlideApp.with(getContext())
                .load(bag.getHbicon())
                .into(fromUser);
        // Refreshing the badge's bag also restarts the countdown for that bag.
        startRedBagTimer(bag);
    }

    private void hiddenBigLayout() {
        bigLayout.setVisibility(View.GONE);
    }

    private void updateSmallLayout() {
        // With no bags, the timer stops and the badge fades out only if it was visible, so
        // repeated calls do not replay the fade.
        if (redBagList == null || redBagList.size() <= 0) {
            stopRedBagTimer();
            if (smallLayout.getVisibility() == VISIBLE) {
                smallLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out));
                smallLayout.setVisibility(View.GONE);
            }
            return;
        } else {
            if (smallLayout.getVisibility() != VISIBLE) {
                smallLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in));
                smallLayout.setVisibility(View.VISIBLE);
            }
        }

        // The count is shown only from two bags up: one bag shows the badge without a number.
        if (redBagList == null || redBagList.size() <= 1) {
            redBagNum.setVisibility(View.GONE);
        } else {
            redBagNum.setVisibility(View.VISIBLE);
            redBagNum.setText(String.format("%d", redBagList.size()));
        }
    }

    @OnClick({R.id.big_red_bag_layout, R.id.mini_red_bag_layout})
    public void redBagClick() {
        if (getContext() != null && getContext() instanceof Activity) {
            // When processAnonymous handles an anonymous user, the click ends here.
            if (KShareUtil.processAnonymous((Activity) getContext())) {
                return;
            }
        }
        UserIdentify userIdentify = new UserIdentify();
        userIdentify.setFrom(UserIdentify.FROM_HONGBAO);
        userIdentify.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj requestObj) {
                super.onRequestFinished(requestObj);

                boolean checkSdcardPermission = RequestPermissionUtils.
                        hasPermission(KShareApplication.getInstance(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The checks run in this order: missing identity opens step one, then missing
                // storage permission opens step two, and only when both pass does the list open.
                if (userIdentify.isNeedIdentity()) {
                    DoAuthorizationActivity.launch((Activity) RedBagViewContainer.this.getContext(), DoAuthorizationActivity.Step.one_step.name());
                } else if (!checkSdcardPermission) {
                    DoAuthorizationActivity.launch((Activity) RedBagViewContainer.this.getContext(), DoAuthorizationActivity.Step.two_step.name());
                } else {
                    goRedBagListFragment();
                }
            }
        });
        // The result arrives asynchronously in the listener above, not on return from this call.
        userIdentify.identifyInfo();
    }

    private void goRedBagListFragment() {
        if (where == Where.player) {
            // The fragment gets a copy, so later getData calls do not change the list it holds.
            ArrayList<RedBag> redDetailBags = new ArrayList<>();
            redDetailBags.addAll(redDetailList);

            RedBagListFragment.launch(getContext(), mTid, redDetailBags, where);
        } else {
            String rid = mRid;
            String uid = mUid;
            // When no rid was set, both rid and uid come from the shared room, with uid taken from
            // its owner if present.
            if (TextUtils.isEmpty(rid) && LiveRoomShareObject.getInstance().getRoom() != null) {
                rid = LiveRoomShareObject.getInstance().getRoom().rid;
                if (LiveRoomShareObject.getInstance().getRoom().owner != null) {
                    uid = LiveRoomShareObject.getInstance().getRoom().owner.mUid;
                }
            }
            RedBagListFragment.launch(getContext(), rid, uid, where);
        }
    }

    /**
     * 向红包列表中加入新的红包，并按照开抢时间对列表进行排序
     *
     * @param bag
     */
    private void addAndSortToList(RedBag bag) {
        synchronized (mLock) {
            redBagList.add(bag);

            // Collections.sort is stable, so bags with equal btime keep their arrival order; null
            // entries compare as equal.
            Collections.sort(redBagList, (o1, o2) -> {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                return (int) (o1.getBtime() - o2.getBtime());
            });
        }
    }


    /**
     * 向红包列表中加入新的红包，并按照开抢时间对列表进行排序
     *
     * @param bag
     */
    private void addAndSortToList(List<RedBag> bag) {
        synchronized (mLock) {
            redBagList.addAll(bag);

            Collections.sort(redBagList, (o1, o2) -> {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                return (int) (o1.getBtime() - o2.getBtime());
            });
        }
    }

    public boolean hasBag() {
        return redBagList != null && redBagList.size() > 0;
    }

    /**
     * add redbag to list and replace List
     *
     * @param bag
     * @param replace
     */
    public synchronized void addRedBagList(List<RedBag> bag, boolean replace) {
        if (bag == null || bag.size() == 0) {
            return;
        }
        // Replacing shows the badge directly with no card animation, as when restoring a full
        // list.
        if (replace) {
            synchronized (mLock) {
                redBagList.clear();
            }
            addAndSortToList(bag);
            updateBigInfo(redBagList.get(0));
            updateSmallInfo(redBagList.get(0));

            hiddenBigLayout();
            updateSmallLayout();
        } else {
            addAndSortToList(bag);
            // The card shows the list head, which is not necessarily one of the new bags.
            updateBigInfo(redBagList.get(0));
            updateSmallInfo(redBagList.get(0));

            if (!disableAnimator) {
                // When the animator is already running, the new bags are only added to the list;
                // the badge picks them up when the running animation ends.
                if (!mAnimatorSet.isRunning()) {     // 动画未执行，执行之
                    bigLayout.setVisibility(View.VISIBLE);
                    mAnimatorSet.setTarget(bigLayout);
                    mAnimatorSet.start();
                }
            } else {
                hiddenBigLayout();
                updateSmallLayout();

            }
        }
    }

    public synchronized void cleanRedBagList() {
        synchronized (mLock) {
            redBagList.clear();
        }

        hiddenBigLayout();
        updateSmallLayout();
    }

    /**
     * Unlike addRedBagList, single bags arriving mid-animation are queued rather than added to the
     * list, so each gets its own card.
     */
    public synchronized void addRedBag(RedBag redBag) {
        if (redBag == null) {
            return;
        }

        if (!disableAnimator) {
            if (mAnimatorSet.isRunning()) {
                redBagQueue.add(redBag);
            } else {
                addAndSortToList(redBag);
                // The card shows the new bag itself, while the badge and timer follow the list
                // head.
                updateBigInfo(redBag);

                updateSmallInfo(redBagList.get(0));

                bigLayout.setVisibility(View.VISIBLE);
                mAnimatorSet.setTarget(bigLayout);
                mAnimatorSet.start();
            }
        } else {
            addAndSortToList(redBag);
            updateBigInfo(redBag);
            updateSmallInfo(redBagList.get(0));

            hiddenBigLayout();
            updateSmallLayout();
        }
    }

    public synchronized void removeRedBag(String redBagId) {
        if (TextUtils.isEmpty(redBagId)) {
            return;
        }
        boolean headRemoved = false;
        synchronized (mLock) {
            // Removes only the first bag with this id. When the head is removed, the badge's icon
            // and timer move to the new head.
            for (int i = 0; i < redBagList.size(); i++) {
                if (redBagId.equals(redBagList.get(i).getId())) {
                    redBagList.remove(i);
                    headRemoved = i == 0;
                    break;
                }
            }
        }
        if (headRemoved && redBagList.size() > 0) {
            updateSmallInfo(redBagList.get(0));
        }
        updateSmallLayout();
    }

    private void popFromQueue() {
        if (redBagQueue != null && redBagQueue.size() > 0) {
            RedBag redBag = redBagQueue.poll();
            // Only one bag is taken per call; the restarted animator's end listener calls this
            // again for the next.
            addAndSortToList(redBag);

            updateBigInfo(redBag);
            updateSmallInfo(redBagList.get(0));
            bigLayout.setVisibility(View.VISIBLE);
            mAnimatorSet.setTarget(bigLayout);
            mAnimatorSet.start();
        }
    }

    Disposable countDownDisposable = null;
    /**
     * Seconds left until the head bag opens. It is written after the subscription is created and
     * read on the main thread.
     */
    long countDownTime = 0;

    private void startRedBagTimer(RedBag redBag) {
        // A bag whose server time is already past btime is open, so the grab text is shown and no
        // timer runs.
        if (redBag == null || redBag.getCurrent_time() > redBag.getBtime()) {
            redBagStatus.setText(R.string.qiang_red_bag);
            stopRedBagTimer();
            return;
        }

        // Any running timer is restarted so that its events carry this bag; countDownTime is set
        // below.
        stopRedBagTimer();
        if (countDownDisposable == null || countDownDisposable.isDisposed()) {
            countDownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(time -> {
                        // The value is decremented before display, so a 55-second start first
                        // shows 54.
                        countDownTime--;
                        if (countDownTime > 0) {
                            String durationStr = DateUtil.formatRecordDuration(countDownTime * 1000);
                            redBagStatus.setText(durationStr);
                            EventBus.getDefault().post(new RedBagDownTimeEvent(redBag.getId(), durationStr));
                        } else {
                            EventBus.getDefault().post(new RedBagDownTimeEvent(redBag.getId(), "0"));
                            stopRedBagTimer();
                            redBagStatus.setText(R.string.qiang_red_bag);
                        }
                    });
        }

        // 计算开抢时间
        long currentTime = redBag.getCurrent_time();
        // Missing times fall back to the phone clock, which removes that part of the correction.
        if (currentTime <= 0) {
            currentTime = System.currentTimeMillis() / 1000;
        }
        long currentPhoneTime = redBag.getCurrent_phone_time();
        if (currentPhoneTime <= 0) {
            currentPhoneTime = System.currentTimeMillis() / 1000;
        }

        // Server time left, minus phone time elapsed since the server stamp. For example, with
        // btime 1000, current_time 940, current_phone_time 950 and a phone clock at 955, the
        // result is (1000 − 940) − (955 − 950) = 55.
        countDownTime = (redBag.getBtime() - currentTime) - ((System.currentTimeMillis() / 1000) - currentPhoneTime);
    }

    private void stopRedBagTimer() {
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
            countDownDisposable = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks from updating a detached view; the bag list is kept.
        stopRedBagTimer();

    }

    /**
     * Stops the timer and empties the list without touching any view visibility.
     */
    public void destroy() {
        stopRedBagTimer();
        synchronized (mLock) {
            redBagList.clear();
        }
    }
}
