package tv.danmaku.ijk.media;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.climax.view.ClimaxSeekBar;
import cn.symetix.gallavia.danmaku.AutoPlayRecyclerView;
import cn.symetix.gallavia.danmaku.GiftDanMuHandler;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import cn.symetix.gallavia.widget.GiftSlotAnimView;

import com.garretra.kshare.object.ClimaxSegment;
import com.garretra.kshare.utils.Toaster;

/**
 * The work page's player: LttPlayer with the danmaku list and its switch, gift danmaku, the big
 * gift layer handed in by the page, and the climax marks on the seek bar.
 */
public class LttPlayer2 extends LttPlayer implements ILttPlayer {
    private final Activity activity;
    private final ViewGroup bigGiftView;
    private final AutoPlayRecyclerView danMuRecyclerView;
    private final ImageView danMuSwitchView;
    private final GiftSlotAnimView giftDanMuView;
    private final FrameLayout giftAnimateView;
    private final GiftDanMuHandler giftDanMuHandler;

    private boolean initDanMu;
    private boolean danMuStatus = true;
    private boolean isCommentMe;
    private boolean isOuterAnim;

    public LttPlayer2(Activity activity, ViewGroup bigGiftView) {
        super(activity);
        this.activity = activity;
        this.bigGiftView = bigGiftView;
        danMuRecyclerView = (AutoPlayRecyclerView) findViewById(R.id.danMuRecyclerView);
        if (danMuRecyclerView != null) danMuRecyclerView.setVisibility(View.GONE);
        danMuSwitchView = (ImageView) findViewById(R.id.dan_mu_switch);
        giftDanMuView = (GiftSlotAnimView) activity.findViewById(R.id.giftDanMuView);
        giftAnimateView = (FrameLayout) findViewById(R.id.giftAnimateView);
        giftDanMuHandler = new GiftDanMuHandler(activity, this);
    }

    public void setCommentMe(boolean isCommentMe) {
        this.isCommentMe = isCommentMe;
    }

    public boolean isCommentMe() {
        return isCommentMe;
    }

    /** While an outer animation runs the page keeps the danmaku still. */
    public void setOuterAnim(boolean outerAnim) {
        this.isOuterAnim = outerAnim;
    }

    public boolean isOuterAnim() {
        return isOuterAnim;
    }

    /** True while the work plays, so the page may run the danmaku. */
    public boolean getNextInterStatus() {
        return isPlaying();
    }

    @Override
    public boolean isPaused() {
        return !isPlaying();
    }

    @Override
    public ViewGroup getBigGiftView() {
        return bigGiftView;
    }

    @Override
    public FrameLayout getGiftAnimateView() {
        return giftAnimateView;
    }

    @Override
    public View getGiftDanMuView() {
        return giftDanMuView;
    }

    public AutoPlayRecyclerView getDanMuRecyclerView() {
        return danMuRecyclerView;
    }

    public GiftDanMuHandler getGiftDanMuHandler() {
        return giftDanMuHandler;
    }

    public void initDanMu() {
        initDanMu = true;
    }

    public boolean isInitDanMu() {
        return initDanMu;
    }

    public boolean danMuStatus() {
        return danMuStatus;
    }

    /**
     * With danmaku on the work (danMuNum > 0) the switch shows the saved choice and toggles it;
     * without, it stays off and says the owner closed them.
     */
    public void danMuSwitch(int danMuNum) {
        if (danMuSwitchView == null || danMuRecyclerView == null) return;
        if (danMuNum > 0) {
            danMuStatus = ISp.BaseSp.getSp(getContext(), TempSp.class).isDanmuOpen();
            showDanMu(danMuStatus);
            danMuSwitchView.setOnClickListener(v -> {
                show(5000);
                danMuStatus = !danMuStatus;
                showDanMu(danMuStatus);
                if (danMuStatus) {
                    if (getNextInterStatus()) {
                        danMuRecyclerView.startNoDelay();
                        giftDanMuHandler.startGiftDanMu();
                    }
                } else {
                    danMuRecyclerView.stop();
                    giftDanMuHandler.stopGiftDanMu();
                }
                ISp.BaseSp.getSp(getContext(), TempSp.class).saveDanmuState(danMuStatus);
            });
        } else {
            danMuStatus = false;
            showDanMu(false);
            danMuSwitchView.setOnClickListener(v -> {
                show(5000);
                Toaster.showShort(activity, getResources().getString(R.string.owner_close_dan_mu));
            });
        }
    }

    private void showDanMu(boolean open) {
        danMuRecyclerView.setVisibility(open ? VISIBLE : GONE);
        danMuSwitchView.setImageResource(open ? R.drawable.dan_mu_open : R.drawable.dan_mu_close);
    }

    /** Marks the climax on the seek bar; a null segment clears it. */
    public void setClimaxInfo(ClimaxSegment segment, long start, long end) {
        View bar = findViewById(R.id.app_video_seekBar);
        if (bar instanceof ClimaxSeekBar) ((ClimaxSeekBar) bar).setClimaxInfo(segment, start, end);
    }

    /** Shows the controls, so the climax marks can be seen. */
    public void forceShowCtrlForClimax() {
        show(3000);
    }
}
