/*
 * Plays gift bullet comments over a video player. A flat list of free entries followed by paid
 * entries is stepped through on an Rx timer, one entry per tick, while animated gifts are diverted
 * into a queue that a separate one-second poller feeds to a PlayerGiftView one at a time. The
 * isPlayingGift flag is shared by both paths: while it is set the poller waits, and starting an
 * animation disposes the list timer so the list pauses. When an animation ends with the queue
 * empty, startGiftDanMu resumes the list from mCurrentPosition, and release stops both timers.
 */
package cn.symetix.gallavia.danmaku;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import cn.symetix.gallavia.widget.GiftSlotAnimView;

import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftDanMu;
import com.garretra.kshare.requestobjs.GiftDanMuList;
import com.garretra.kshare.utils.PreferencesUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.ILttPlayer;

/**
 * Desc: 礼物控制类
 */
public class GiftDanMuHandler {

    private static final String TAG = "GiftDanMuHandler";

    private Context context;
    private ILttPlayer player;
    private GiftDanMuList giftDanMuList;
    private int interval;
    /**
     * Index into allGiftDanMu of the next entry to show; every list tick advances it, including
     * the tick that finds the end of the list.
     */
    private int mCurrentPosition = 0;
    /**
     * Free entries first, then paid ones, each group in the order given by the GiftDanMuList.
     */
    private List<GiftDanMu> allGiftDanMu = new ArrayList<>();
    /**
     * Timer that steps through allGiftDanMu; it is replaced on each start and disposed whenever an
     * animated gift begins.
     */
    private Disposable disposable;
    private boolean isPlayingGift = false; // 礼物是否正在播放
    /**
     * Animated gifts waiting to play; addToTop inserts at the front, list entries are appended at
     * the back, and the head is played first.
     */
    private LinkedList<Gift> giftQueue = new LinkedList<>();
    /**
     * Poller that feeds giftQueue to the gift view; null means no poller exists, which is what
     * lets controlAnimateGift create a new one.
     */
    private Disposable queueDisposable;
    private GiftSlotAnimView giftDanMuView;
    private PlayerGiftView mPlayerGiftView;

    public GiftDanMuHandler(Context context, ILttPlayer player) {
        this.context = context;
        this.player = player;
        this.giftDanMuView = (GiftSlotAnimView) player.getGiftDanMuView();
        // The context must be an Activity, because InitViewTask casts it when building the gift
        // view.
        new InitViewTask().execute();
    }


    /**
     * Appends without clearing allGiftDanMu, so each call of setGiftDanMuList adds its entries
     * again; free entries get animation "0" and so animate only if videoanimation is "1".
     */
    private void initAllGifts() {
        for (int i = 0; i < giftDanMuList.freeGifts.size(); i++) {
            GiftDanMu g = giftDanMuList.freeGifts.get(i);
            g.animation = "0";
            g.type = GiftDanMu.GiftDanMuType.GIFT_DAN_MU_FREE;
            allGiftDanMu.add(g);
        }

        for (int i = 0; i < giftDanMuList.gifts.size(); i++) {
            GiftDanMu g = giftDanMuList.gifts.get(i);
            g.type = GiftDanMu.GiftDanMuType.GIFT_DAN_MU;
            allGiftDanMu.add(g);
        }
    }

    String giftList[] = {
            "1439",
            "1448",
            "1449",
            "1449",
            "1450",
            "1450",
            "1451",
            "1451",
            "1452",
            "1452",
            "1448",
    };

    /**
     * A queued gift takes priority over the list. Otherwise the list timer ticks at 0 ms and then
     * every interval ms: with interval 2000 and five entries, ticks at 0 to 8000 show entries 0 to
     * 4, and the tick at 10000 calls stopGiftDanMu and leaves the position at 6.
     */
    public void startGiftDanMu() {
        // 从队列取出礼物，有就优先播放礼物
        if (disposable != null && !disposable.isDisposed()) {
            // Without this, two timers would both advance mCurrentPosition.
            disposable.dispose();
        }

        if (!giftQueue.isEmpty()) {
            // The preference defaults to true; when it is false the views keep their visibility,
            // but the queued gift is still handed to controlAnimateGift.
            boolean isShowAllGift = PreferencesUtils.loadPrefBoolean(player.getBigGiftView().getContext(), "KEY_PLAYER_GIFT_ANIM", true);
            if (isShowAllGift)
                player.getGiftAnimateView().setVisibility(View.VISIBLE);
            if (player.getBigGiftView() != null && isShowAllGift)
                player.getBigGiftView().setVisibility(View.VISIBLE);
            controlAnimateGift();
        } else {
            // While the player is paused no timer is created; the list resumes only on a later
            // start call.
            if (!player.isPaused()) {
                disposable = Observable.interval(0, interval, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {

                            @Override
                            public void accept(Long aLong) throws Exception {
                                // Returning here skips the increment, so ticks during finishing do
                                // not move the position.
                                if(context instanceof Activity && ((Activity)context).isFinishing()){
                                    return;
                                }
                                if (mCurrentPosition >= allGiftDanMu.size()) {
                                    stopGiftDanMu();
                                } else {
                                    showGiftDanMu(allGiftDanMu.get(mCurrentPosition));
                                }
                                mCurrentPosition++;
                            }
                        });
            }
        }
    }
    /**
     * Stopping the current animation first clears isPlayingGift, so the new gift plays next. An
     * animated gift with count 3 is inserted three times at index 0, giving a queue that starts
     * [g, g, g, ...].
     */
    public void addToTop(Gift gift) {
        if (gift == null)
            return;
        if (isPlayingGift) {//当前正在播放礼物，停止播放礼物
            stopGiftDanMu();
        }
        if (gift.isAnimationGift()) {
            for (int i = 0; i < gift.count; i++) {
                giftQueue.add(0, gift);
            }
        } else {
            giftQueue.add(0, gift);
        }
        startGiftDanMu();
    }
    /**
     * Same flow as startGiftDanMu, except that the first list tick comes after 3000 ms: with
     * interval 2000, ticks fall at 3000, 5000, 7000. These ticks do not check whether the Activity
     * is finishing.
     */
    public void startGiftDanMuDelay() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        if (!giftQueue.isEmpty()) {
            boolean isShowAllGift = PreferencesUtils.loadPrefBoolean(player.getBigGiftView().getContext(), "KEY_PLAYER_GIFT_ANIM", true);
            if (isShowAllGift)
                player.getGiftAnimateView().setVisibility(View.VISIBLE);
            if (player.getBigGiftView() != null && isShowAllGift)
                player.getBigGiftView().setVisibility(View.VISIBLE);
            controlAnimateGift();
        } else {
            if (!player.isPaused()) {
                disposable = Observable.interval(3 * 1000, interval, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {

                            @Override
                            public void accept(Long aLong) throws Exception {
                                if (mCurrentPosition >= allGiftDanMu.size()) {
                                    stopGiftDanMu();
                                } else {
                                    showGiftDanMu(allGiftDanMu.get(mCurrentPosition));
                                }
                                mCurrentPosition++;
                            }
                        });

            }
        }


    }

    /**
     * Hides the animation views and stops the current animation. mCurrentPosition is kept, so a
     * later start continues where the list stopped.
     */
    public void stopGiftDanMu() {
        player.getGiftAnimateView().setVisibility(View.GONE);
        if (player.getBigGiftView() != null)
            player.getBigGiftView().setVisibility(View.GONE);
        mPlayerGiftView.stop();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The poller is disposed only when gifts are still queued; with an empty queue it keeps
        // running.
        if (!giftQueue.isEmpty()) {
            if (queueDisposable != null && !queueDisposable.isDisposed()) {
                queueDisposable.dispose();
                queueDisposable = null;
            }
        }

        // Clearing the flag lets the next controlAnimateGift play the queue head at once.
        isPlayingGift = false;
    }

    public void setGiftDanMuList(GiftDanMuList giftDanMuList) {
        this.giftDanMuList = giftDanMuList;
        initAllGifts();
    }

    public GiftDanMuList getGiftDanMuList() {
        return giftDanMuList;
    }

    /**
     * Timer period in milliseconds; it is read only when a timer is created, so a change affects
     * the next start.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * A value at or past the list size makes the first tick stop the list.
     */
    public void setCurrentPosition(int currentPosition) {
        this.mCurrentPosition = currentPosition;
    }

    /**
     * An animated entry becomes giftcount queued gifts; for example, giftcount 2 appends two
     * copies. A plain entry is shown only when no animation is playing; otherwise it is skipped,
     * because the position still advances.
     */
    private void showGiftDanMu(GiftDanMu giftDanMu) {

        if (isAnimation(giftDanMu)) {
            boolean isShowAllGift = PreferencesUtils.loadPrefBoolean(player.getBigGiftView().getContext(), "KEY_PLAYER_GIFT_ANIM", true);
            if (isShowAllGift)
                player.getGiftAnimateView().setVisibility(View.VISIBLE);
            if (player.getBigGiftView() != null && isShowAllGift)
                player.getBigGiftView().setVisibility(View.VISIBLE);

            for (int i = 0; i < giftDanMu.giftcount; i++) {
                danMu2Gift(giftDanMu);
            }
            controlAnimateGift();
        } else {
            if (!isAnimatePlaying()) {
                player.getGiftDanMuView().setVisibility(View.VISIBLE);
                player.getGiftAnimateView().setVisibility(View.GONE);
                if (player.getBigGiftView() != null)
                    player.getBigGiftView().setVisibility(View.GONE);
                if (giftDanMu.svga_msg != null)
                    giftDanMuView.show(giftDanMu.svga_msg);
            }
        }

    }

    private boolean isAnimation(GiftDanMu giftDanMu) {
        if (giftDanMu == null)
            return false;
        // Either flag set to "1" marks the entry as animated; null entries count as plain.
        return ("1".equals(giftDanMu.animation) || "1".equals(giftDanMu.videoanimation));
    }

    /**
     * Copies the animation, video and sender fields into a Gift, using the small icon path and
     * wrapping the face in a SimpleUser, then appends it behind any gifts added by addToTop.
     */
    private void danMu2Gift(GiftDanMu giftDanMu) {
        Gift gift = new Gift();
        gift.gid = giftDanMu.gid;
        gift.animation = giftDanMu.animation;
        gift.animationbpath = giftDanMu.animationbpath;
        gift.animationbmd5 = giftDanMu.animationbmd5;
        gift.animationspath = giftDanMu.animationspath;
        gift.animationsmd5 = giftDanMu.animationsmd5;
        gift.nickname = giftDanMu.nickname;
        gift.location = giftDanMu.location;
        Gift.SimpleUser simpleUser = new Gift.SimpleUser();
        simpleUser.face = giftDanMu.face;
        gift.user = simpleUser;
        gift.icon = giftDanMu.iconpath_s;
        gift.animationvideopath = giftDanMu.animationvideopath;
        gift.videosound = giftDanMu.videosound;
        gift.videoanimation = giftDanMu.videoanimation;
        gift.animationVideoMd5 = giftDanMu.animationVideoMd5;
        gift.alpha_pos = giftDanMu.alpha_pos;
        gift.alphaInfo = giftDanMu.alphaInfo;

        giftQueue.offer(gift);
    }
    /**
     * Plays the queue head immediately when nothing is playing, then makes sure a one-second
     * poller exists to play each following gift once isPlayingGift clears.
     */
    private void controlAnimateGift() {
        if (!isPlayingGift) {
            showAnimateGift(giftQueue.poll());
            if (queueDisposable == null) {
                queueDisposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {

                            @Override
                            public void accept(Long aLong) throws Exception {
                                if (!isPlayingGift) {
                                    if (!giftQueue.isEmpty()) {
                                        showAnimateGift(giftQueue.poll());
                                    } else {
                                        // The poller ends itself only when the queue is empty and
                                        // the list timer is live. That happens after onAnimateEnd
                                        // restarts the list; while the list stays paused, polling
                                        // continues.
                                        if (disposable != null && !disposable.isDisposed()) {
                                            queueDisposable.dispose();
                                            queueDisposable = null;
                                        }
                                    }
                                }
                            }
                        });
            }
        }
    }

    private void showAnimateGift(Gift gift) {
        // Pausing the list keeps plain bullet comments from showing during the animation.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        isPlayingGift = true;
        mPlayerGiftView.setType(1);
        mPlayerGiftView.setAnimateGiftListener(new PlayerGiftView.AnimateGiftListener() {
            @Override
            public void onAnimateEnd() {
                isPlayingGift = false;
                // Gifts still queued are left to the poller; only an empty queue hands control
                // back to the list.
                if (giftQueue.isEmpty()) {
                    startGiftDanMu();
                }
            }
        });
        mPlayerGiftView.playGiftAnim(gift);

    }

    /**
     * The dan mu timer and the queue poller are disposed here, and then the gift view is destroyed.
     */
    public void release() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (queueDisposable != null && !queueDisposable.isDisposed()) {
            queueDisposable.dispose();
        }
        // Cleared even when it was already disposed, so a later controlAnimateGift would create a
        // fresh poller.
        queueDisposable = null;
        mPlayerGiftView.destroy();
    }

    /**
     * Only onPreExecute does work. AsyncTask runs it on the calling thread inside execute, before
     * the empty background step, so mPlayerGiftView exists once the constructor returns.
     */
    private class InitViewTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPlayerGiftView = new PlayerGiftView((Activity) context, player.getGiftAnimateView(), player.getBigGiftView());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
    }

    /**
     * Returns false before the gift view exists, so a plain entry may then be shown.
     */
    private boolean isAnimatePlaying() {
        if (mPlayerGiftView != null) {
            return mPlayerGiftView.isPlayingGiftAnim();
        }

        return false;
    }
}
