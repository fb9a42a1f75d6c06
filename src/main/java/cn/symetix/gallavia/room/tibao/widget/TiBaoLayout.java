/*
 * Draws a two-sided "ti" versus "bao" contest bar: score labels, proportional bar widths, avatar
 * rows and a host control strip. It forwards taps to the rest of the app as TiBaoEvent posts on
 * the default EventBus. The constructor path inflates the layout, binds the views, paints the
 * buttons with ShadowDrawable, wires the throttled click streams and then builds the four
 * adapters. After that, callers push state in through the public update methods and through
 * setTiTag/setBaoTag. The click handlers read back state held in the views themselves: the TB
 * objects stored as tags on ivTi/ivBao, and the dan/he texts on hostTiView/hostBaoView, which
 * generateMode turns into a mode code.
 */
package cn.symetix.gallavia.room.tibao.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.danmaku.SpacingDecoration;
import cn.symetix.gallavia.room.game.tibao.widget.ShadowDrawable;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.tibao.TiBaoEvent;
import cn.symetix.gallavia.room.tibao.adapter.TiBaoAdapter;
import cn.symetix.gallavia.room.tibao.adapter.TiBaoHighestAdapter;
import cn.symetix.gallavia.room.tibao.util.OverlayHorizontalDecoration;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.jakewharton.rxbinding2.view.RxView;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.utils.Toaster;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Custom RelativeLayout whose children come from R.layout.layout_ti_bao; every bound view and
 * adapter field is ready once any constructor returns.
 */
public class TiBaoLayout extends RelativeLayout {

    @BindView(R.id.tiHighestRView)
    RecyclerView tiHighestRView;
    @BindView(R.id.tiInnerLayout)
    FrameLayout tiInnerLayout;
    @BindView(R.id.tiOuterLayout)
    FrameLayout tiOuterLayout;
    @BindView(R.id.baoInnerLayout)
    FrameLayout baoInnerLayout;
    @BindView(R.id.baoOuterLayout)
    FrameLayout baoOuterLayout;
    @BindView(R.id.tiRView)
    RecyclerView tiRView;
    @BindView(R.id.tiScoreView)
    TextView tiScoreView;
    @BindView(R.id.ivTi)
    TextView ivTi;
    @BindView(R.id.baoScoreView)
    TextView baoScoreView;
    @BindView(R.id.ivBao)
    TextView ivBao;
    @BindView(R.id.baoRView)
    RecyclerView baoRView;
    @BindView(R.id.baoHighestRView)
    RecyclerView baoHighestRView;
    @BindView(R.id.pkLayout)
    RelativeLayout pkLayout;
    @BindView(R.id.hostTiView)
    TextView hostTiView;
    @BindView(R.id.hostBaoView)
    TextView hostBaoView;
    @BindView(R.id.hostNextView)
    TextView hostNextView;
    @BindView(R.id.hostNextJuView)
    TextView hostNextJuView;
    @BindView(R.id.hostMicControl)
    LinearLayout hostMicControl;

    /**
     * Pixel width shared out in proportion to the scores; each side's frame also gets
     * PROGRESS_MIN_WIDTH on top. It depends on the screen width, so it is computed once in
     * initView and never updated.
     */
    private int mPKWidth;

    /**
     * Two-colour fills handed to ShadowDrawable; the slots are filled in initView before the first
     * setShadowDrawable call reads them.
     */
    private int[] bgColorTi = new int[2];
    private int[] bgColorBao = new int[2];
    private int[] bgHostTiBao = new int[2];
    private int[] bgHostNext = new int[2];

    /**
     * Measured in dp, not pixels; every use converts it with DisplayUtils.dip2px, and it is the
     * floor width of each bar frame.
     */
    public static final int PROGRESS_MIN_WIDTH = 60;

    /**
     * Adapters for the plain avatar rows, filled by updateTiAvatar/updateBaoAvatar.
     */
    private TiBaoAdapter mTiAdapter;
    private TiBaoAdapter mBaoAdapter;

    /**
     * Adapters for the highest-score rows; updateTiBaoProgress and updateTiBaoInnerProgress push
     * score totals into them, so they must exist before either is called.
     */
    private TiBaoHighestAdapter mTiHighestAdapter;
    private TiBaoHighestAdapter mBaoHighestAdapter;

    /**
     * Each constructor runs the same initView, so code-created and XML-inflated instances end up
     * in the same state.
     */
    public TiBaoLayout(Context context) {
        super(context);
        initView();
    }

    public TiBaoLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TiBaoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Setup order matters: views must be bound before colours, widths and listeners touch them,
     * and the adapters are created last.
     */
    private void initView() {
        // Inflating with this as root attaches the layout's children to this view and returns
        // this, so binding the returned view fills this object's @BindView fields.
        View view = View.inflate(getContext(), R.layout.layout_ti_bao, this);
        ButterKnife.bind(view);

        bgColorTi[0] = ActivityCompat.getColor(getContext(), R.color.color_e037a5);
        bgColorTi[1] = ActivityCompat.getColor(getContext(), R.color.color_e7394b);
        bgColorBao[0] = ActivityCompat.getColor(getContext(), R.color.color_17bfe6);
        bgColorBao[1] = ActivityCompat.getColor(getContext(), R.color.color_7e82e7);
        bgHostTiBao[0] = ActivityCompat.getColor(getContext(), R.color.color_fad961);
        bgHostTiBao[1] = ActivityCompat.getColor(getContext(), R.color.color_f76b1c);
        bgHostNext[0] = ActivityCompat.getColor(getContext(), R.color.color_ffd9b2);
        bgHostNext[1] = ActivityCompat.getColor(getContext(), R.color.color_ed404a);
        // Example: a 1080px screen at density 3 gives 1080 - 252 (84dp) - 2 * 180 (60dp) = 468px
        // to share between the two sides.
        mPKWidth = DisplayUtils.getScreenWidthPix(getContext()) - DisplayUtils.dip2px(getContext(), 84) - DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH) * 2;

        ShadowDrawable.setShadowDrawable(ivTi, 2, bgColorTi, ActivityCompat.getColor(getContext(), R.color.color_aae7394b),
                DisplayUtils.dip2px(getContext(), 6),
                Color.WHITE,
                DisplayUtils.dip2px(getContext(), 2));
        ShadowDrawable.setShadowDrawable(ivBao, 2, bgColorBao, ActivityCompat.getColor(getContext(), R.color.color_aa7e82e7),
                DisplayUtils.dip2px(getContext(), 6),
                Color.WHITE,
                DisplayUtils.dip2px(getContext(), 2));

        // With both scores at zero, the inner frames start as an even split of mPKWidth.
        updateLayoutWidthBasic(tiInnerLayout, baoInnerLayout, 0, 0);
        updateLayoutBackground();

        // The host mode buttons share the bgHostTiBao fill; the next buttons below use bgHostNext
        // and a 6dp value in the fourth argument instead of 0.
        ShadowDrawable.setShadowDrawable(hostTiView, 2, bgHostTiBao, 0, ActivityCompat.getColor(getContext(), android.R.color.transparent),
                DisplayUtils.dip2px(getContext(), 2), Color.WHITE, DisplayUtils.dip2px(getContext(), 1), 1);

        ShadowDrawable.setShadowDrawable(hostBaoView, 2, bgHostTiBao, 0, ActivityCompat.getColor(getContext(), android.R.color.transparent),
                DisplayUtils.dip2px(getContext(), 2), Color.WHITE, DisplayUtils.dip2px(getContext(), 1), 1);

        ShadowDrawable.setShadowDrawable(hostNextView, 1, bgHostNext, DisplayUtils.dip2px(getContext(), 6), ActivityCompat.getColor(getContext(), android.R.color.transparent),
                DisplayUtils.dip2px(getContext(), 2), Color.WHITE, DisplayUtils.dip2px(getContext(), 1), 1);

        ShadowDrawable.setShadowDrawable(hostNextJuView, 1, bgHostNext, DisplayUtils.dip2px(getContext(), 6), ActivityCompat.getColor(getContext(), android.R.color.transparent),
                DisplayUtils.dip2px(getContext(), 2), Color.WHITE, DisplayUtils.dip2px(getContext(), 1), 1);

        setListeners();
        initAdapter();
    }

    /**
     * Every click stream keeps only the first tap in each 1000ms window, so quick double taps post
     * a single event. The observers ignore subscription, error and completion.
     */
    private void setListeners() {
        RxView.clicks(hostTiView).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                // Shows the tip, then flips hostTiView between the dan and he texts; generateMode
                // reads that text later, so the text itself is the state.
                Toaster.showShortToast(R.string.change_ti_bao_mode_tip);
                changeTiMode();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });

        RxView.clicks(hostBaoView).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                Toaster.showShortToast(R.string.change_ti_bao_mode_tip);
                // Same toggle as the ti side, applied to hostBaoView.
                changeBaoMode();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        RxView.clicks(hostNextView).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // Posts event code 0 with the mode code built from the two host texts, e.g. dan
                // and he give "DH".
                EventBus.getDefault().post(new TiBaoEvent(0, generateMode()));
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        RxView.clicks(ivTi).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // The lock check applies only while ivTi shows the R.string.ti text
                // (updateTiBtn(true)). A tag holding exactly one user then lets only that user
                // through, and anyone else gets the wait toast. With the h_ti text, a null tag, or
                // zero or several users, the tap goes straight to the bao-side check.
                if (getResources().getString(R.string.ti).equals(ivTi.getText().toString())) {
                    LiveGame.DataTb.TB ti = (LiveGame.DataTb.TB) ivTi.getTag();
                    if (ti != null && ti.users != null && ti.users.size() == 1) {
                        // Compares the single user's mUid with the uid of Session's current
                        // account.
                        if (ti.users.get(0).mUid.equals(Session.getCurrentAccount().uid)) {
                            clickTiNeedCheckBao();
                        } else {
                            Toaster.showShortToast(R.string.wait_current_user_gift_end);
                        }
                    } else {
                        clickTiNeedCheckBao();
                    }
                } else {
                    clickTiNeedCheckBao();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        RxView.clicks(ivBao).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // Mirror of the ivTi handler: it keys on the R.string.bao text and the TB tag on
                // ivBao, then defers to clickBaoNeedCheckTi.
                if (getResources().getString(R.string.bao).equals(ivBao.getText().toString())) {
                    LiveGame.DataTb.TB bao = (LiveGame.DataTb.TB) ivBao.getTag();
                    if (bao != null && bao.users != null && bao.users.size() == 1) {
                        if (bao.users.get(0).mUid.equals(Session.getCurrentAccount().uid)) {
                            clickBaoNeedCheckTi();
                        } else {
                            Toaster.showShortToast(R.string.wait_current_user_gift_end);
                        }
                    } else {
                        clickBaoNeedCheckTi();
                    }
                } else {
                    clickBaoNeedCheckTi();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        RxView.clicks(hostNextJuView).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // Posts event code 8 with no mode code; this is the button showHostMicNextRoundUI
                // leaves visible.
                EventBus.getDefault().post(new TiBaoEvent(8));
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * A bao tap goes through only when the ti side is empty. If the ti tag is null, nothing
     * happens at all: no toast and no event. If ti has one or more users, the wait toast is shown.
     * Otherwise event code 2 is posted.
     */
    private void clickBaoNeedCheckTi() {
        LiveGame.DataTb.TB ti = (LiveGame.DataTb.TB) ivTi.getTag();
        if (ti != null) {
            if (ti.users != null && ti.users.size() >= 1) {
                Toaster.showShortToast(R.string.wait_current_user_gift_end);
            } else {
                EventBus.getDefault().post(new TiBaoEvent(2));
            }
        }
    }

    /**
     * Mirror of clickBaoNeedCheckTi: a null bao tag does nothing, any bao user gives the wait
     * toast, and an empty bao side posts event code 1.
     */
    private void clickTiNeedCheckBao() {
        LiveGame.DataTb.TB bao = (LiveGame.DataTb.TB) ivBao.getTag();
        if (bao != null) {
            if (bao.users != null && bao.users.size() >= 1) {
                Toaster.showShortToast(R.string.wait_current_user_gift_end);
            } else {
                EventBus.getDefault().post(new TiBaoEvent(1));
            }
        }
    }

    // 基础设置宽度
    private void updateLayoutWidthBasic(FrameLayout tiLayout, FrameLayout baoLayout, int tiScore, int baoScore) {
        // 两者都为0 平均分
        if (tiScore == 0 && baoScore == 0) {
            // The casts require both frames to carry RelativeLayout.LayoutParams, or they throw
            // ClassCastException. A negative score matches none of the branches and leaves both
            // widths unchanged.
            RelativeLayout.LayoutParams tiOuterParams = (LayoutParams) tiLayout.getLayoutParams();
            tiOuterParams.width = mPKWidth / 2 + DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH);
            // Halving an odd width drops a pixel on the ti side, and bao takes the remainder so
            // nothing is lost: 469 becomes 234 and 235, each plus the 60dp minimum.
            int tiOutWidth = mPKWidth / 2;
            tiLayout.setLayoutParams(tiOuterParams);

            RelativeLayout.LayoutParams baoOuterParams = (LayoutParams) baoLayout.getLayoutParams();
            baoOuterParams.width = mPKWidth - tiOutWidth + DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH);
            baoLayout.setLayoutParams(baoOuterParams);
        } else if (tiScore == 0 && baoScore > 0) {
            // ti为0赋值最小值，bao占满
            RelativeLayout.LayoutParams tiOuterParams = (LayoutParams) tiLayout.getLayoutParams();
            // The zero side shrinks to just the minimum width, while the other side takes all of
            // mPKWidth plus its own minimum.
            tiOuterParams.width = DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH);
            tiLayout.setLayoutParams(tiOuterParams);

            RelativeLayout.LayoutParams baoOuterParams = (LayoutParams) baoLayout.getLayoutParams();
            baoOuterParams.width = mPKWidth + DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH);
            baoLayout.setLayoutParams(baoOuterParams);
        } else if (tiScore > 0 && baoScore == 0) {
            // bao为0赋值最小值，ti占满
            RelativeLayout.LayoutParams baoOuterParams = (LayoutParams) baoLayout.getLayoutParams();
            baoOuterParams.width = DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH);
            baoLayout.setLayoutParams(baoOuterParams);

            RelativeLayout.LayoutParams tiOuterParams = (LayoutParams) tiLayout.getLayoutParams();
            tiOuterParams.width = mPKWidth + DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH);
            tiLayout.setLayoutParams(tiOuterParams);
        } else if (tiScore > 0 && baoScore > 0) {
            // Example with mPKWidth 468 and 60dp = 180px: ti 30 and bao 10 give ratio 0.75, so ti
            // gets 351 + 180 = 531 and bao gets 117 + 180 = 297. Bao is computed as the remainder,
            // so the two shares always add up to mPKWidth.
            double ratio = (double) tiScore / (tiScore + baoScore);
            int tiOutWidth = (int) (mPKWidth * ratio);
            int baoOutWidth = mPKWidth - tiOutWidth;
            tiOutWidth += DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH);
            baoOutWidth += DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH);
            RelativeLayout.LayoutParams baoOuterParams = (LayoutParams) baoLayout.getLayoutParams();
            baoOuterParams.width = baoOutWidth;
            baoLayout.setLayoutParams(baoOuterParams);

            RelativeLayout.LayoutParams tiOuterParams = (LayoutParams) tiLayout.getLayoutParams();
            tiOuterParams.width = tiOutWidth;
            tiLayout.setLayoutParams(tiOuterParams);
        }
    }

    /**
     * Gives all four frames their plain shadow background as the starting look; later updates swap
     * outer frames to transparent or inner frames to the circle variant.
     */
    private void updateLayoutBackground() {
        tiOuterLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
        baoOuterLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
        tiInnerLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
        baoInnerLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
    }

    /**
     * True shows the R.string.ti text at 16dp and false shows h_ti at 14dp. The ivTi click handler
     * compares against this text, so it also decides whether the single-user lock check applies.
     */
    public void updateTiBtn(boolean dTi) {
            if (dTi) {
                ivTi.setText(getResources().getString(R.string.ti));
                ivTi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            } else {
                ivTi.setText(getResources().getString(R.string.h_ti));
                ivTi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
    }

    /**
     * Same as updateTiBtn for ivBao; the ivBao click handler compares against the R.string.bao
     * text set here.
     */
    public void updateBaoBtn(boolean dBao) {
            if (dBao) {
                ivBao.setText(getResources().getString(R.string.bao));
                ivBao.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            } else {
                ivBao.setText(getResources().getString(R.string.h_bao));
                ivBao.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
    }

    /**
     * 根据逻辑设置宽度和背景
     *
     * @param tiScore
     * @param baoScore
     * @param tiHighestScore
     * @param baoHighestScore
     */
    public void updateTiBaoProgress(int tiScore, int baoScore, int tiHighestScore, int baoHighestScore) {
        // Each label shows that side's current score, or its highest score when the current score
        // is zero. Example: ti 0, bao 7, highest 12 and 9 displays 12 and 7.
        if (tiScore == 0 && baoScore == 0) {
            // 两者都为0 展示历史最大值
            updateScore(tiHighestScore, baoHighestScore);
        } else if (tiScore == 0 && baoScore > 0) {
            // ti为0 展示ti历史最大值和bao当前值
            updateScore(tiHighestScore, baoScore);
        } else if (tiScore > 0 && baoScore == 0) {
            // bao为0 展示ti当前值和bao历史最大值
            updateScore(tiScore, baoHighestScore);
        } else if (tiScore > 0 && baoScore > 0) {
            // 两者都有数值 展示当前值
            updateScore(tiScore, baoScore);
        }

        // 设置头像展示
        if (tiScore <= tiHighestScore) {
            // The highest adapters get the larger of current and highest, e.g. ti 15 with highest
            // 12 passes 15.
            mTiHighestAdapter.setScoreTotal(tiHighestScore);
        } else {
            mTiHighestAdapter.setScoreTotal(tiScore);
        }
        if (baoScore <= baoHighestScore) {
            mBaoHighestAdapter.setScoreTotal(baoHighestScore);
        } else {
            mBaoHighestAdapter.setScoreTotal(baoScore);
        }

        // 两者都为0 按历史最大值设置宽度
        if (tiScore == 0 && baoScore == 0) {
            // With both sides at zero, only the inner frames are resized, using the highest
            // scores; the outer frames keep their previous widths and backgrounds.
            updateLayoutWidthBasic(tiInnerLayout, baoInnerLayout, tiHighestScore, baoHighestScore);
            tiInnerLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
            baoInnerLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
        } else if (tiScore == 0 && baoScore > 0) {
            // When a side's current score is at or below its highest, the outer frame stands for
            // the highest score and the inner frame is nested inside it in proportion. Example:
            // bao 5 with highest 20 takes this path.
            boolean baoHighestRepresent = (baoScore <= baoHighestScore);
            if (baoHighestRepresent) {
                // The split here is ti-inner against bao-outer by highest scores. A tiHighestScore
                // of 0 gives bao the full width and leaves ti at the minimum.
                updateLayoutWidthBasic(tiInnerLayout, baoOuterLayout, tiHighestScore, baoHighestScore);
                tiInnerLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
                // The ti outer frame is cleared because its width is not updated in this branch.
                tiOuterLayout.setBackgroundResource(android.R.color.transparent);
                // Must come after the updateLayoutWidthBasic call, since childInParent reads the
                // outer width set there. baoScore is above 0 and at most baoHighestScore, so the
                // ratio lies between 0 and 1 and the division never meets zero.
                childInParent(baoInnerLayout, baoOuterLayout, baoScore, baoHighestScore, false);
                baoOuterLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
            } else {
                // The current bao score beats its highest, so the inner frames are split directly
                // by the ti highest score and the current bao score, and the outer frames are left
                // alone.
                updateLayoutWidthBasic(tiInnerLayout, baoInnerLayout, tiHighestScore, baoScore);
                tiInnerLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
                baoInnerLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
            }
        } else if (tiScore > 0 && baoScore == 0) {
            boolean tiHighestRepresent = (tiScore <= tiHighestScore);
            if (tiHighestRepresent) {
                // Mirror of the bao case: ti-outer is sized by the highest score and holds the
                // nested ti inner frame, while the bao outer frame is cleared.
                updateLayoutWidthBasic(tiOuterLayout, baoInnerLayout, tiHighestScore, baoHighestScore);
                baoInnerLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
                baoOuterLayout.setBackgroundResource(android.R.color.transparent);
                childInParent(tiInnerLayout, tiOuterLayout, tiScore, tiHighestScore, true);
                tiOuterLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
            } else {
                // The current ti score beats its highest, so the inner frames are split directly
                // by the current ti score and the bao highest score.
                updateLayoutWidthBasic(tiInnerLayout, baoInnerLayout, tiScore, baoHighestScore);
                tiInnerLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
                baoInnerLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
            }
        } else if (tiScore > 0 && baoScore > 0) {
            // With both sides scoring, there are four layouts, chosen by whether each side's
            // current score is still within its highest.
            boolean tiHighestRepresent = (tiScore <= tiHighestScore);
            boolean baoHighestRepresent = (baoScore <= baoHighestScore);
            if (tiHighestRepresent) {
                if (baoHighestRepresent) {
                    // Both sides are within their highest: the outer frames are split by the
                    // highest scores and each inner frame is nested at score/highest of its outer
                    // width.
                    updateLayoutWidthBasic(tiOuterLayout, baoOuterLayout, tiHighestScore, baoHighestScore);
                    childInParent(tiInnerLayout, tiOuterLayout, tiScore, tiHighestScore, true);
                    tiOuterLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
                    childInParent(baoInnerLayout, baoOuterLayout, baoScore, baoHighestScore, false);
                    baoOuterLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
                } else {
                    // Only ti is within its highest: ti-outer (by the highest score) is paired
                    // with bao-inner (by the current score), and the unused bao outer frame is
                    // cleared.
                    updateLayoutWidthBasic(tiOuterLayout, baoInnerLayout, tiHighestScore, baoScore);
                    childInParent(tiInnerLayout, tiOuterLayout, tiScore, tiHighestScore, true);
                    tiOuterLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
                    baoInnerLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
                    baoOuterLayout.setBackgroundResource(android.R.color.transparent);
                }
            } else {
                if (baoHighestRepresent) {
                    // Only bao is within its highest: ti-inner (by the current score) is paired
                    // with bao-outer (by the highest score), and the unused ti outer frame is
                    // cleared.
                    updateLayoutWidthBasic(tiInnerLayout, baoOuterLayout, tiScore, baoHighestScore);
                    childInParent(baoInnerLayout, baoOuterLayout, baoScore, baoHighestScore, false);
                    baoOuterLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
                    tiInnerLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
                    tiOuterLayout.setBackgroundResource(android.R.color.transparent);
                } else {
                    // Both sides beat their highest: a plain split of the inner frames by the
                    // current scores, as in updateTiBaoInnerProgress.
                    updateLayoutWidthBasic(tiInnerLayout, baoInnerLayout, tiScore, baoScore);
                    tiInnerLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
                    baoInnerLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
                }
            }
        }
    }

    /**
     * Sizes the inner frame as a fraction of its outer frame. It removes the 60dp floor from the
     * outer width, scales by score/highest, and adds the floor back. Example: outer 531px with
     * 180px floor leaves 351; score 10 of 30 gives 117; inner width is 297. It reads the width
     * from the params just set by updateLayoutWidthBasic, not from a finished layout pass, so it
     * must run after that call. A highest score of 0 would divide by zero, and the ratio would be
     * NaN or infinite.
     */
    private void childInParent(FrameLayout tiBaoLayout, FrameLayout tiBaoHighestLayout, int tiBaoScore, int tiBaoHighestScore, boolean ti) {
        LayoutParams tiBaoHighestParams = (LayoutParams) tiBaoHighestLayout.getLayoutParams();
        LayoutParams tiBaoParams = (LayoutParams) tiBaoLayout.getLayoutParams();
        int tiBaoHighestWidth = tiBaoHighestParams.width - DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH);
        double ratio = (double) tiBaoScore / tiBaoHighestScore;
        int tiOutWidth = (int) (tiBaoHighestWidth * ratio);
        tiBaoParams.width = DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH) + tiOutWidth;
        tiBaoLayout.setLayoutParams(tiBaoParams);
        if (ti) {
            // The nested inner frame uses the circle variant of its side's shadow, unlike the
            // plain shadow used elsewhere.
            tiBaoLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow_circle);
        } else {
            tiBaoLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow_circle);
        }
    }

    /**
     * 根据必要逻辑设置PK数值 宽度和背景色
     *
     * @param tiScore
     * @param baoScore
     */
    public void updateTiBaoInnerProgress(int tiScore, int baoScore) {
        // 设置分数
        updateScore(tiScore, baoScore);

        // Unlike updateTiBaoProgress, this path ignores the highest scores: labels, adapter totals
        // and inner widths all come from the current scores, and the outer frames are untouched.
        mTiHighestAdapter.setScoreTotal(tiScore);
        mBaoHighestAdapter.setScoreTotal(baoScore);

        // 更新宽度
        updateLayoutWidthBasic(tiInnerLayout, baoInnerLayout, tiScore, baoScore);

        // 更新背景
        tiInnerLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
        // Resets the inner backgrounds in case updateTiBaoProgress had switched them to the circle
        // variant.
        baoInnerLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
    }

    /**
     * Scores below 10000, including negatives, are shown as plain integers. Larger scores pass
     * score / 10000 as a float to the R.string.ti_bao_str format, e.g. 25000 passes 2.5.
     */
    public void updateScore(int tiScore, int baoScore) {
        String tiScoreStr;
        if (tiScore < 10000) {
            tiScoreStr = String.valueOf(tiScore);
        } else {
            tiScoreStr = getResources().getString(R.string.ti_bao_str, tiScore / 10000f);
        }
        tiScoreView.setText(tiScoreStr);

        String baoScoreStr;
        if (baoScore < 10000) {
            baoScoreStr = String.valueOf(baoScore);
        } else {
            baoScoreStr = getResources().getString(R.string.ti_bao_str, baoScore / 10000f);
        }
        baoScoreView.setText(baoScoreStr);
    }

    /**
     * Shows or hides only the host control strip; the rest of this layout keeps its visibility.
     */
    public void setHostControlVisible(boolean isHostMic) {
        if (isHostMic) {
            hostMicControl.setVisibility(VISIBLE);
        } else {
            hostMicControl.setVisibility(GONE);
        }
    }

    /**
     * Reads a two-letter mode code: the first letter drives the ti button and the second the bao
     * button, with D giving the true style and H the false style. A null, empty or unlisted code
     * leaves both buttons as they were.
     */
    public void updateTiBaoMode(String mode) {
        if (!TextUtils.isEmpty(mode)) {
            switch (mode) {
                case "DD":
                    updateTiBtn(true);
                    updateBaoBtn(true);
                    break;
                case "DH":
                    updateTiBtn(true);
                    updateBaoBtn(false);
                    break;
                case "HD":
                    updateTiBtn(false);
                    updateBaoBtn(true);
                    break;
                case "HH":
                    updateTiBtn(false);
                    updateBaoBtn(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Puts the same mode codes on the host buttons as dan/he texts, which changeTiMode,
     * changeBaoMode and generateMode then read. Any non-empty code, even an unlisted one, still
     * resets hostNextView to the next_round text; an empty or null code changes nothing.
     */
    public void updateHost(String mode) {
        if (!TextUtils.isEmpty(mode)) {
            switch (mode) {
                case "DD":
                    hostTiView.setText(getResources().getString(R.string.dan));
                    hostBaoView.setText(getResources().getString(R.string.dan));
                    break;
                case "DH":
                    hostTiView.setText(getResources().getString(R.string.dan));
                    hostBaoView.setText(getResources().getString(R.string.he));
                    break;
                case "HD":
                    hostTiView.setText(getResources().getString(R.string.he));
                    hostBaoView.setText(getResources().getString(R.string.dan));
                    break;
                case "HH":
                    hostTiView.setText(getResources().getString(R.string.he));
                    hostBaoView.setText(getResources().getString(R.string.he));
                    break;
                default:
                    break;
            }
            hostNextView.setText(getResources().getString(R.string.next_round));
        }
    }

    /**
     * Toggles between dan and he; any other text on hostTiView is left as it is.
     */
    private void changeTiMode() {
        if (getResources().getString(R.string.dan).equals(hostTiView.getText().toString())) {
            hostTiView.setText(getResources().getString(R.string.he));
        } else if (getResources().getString(R.string.he).equals(hostTiView.getText().toString())) {
            hostTiView.setText(getResources().getString(R.string.dan));
        }
    }

    /**
     * Same toggle for hostBaoView.
     */
    private void changeBaoMode() {
        if (getResources().getString(R.string.dan).equals(hostBaoView.getText().toString())) {
            hostBaoView.setText(getResources().getString(R.string.he));
        } else if (getResources().getString(R.string.he).equals(hostBaoView.getText().toString())) {
            hostBaoView.setText(getResources().getString(R.string.dan));
        }
    }

    /**
     * Reverses updateHost by mapping dan to D and he to H, ti letter first. A host text matching
     * neither adds no letter, so the result can have fewer than two letters, or be empty.
     */
    private String generateMode() {
        StringBuilder sb = new StringBuilder();
        if (getResources().getString(R.string.dan).equals(hostTiView.getText().toString())) {
            sb.append("D");
        } else if (getResources().getString(R.string.he).equals(hostTiView.getText().toString())) {
            sb.append("H");
        }
        if (getResources().getString(R.string.dan).equals(hostBaoView.getText().toString())) {
            sb.append("D");
        } else if (getResources().getString(R.string.he).equals(hostBaoView.getText().toString())) {
            sb.append("H");
        }
        return sb.toString();
    }

    /**
     * The adapters are wired to their RecyclerViews here. The bao rows and the ti highest row use
     * reverse layout, while the ti row and the bao highest row do not.
     */
    private void initAdapter() {
        mTiAdapter = new TiBaoAdapter(getContext(), R.layout.item_ti_bao);
        mBaoAdapter = new TiBaoAdapter(getContext(), R.layout.item_ti_bao);
        mTiHighestAdapter = new TiBaoHighestAdapter(getContext(), R.layout.item_ti_bao_highest, true);
        mBaoHighestAdapter = new TiBaoHighestAdapter(getContext(), R.layout.item_ti_bao_highest, false);
        tiRView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The plain avatar rows get a negative 12dp value; the two rows pass different second
        // arguments, 2 here and 1 for bao.
        tiRView.addItemDecoration(new OverlayHorizontalDecoration(-DisplayUtils.dip2px(getContext(), 12), 2));
        tiRView.setAdapter(mTiAdapter);

        baoRView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        baoRView.addItemDecoration(new OverlayHorizontalDecoration(-DisplayUtils.dip2px(getContext(), 12), 1));
        baoRView.setAdapter(mBaoAdapter);

        tiHighestRView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        // Both highest rows use a 4dp SpacingDecoration with the same settings; only the layout
        // direction differs.
        tiHighestRView.addItemDecoration(new SpacingDecoration(DisplayUtils.dip2px(getContext(), 4), DisplayUtils.dip2px(getContext(), 0), false));
        tiHighestRView.setAdapter(mTiHighestAdapter);

        baoHighestRView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        baoHighestRView.addItemDecoration(new SpacingDecoration(DisplayUtils.dip2px(getContext(), 4), DisplayUtils.dip2px(getContext(), 0), false));
        baoHighestRView.setAdapter(mBaoHighestAdapter);

        // Avatar taps in the highest rows post code 3 for ti and code 4 for bao, each carrying the
        // tapped user and score.
        mTiHighestAdapter.setOnUserClickListener(new TiBaoHighestAdapter.OnUserClickListener() {
            @Override
            public void onClick(User user, int score) {
                EventBus.getDefault().post(new TiBaoEvent(3, user, score));
            }
        });
        mBaoHighestAdapter.setOnUserClickListener(new TiBaoHighestAdapter.OnUserClickListener() {
            @Override
            public void onClick(User user, int score) {
                EventBus.getDefault().post(new TiBaoEvent(4, user, score));
            }
        });
    }

    /**
     * A null list empties the row; otherwise the adapter's list is cleared and refilled with the
     * given users, and a full refresh is requested.
     */
    public void updateTiHighestAvatar(List<User> tiList) {
        if (tiList == null) {
            mTiHighestAdapter.getDataList().clear();
            mTiHighestAdapter.notifyDataSetChanged();
        } else {
            mTiHighestAdapter.getDataList().clear();
            mTiHighestAdapter.getDataList().addAll(tiList);
            mTiHighestAdapter.notifyDataSetChanged();
        }
    }

    public void updateBaoHighestAvatar(List<User> baoList) {
        if (baoList == null) {
            mBaoHighestAdapter.getDataList().clear();
            mBaoHighestAdapter.notifyDataSetChanged();
        } else {
            mBaoHighestAdapter.getDataList().clear();
            mBaoHighestAdapter.getDataList().addAll(baoList);
            mBaoHighestAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The caller's list is reversed in place before it is copied, so the caller sees its own list
     * in the opposite order afterwards.
     */
    public void updateTiAvatar(List<User> tiList) {
        if (tiList == null) {
            mTiAdapter.getDataList().clear();
            mTiAdapter.notifyDataSetChanged();
        } else {
            Collections.reverse(tiList);

            mTiAdapter.getDataList().clear();
            mTiAdapter.getDataList().addAll(tiList);
            mTiAdapter.notifyDataSetChanged();
        }
    }

    public void updateBaoAvatar(List<User> baoList) {
        if (baoList == null) {
            mBaoAdapter.getDataList().clear();
            mBaoAdapter.notifyDataSetChanged();
        } else {
            // Reverses the caller's list in place, as updateTiAvatar does; the size check only
            // skips reversing an empty list, which would change nothing anyway.
            if (baoList.size() > 0) {
                Collections.reverse(baoList);
            }
            mBaoAdapter.getDataList().clear();
            mBaoAdapter.getDataList().addAll(baoList);
            mBaoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the whole layout, host controls included.
     */
    public void hideHostMicUI() {
        setVisibility(GONE);
    }

    /**
     * Puts the layout into its between-rounds state: only hostNextJuView stays visible. INVISIBLE
     * keeps the space of the hidden views, so the layout does not change size.
     */
    public void showHostMicNextRoundUI() {
        setVisibility(VISIBLE);
        hostNextJuView.setText(getResources().getString(R.string.next_ju));
        pkLayout.setVisibility(INVISIBLE);
        tiHighestRView.setVisibility(INVISIBLE);
        baoHighestRView.setVisibility(INVISIBLE);
        hostMicControl.setVisibility(INVISIBLE);
        hostNextJuView.setVisibility(VISIBLE);
    }

    /**
     * Hides the layout only when it is in the between-rounds state set by showHostMicNextRoundUI,
     * judged by whether hostNextJuView is visible.
     */
    public void hideHostMicWhenRoundFinish() {
        if (hostNextJuView.getVisibility() == VISIBLE) {
            setVisibility(GONE);
        }
    }

    /**
     * True while hostNextJuView is visible, which is the case after showHostMicNextRoundUI.
     */
    public boolean isOneRoundFinished() {
        return hostNextJuView.getVisibility() == VISIBLE;
    }

    /**
     * The ivTi and ivBao click handlers read this tag back; until it is set, or when set to null,
     * taps on ivBao post nothing.
     */
    public void setTiTag(LiveGame.DataTb.TB ti) {
        ivTi.setTag(ti);
    }

    /**
     * The ivTi path reads this tag back through clickTiNeedCheckBao; a null tag makes those taps
     * do nothing.
     */
    public void setBaoTag(LiveGame.DataTb.TB bao) {
        ivBao.setTag(bao);
    }
}
