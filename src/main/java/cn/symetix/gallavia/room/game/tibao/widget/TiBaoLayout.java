/*
 * Draws a two-sided score bar for a ti side and a bao side, with avatar lists and host controls,
 * and turns taps into TiBaoEvent posts on the default EventBus. Callers push data in through the
 * public update methods: scores resize nested inner and outer FrameLayouts in proportion, mode
 * strings set the button and host labels, and user lists refill four RecyclerView adapters. State
 * lives in the views themselves. The DataTb.TB tags on the two buttons decide whether a tap goes
 * through, the host labels are read back to build the mode string, and the visibility of the
 * next-ju button marks a finished round. initView runs from every constructor and must come first,
 * since the other methods rely on the bound views, the adapters and mPKWidth it sets up.
 */
package cn.symetix.gallavia.room.game.tibao.widget;

import android.content.Context;
import android.graphics.Color;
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
import cn.symetix.gallavia.room.tibao.TiBaoEvent;
import cn.symetix.gallavia.room.tibao.adapter.TiBaoAdapter;
import cn.symetix.gallavia.room.tibao.adapter.TiBaoHighestAdapter;
import cn.symetix.gallavia.room.tibao.util.OverlayHorizontalDecoration;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.jakewharton.rxbinding2.view.RxView;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.LiveGame.DataTb;
import com.garretra.kshare.utils.Toaster;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class TiBaoLayout extends RelativeLayout {
  @BindView(R.id.rv_ti) RecyclerView tiRView;
  @BindView(R.id.rv_bao) RecyclerView baoRView;
  @BindView(R.id.rv_ti_highest) RecyclerView tiHighestRView;
  @BindView(R.id.rv_bao_highest) RecyclerView baoHighestRView;
  @BindView(R.id.tv_ti_score) TextView tiScoreView;
  @BindView(R.id.tv_bao_score) TextView baoScoreView;
  @BindView(R.id.tv_host_ti) TextView hostTiView;
  @BindView(R.id.tv_host_bao) TextView hostBaoView;
  @BindView(R.id.tv_host_next) TextView hostNextView;
  @BindView(R.id.tv_host_next_ju) TextView hostNextJuView;
  /**
   * The ti and bao action buttons. Their text tells single mode (R.string.ti / R.string.bao) from
   * chorus mode (h_ti / h_bao), and their tags hold the DataTb.TB that the click gates read.
   */
  @BindView(R.id.iv_ti) TextView ivTi;
  @BindView(R.id.iv_bao) TextView ivBao;
  /**
   * Hidden by showHostMicNextRoundUI and shown again by showRoundUI on the next progress update.
   */
  @BindView(R.id.rl_pk) RelativeLayout pkLayout;
  @BindView(R.id.ll_host_mic_control) LinearLayout hostMicControl;
  /**
   * Each side has an outer and an inner layout. While a side's score is above 0 and within its
   * total, the outer one takes that side's share of the bar and the inner one is drawn as a
   * fraction of it. Otherwise only the inner one is sized.
   */
  @BindView(R.id.fl_layout_left) FrameLayout tiOuterLayout;
  @BindView(R.id.fl_layout_right) FrameLayout baoOuterLayout;
  @BindView(R.id.fl_child_ori_left) FrameLayout tiInnerLayout;
  @BindView(R.id.fl_child_ori_right) FrameLayout baoInnerLayout;

  /**
   * Plain avatar lists for each side, and the two ranking lists whose taps post events.
   */
  private TiBaoAdapter mTiAdapter;
  private TiBaoAdapter mBaoAdapter;
  private TiBaoHighestAdapter mTiHighestAdapter;
  private TiBaoHighestAdapter mBaoHighestAdapter;

  /**
   * Width in dp that every progress layout keeps on top of its proportional share. It is converted
   * with dip2px wherever it is used.
   */
  public static final int PROGRESS_MIN_WIDTH = 60;

  /**
   * Pixel width that is split between the two sides by score ratio. Each side adds its own minimum
   * on top, so whenever updateLayoutWidthBasic sets two widths they sum to mPKWidth plus twice the
   * minimum.
   */
  private int mPKWidth;
  /**
   * Two-color pairs handed to ShadowDrawable for the ti and bao buttons.
   */
  private int[] bgColorTi = new int[2];
  private int[] bgColorBao = new int[2];

  /**
   * Color pairs for the two host mode labels and for the two next buttons.
   */
  private int[] bgHostTiBao = new int[2];
  private int[] bgHostNext = new int[2];

  public TiBaoLayout(Context context) {
    super(context);
    initView();
  }

  public TiBaoLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public TiBaoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  /**
   * Order matters here. The views are bound before anything touches them, and mPKWidth is set
   * before the first updateLayoutWidthBasic call, which reads it.
   */
  private void initView() {
    View view = inflate(getContext(), R.layout.layout_ti_bao, this);
    // inflate with this as root returns this, so the views are bound against the layout itself.
    ButterKnife.bind(view);

    bgColorTi[0] = ActivityCompat.getColor(getContext(), R.color.color_e037a5);
    bgColorTi[1] = ActivityCompat.getColor(getContext(), R.color.color_e7394b);
    bgColorBao[0] = ActivityCompat.getColor(getContext(), R.color.color_17bfe6);
    bgColorBao[1] = ActivityCompat.getColor(getContext(), R.color.color_7e82e7);
    bgHostTiBao[0] = ActivityCompat.getColor(getContext(), R.color.color_fad961);
    bgHostTiBao[1] = ActivityCompat.getColor(getContext(), R.color.color_f76b1c);
    bgHostNext[0] = ActivityCompat.getColor(getContext(), R.color.color_ffd9b2);
    bgHostNext[1] = ActivityCompat.getColor(getContext(), R.color.color_ed404a);

    // Screen width minus 84 dp and minus the minimum for both sides. If dip2px gives 252 for 84
    // and 180 for 60 on a 1080-pixel screen, mPKWidth is 1080 - 252 - 360 = 468.
    mPKWidth = DisplayUtils.getScreenWidthPix(getContext()) - DisplayUtils.dip2px(getContext(), 28 * 3) - DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH) * 2;
    ShadowDrawable.setShadowDrawable(ivTi, 2, bgColorTi, ActivityCompat.getColor(getContext(), R.color.color_aae7394b), DisplayUtils.dip2px(getContext(), 6), Color.WHITE, DisplayUtils.dip2px(getContext(), 2));
    ShadowDrawable.setShadowDrawable(ivBao, 2, bgColorBao, ActivityCompat.getColor(getContext(), R.color.color_aa7e82e7), DisplayUtils.dip2px(getContext(), 6), Color.WHITE, DisplayUtils.dip2px(getContext(), 2));

    // Scores 0 and 0 take the even-split branch, so both inner layouts start at half of mPKWidth
    // plus the minimum.
    updateLayoutWidthBasic(tiInnerLayout, baoInnerLayout, 0, 0);
    updateLayoutBackground();

    ShadowDrawable.setShadowDrawable(hostTiView, 2, bgHostTiBao, 0, ActivityCompat.getColor(getContext(), android.R.color.transparent), DisplayUtils.dip2px(getContext(), 2), Color.WHITE, DisplayUtils.dip2px(getContext(), 1), 1);
    ShadowDrawable.setShadowDrawable(hostBaoView, 2, bgHostTiBao, 0, ActivityCompat.getColor(getContext(), android.R.color.transparent), DisplayUtils.dip2px(getContext(), 2), Color.WHITE, DisplayUtils.dip2px(getContext(), 1), 1);
    ShadowDrawable.setShadowDrawable(hostNextView, 1, bgHostNext, DisplayUtils.dip2px(getContext(), 6), ActivityCompat.getColor(getContext(), android.R.color.transparent), DisplayUtils.dip2px(getContext(), 2), Color.WHITE, DisplayUtils.dip2px(getContext(), 1), 1);
    ShadowDrawable.setShadowDrawable(hostNextJuView, 1, bgHostNext, DisplayUtils.dip2px(getContext(), 6), ActivityCompat.getColor(getContext(), android.R.color.transparent), DisplayUtils.dip2px(getContext(), 2), Color.WHITE, DisplayUtils.dip2px(getContext(), 1), 1);

    setListeners();
    initAdapter();
  }

  /**
   * Every tap stream goes through throttleFirst(1000 ms), so only the first tap in a one-second
   * window reaches onNext and the rest of that window is dropped.
   */
  private void setListeners() {
    RxView.clicks(hostTiView)
        .throttleFirst(1000, TimeUnit.MILLISECONDS)
        .subscribe(new Observer<Object>() {
          @Override public void onSubscribe(Disposable d) { }
          @Override public void onNext(Object o) {
            // Only flips the host label locally. Nothing is posted until the next-round button
            // sends the mode built from the labels.
            Toaster.showShortToast(R.string.change_ti_bao_mode_tip);
            changeTiMode();
          }
          @Override public void onError(Throwable e) { }
          @Override public void onComplete() { }
        });
    RxView.clicks(hostBaoView)
        .throttleFirst(1000, TimeUnit.MILLISECONDS)
        .subscribe(new Observer<Object>() {
          @Override public void onSubscribe(Disposable d) { }
          @Override public void onNext(Object o) {
            Toaster.showShortToast(R.string.change_ti_bao_mode_tip);
            changeBaoMode();
          }
          @Override public void onError(Throwable e) { }
          @Override public void onComplete() { }
        });
    RxView.clicks(hostNextView)
        .throttleFirst(1000, TimeUnit.MILLISECONDS)
        .subscribe(new Observer<Object>() {
          @Override public void onSubscribe(Disposable d) { }
          @Override public void onNext(Object o) {
            // Posts type 0 with the mode read back from the host labels. For example, dan on ti
            // and he on bao gives "DH".
            EventBus.getDefault().post(new TiBaoEvent(0, generateMode()));
          }
          @Override public void onError(Throwable e) { }
          @Override public void onComplete() { }
        });

    RxView.clicks(ivTi)
        .throttleFirst(1000, TimeUnit.MILLISECONDS)
        .subscribe(new Observer<Object>() {
          @Override public void onSubscribe(Disposable d) { }
          @Override public void onNext(Object o) {
            // The button's own tag is checked only while it reads R.string.ti. If exactly one user
            // is listed, only that user may go on, and anyone else gets the wait toast. In every
            // other case the decision passes to clickTiNeedCheckBao.
            if (getResources().getString(R.string.ti).equals(ivTi.getText().toString())) {
              // 现在是抢体按钮, 需要判断现在是否已经有人索取
              DataTb.TB tag = (DataTb.TB) ivTi.getTag();
              // A null tag, null users, or zero or two or more users skip the single-user check.
              if (tag != null && tag.users != null && tag.users.size() == 1) {
                if (tag.users.get(0).mUid.equals(Session.getCurrentAccount().uid)) {
                  // 当前用户已经在等待索取某个礼物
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
          @Override public void onError(Throwable e) { }
          @Override public void onComplete() { }
        });

    RxView.clicks(ivBao)
        .throttleFirst(1000, TimeUnit.MILLISECONDS)
        .subscribe(new Observer<Object>() {
          @Override public void onSubscribe(Disposable d) { }
          @Override public void onNext(Object o) {
            // Mirror of the ti handler. It checks the bao tag only in single mode, then defers to
            // clickBaoNeedCheckTi.
            if (getResources().getString(R.string.bao).equals(ivBao.getText().toString())) {
              DataTb.TB tag = (DataTb.TB) ivBao.getTag();
              if (tag != null && tag.users != null && tag.users.size() == 1) {
                if (tag.users.get(0).mUid.equals(Session.getCurrentAccount().uid)) {
                  // 当前用户在等待是否可以为某个用户进行礼物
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
          @Override public void onError(Throwable e) { }
          @Override public void onComplete() { }
        });

    RxView.clicks(hostNextJuView)
        .throttleFirst(1000, TimeUnit.MILLISECONDS)
        .subscribe(new Observer<Object>() {
          @Override public void onSubscribe(Disposable d) { }
          @Override public void onNext(Object o) {
            // Posts type 8 with no payload.
            EventBus.getDefault().post(new TiBaoEvent(8));
          }
          @Override public void onError(Throwable e) { }
          @Override public void onComplete() { }
        });
  }

  /**
   * Gate for a bao tap that looks at the ti button's tag. With no tag nothing happens at all. A
   * tag listing one or more users shows the wait toast. A tag with no users or null users posts
   * TiBaoEvent(2).
   */
  private void clickBaoNeedCheckTi() {
    DataTb.TB tag = (DataTb.TB)ivTi.getTag();
    if (tag != null) {
      if (tag.users != null && tag.users.size() >= 1) {
        Toaster.showShortToast(R.string.wait_current_user_gift_end);
      } else {
        EventBus.getDefault().post(new TiBaoEvent(2));
      }
    }
  }

  /**
   * Mirror of clickBaoNeedCheckTi that reads the bao tag and posts TiBaoEvent(1) when that side
   * has no users.
   */
  private void clickTiNeedCheckBao() {
    DataTb.TB tag = (DataTb.TB)ivBao.getTag();
    if (tag != null) {
      if (tag.users != null && tag.users.size() >= 1) {
        Toaster.showShortToast(R.string.wait_current_user_gift_end);
      } else {
        EventBus.getDefault().post(new TiBaoEvent(1));
      }
    }
  }

  /**
   * 按两边分数的比例设置左右两个布局的宽度
   * @param layoutOut 体一侧的布局
   * @param layoutInner 报一侧的布局
   * @param score 体的分数
   * @param totalScore 报的分数
   */
  private void updateLayoutWidthBasic(FrameLayout layoutOut, FrameLayout layoutInner, int score, int totalScore) {
    // The first layout always gets the score share and the second the totalScore share, whatever
    // the parameter names say. Negative input matches no branch and leaves both widths as they
    // were.
    if (score == 0 && totalScore == 0) {
      // score == totalScore == 0.00, 按照1:1进行区分
      RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) layoutOut.getLayoutParams();
      // With an odd mPKWidth the extra pixel goes to the second layout. For example, 601 gives 300
      // on the left and 301 on the right, each plus the minimum.
      parentParams.width = mPKWidth / 2 + DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH);
      int left = mPKWidth / 2;
      layoutOut.setLayoutParams(parentParams);

      RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams) layoutInner.getLayoutParams();
      childParams.width = (mPKWidth - left + DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH));
      layoutInner.setLayoutParams(childParams);
    } else if (score == 0 && totalScore > 0){
      RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) layoutOut.getLayoutParams();
      // A side at zero gets only the minimum, and the other side takes all of mPKWidth on top of
      // its minimum.
      parentParams.width = DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH);
      layoutOut.setLayoutParams(parentParams);

      RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams) layoutInner.getLayoutParams();
      childParams.width = (mPKWidth + DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH));
      layoutInner.setLayoutParams(childParams);
    } else if (score > 0 && totalScore == 0) {
      RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) layoutInner.getLayoutParams();
      parentParams.width =  DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH);
      layoutInner.setLayoutParams(parentParams);

      RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams) layoutOut.getLayoutParams();
      childParams.width = (mPKWidth + DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH));
      layoutOut.setLayoutParams(childParams);
    } else if (score > 0 && totalScore > 0) {
      double temp = score;
      double space = (score + totalScore);
      // Example: mPKWidth 600, score 1 and totalScore 3 give left = (int)(600 * 0.25) = 150. The
      // first layout is then 150 plus the minimum and the second 450 plus the minimum. The cast
      // truncates, so any lost fraction goes to the second layout.
      int left = (int)(mPKWidth * (temp / space));
      int mLeftWidth = left + DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH);
      int mRightWidth = (mPKWidth - left + DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH));

      RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) layoutInner.getLayoutParams();
      parentParams.width = mRightWidth;
      layoutInner.setLayoutParams(parentParams);

      RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams) layoutOut.getLayoutParams();
      childParams.width = mLeftWidth;
      layoutOut.setLayoutParams(childParams);
    }
  }

  /**
   * Resets all four layouts to their side's plain shadow background. It is called once from
   * initView.
   */
  private void updateLayoutBackground() {
    tiOuterLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
    baoOuterLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
    tiInnerLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
    baoInnerLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
  }

  /**
   * 更新体的按钮状态
   * @param isOpen true 为单曲模式 (D), false 为合唱模式 (H)
   */
  public void updateTiBtn(boolean isOpen) {
    // The label also drives behavior, because the ivTi click handler applies its single-user check
    // only while the text equals R.string.ti.
    if (isOpen) {
      ivTi.setText(getResources().getString(R.string.ti));
      ivTi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    } else {
      ivTi.setText(getResources().getString(R.string.h_ti));
      ivTi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    }
  }

  /**
   * 更新报的按钮状态
   * @param isOpen true 为单曲模式 (D), false 为合唱模式 (H)
   */
  public void updateBaoBtn(boolean isOpen) {
    if (isOpen) {
      ivBao.setText(getResources().getString(R.string.bao));
      ivBao.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    } else {
      ivBao.setText(getResources().getString(R.string.h_bao));
      ivBao.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    }
  }

  /**
   * 更新体报进度
   * @param tiScore 现在体的进度
   * @param baoScore 现在报的进度
   * @param tiScoreTotal 现在体的最大进度
   * @param baoScoreTotal 现在报的最大进度
   */
  public void updateTiBaoProgress(int tiScore, int baoScore, int tiScoreTotal, int baoScoreTotal) {
    // Runs first so a progress update brings back the bar and ranking lists that a finished round
    // hid.
    showRoundUI();
    // A side with score 0 shows its total in the middle text, otherwise its own score. For
    // example, (0, 5, 20, 30) shows 20 and 5. Negative scores match no branch and leave the text
    // unchanged.
    if (tiScore == 0 && baoScore == 0) {
      updateScore(tiScoreTotal, baoScoreTotal);
    } else if (tiScore == 0 && baoScore > 0){
      updateScore(tiScoreTotal, baoScore);
    } else if (tiScore > 0 && baoScore == 0) {
      updateScore(tiScore, baoScoreTotal);
    } else if (tiScore > 0 && baoScore > 0) {
      updateScore(tiScore, baoScore);
    }

    // Each ranking list gets the larger of the side's score and total.
    if (tiScore <= tiScoreTotal) {
      mTiHighestAdapter.setScoreTotal(tiScoreTotal);
    } else {
      mTiHighestAdapter.setScoreTotal(tiScore);
    }

    if (baoScore <= baoScoreTotal) {
      mBaoHighestAdapter.setScoreTotal(baoScoreTotal);
    } else {
      mBaoHighestAdapter.setScoreTotal(baoScore);
    }

    // Each side's weight in the split is its total when its score is 0 or within the total, and
    // its score when it is over the total. A side over its total has its inner layout sized
    // directly.
    if (tiScore == 0 && baoScore == 0) {
      // 没有任何体报进度
      updateLayoutWidthBasic(tiInnerLayout, baoInnerLayout, tiScoreTotal, baoScoreTotal);
      tiInnerLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
      baoInnerLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
    } else if (tiScore == 0 && baoScore > 0) {
      // 只有报的进度
      boolean isBaoInTotal = !(baoScore > baoScoreTotal);
      if (isBaoInTotal) {
        updateLayoutWidthBasic(tiInnerLayout, baoOuterLayout, tiScoreTotal, baoScoreTotal);
        tiInnerLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
        tiOuterLayout.setBackgroundResource(android.R.color.transparent);
        // childInParent must follow updateLayoutWidthBasic, because it reads the outer width that
        // call has just stored in the LayoutParams.
        childInParent(baoInnerLayout, baoOuterLayout, baoScore, baoScoreTotal, false);
        baoOuterLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
      } else {
        updateLayoutWidthBasic(tiInnerLayout, baoInnerLayout, tiScoreTotal, baoScore);
        tiInnerLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
        baoInnerLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
      }
    } else if (tiScore > 0 && baoScore == 0) {
      // 只有体的进度
      boolean isTiInTotal = !(tiScore > tiScoreTotal);
      if (isTiInTotal) {
        updateLayoutWidthBasic(tiOuterLayout, baoInnerLayout, tiScoreTotal, baoScoreTotal);
        baoInnerLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
        baoOuterLayout.setBackgroundResource(android.R.color.transparent);
        childInParent(tiInnerLayout, tiOuterLayout, tiScore, tiScoreTotal, true);
        tiOuterLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
      } else {
        updateLayoutWidthBasic(tiInnerLayout, baoInnerLayout, tiScore, baoScoreTotal);
        tiInnerLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
        baoInnerLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
      }
    } else if (tiScore > 0 && baoScore > 0) {
      // Both scores are above 0 here, so each side is judged on its own against its total and one
      // of four layout pairs is picked.
      boolean isTiInTotal = !(tiScore > tiScoreTotal);
      boolean isBaoInTotal = !(baoScore > baoScoreTotal);
      if (isTiInTotal) {
        if (isBaoInTotal) {
          // 体和报都在总分数内
          updateLayoutWidthBasic(tiOuterLayout, baoOuterLayout, tiScoreTotal, baoScoreTotal);
          childInParent(tiInnerLayout, tiOuterLayout, tiScore, tiScoreTotal, true);
          tiOuterLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
          childInParent(baoInnerLayout, baoOuterLayout, baoScore, baoScoreTotal, false);
          baoOuterLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
        } else {
          // 体在总数内, 报超分
          updateLayoutWidthBasic(tiOuterLayout, baoInnerLayout, tiScoreTotal, baoScore);
          childInParent(tiInnerLayout, tiOuterLayout, tiScore, tiScoreTotal, true);
          tiOuterLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
          baoInnerLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
          baoOuterLayout.setBackgroundResource(android.R.color.transparent);
        }
      } else {
        if (isBaoInTotal) {
          // 体超分, 报在总分内
          updateLayoutWidthBasic(tiInnerLayout, baoOuterLayout, tiScore, baoScoreTotal);
          childInParent(baoInnerLayout, baoOuterLayout, baoScore, baoScoreTotal, false);
          baoOuterLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
          tiInnerLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
          tiOuterLayout.setBackgroundResource(android.R.color.transparent);
        } else {
          // 体和报都超分
          updateLayoutWidthBasic(tiInnerLayout, baoInnerLayout, tiScore, baoScore);
          tiInnerLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
          baoInnerLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
        }
      }
    }
  }

  /**
   * Sizes the child as score/totalScore of the parent's width above the minimum, then adds the
   * minimum back. For example, a parent of 300 plus the minimum with score 2 of 4 gives 150 plus
   * the minimum. Every caller reaches it with 0 < score <= totalScore, so the ratio stays between
   * 0 and 1 and totalScore is never 0.
   */
  private void childInParent(FrameLayout childLayout, FrameLayout parentLayout, int score, int totalScore, boolean isTi) {
    RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
    RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams) childLayout.getLayoutParams();
    int width = parentParams.width - DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH);
    childParams.width = (int)(width * ((double)score / (double)totalScore)) + DisplayUtils.dip2px(getContext(), PROGRESS_MIN_WIDTH);
    childLayout.setLayoutParams(childParams);
    if (isTi) {
      childLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow_circle);
    } else {
      childLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow_circle);
    }
  }

  /**
   * 更新体报的进度, 只更新内层布局, 不区分超分
   */
  public void updateTiBaoInnerProgress(int tiScore, int baoScore) {
    // Uses the raw scores as both the text and the split weights, sets each ranking total to its
    // score, and leaves the outer layouts untouched.
    showRoundUI();
    updateScore(tiScore, baoScore);
    mTiHighestAdapter.setScoreTotal(tiScore);
    mBaoHighestAdapter.setScoreTotal(baoScore);
    updateLayoutWidthBasic(tiInnerLayout, baoInnerLayout, tiScore, baoScore);
    tiInnerLayout.setBackgroundResource(R.drawable.bg_ti_pic_shadow);
    baoInnerLayout.setBackgroundResource(R.drawable.bg_bao_pic_shadow);
  }

  /**
   * 更新体报中间的分数
   * @param tiScore 体的分数
   * @param baoScore 报的分数
   */
  public void updateScore(int tiScore, int baoScore) {
    String tiStr = "";
    // Below 10000 the raw number is shown. From 10000 up, the score divided by 10000 as a float
    // goes into the ti_bao_str format, so 25000 passes 2.5.
    if (tiScore < 10000) {
      tiStr = String.valueOf(tiScore);
    } else {
      tiStr = getResources().getString(R.string.ti_bao_str, (float)tiScore / 10000);
    }
    tiScoreView.setText(tiStr);

    String baoStr = "";
    if (baoScore < 10000) {
      baoStr = String.valueOf(baoScore);
    } else {
      baoStr = getResources().getString(R.string.ti_bao_str, (float)baoScore / 10000);
    }
    baoScoreView.setText(baoStr);
  }

  /**
   * 设置主持人连麦控制的显示与隐藏
   */
  public void setHostControlVisible(boolean visible) {
    // GONE frees the control's space, while showHostMicNextRoundUI uses INVISIBLE, which keeps it.
    if (visible) {
      hostMicControl.setVisibility(View.VISIBLE);
    } else {
      hostMicControl.setVisibility(View.GONE);
    }
  }

  /**
   * 更新体报的模式, 第一位是体, 第二位是报, [H]是合唱  [D]是单曲
   */
  public void updateTiBaoMode(String mode) {
    // The first letter is for ti and the second for bao: D calls the button update with true
    // (single text at 16 dp), H with false (chorus text at 14 dp). A null or empty string returns
    // early, and any other string leaves both buttons as they were.
    if (TextUtils.isEmpty(mode)) return;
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
    }
  }

  /**
   * 更新主持人的模式
   * @param mode 第一位是体, 第二位是报, [H]是合唱  [D]是单曲
   */
  public void updateHost(String mode) {
    // Same letter scheme, with D mapped to the dan label and H to the he label. The next-round
    // label is set for any non-empty mode, even one that matches no case.
    if (TextUtils.isEmpty(mode)) return;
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
    }
    hostNextView.setText(getResources().getString(R.string.next_round));
  }

  private void changeTiMode() {
    // Toggles between the dan and he labels. Any other text is left unchanged.
    if (getResources().getString(R.string.dan).equals(hostTiView.getText().toString())) {
      hostTiView.setText(getResources().getString(R.string.he));
    } else if (getResources().getString(R.string.he).equals(hostTiView.getText().toString())) {
      hostTiView.setText(getResources().getString(R.string.dan));
    }
  }

  private void changeBaoMode() {
    if (getResources().getString(R.string.dan).equals(hostBaoView.getText().toString())) {
      hostBaoView.setText(getResources().getString(R.string.he));
    } else if (getResources().getString(R.string.he).equals(hostBaoView.getText().toString())) {
      hostBaoView.setText(getResources().getString(R.string.dan));
    }
  }

  /**
   * Reads the mode back from the two host labels, D for dan and H for he. A label that is neither
   * adds nothing, so the result can be shorter than two letters, for example just "D" when the bao
   * label holds other text.
   */
  private String generateMode() {
    StringBuilder builder = new StringBuilder();
    if (getResources().getString(R.string.dan).equals(hostTiView.getText().toString())) {
      builder.append("D");
    } else if (getResources().getString(R.string.he).equals(hostTiView.getText().toString())) {
      builder.append("H");
    }
    if (getResources().getString(R.string.dan).equals(hostBaoView.getText().toString())) {
      builder.append("D");
    } else if (getResources().getString(R.string.he).equals(hostBaoView.getText().toString())) {
      builder.append("H");
    }
    return builder.toString();
  }

  private void initAdapter() {
    mTiAdapter = new TiBaoAdapter(getContext(), R.layout.item_ti_bao);
    mBaoAdapter = new TiBaoAdapter(getContext(), R.layout.item_ti_bao);
    mTiHighestAdapter = new TiBaoHighestAdapter(getContext(), R.layout.item_ti_bao_highest, true);
    mBaoHighestAdapter = new TiBaoHighestAdapter(getContext(), R.layout.item_ti_bao_highest, false);

    // reverseLayout is false for the ti list and true for the bao list, while the two ranking
    // lists use the opposite pair.
    tiRView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    tiRView.addItemDecoration(new OverlayHorizontalDecoration(-DisplayUtils.dip2px(getContext(), 12), 2));
    tiRView.setAdapter(mTiAdapter);

    baoRView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
    baoRView.addItemDecoration(new OverlayHorizontalDecoration(-DisplayUtils.dip2px(getContext(), 12), 1));
    baoRView.setAdapter(mBaoAdapter);

    tiHighestRView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
    tiHighestRView.addItemDecoration(new SpacingDecoration(DisplayUtils.dip2px(getContext(), 4), DisplayUtils.dip2px(getContext(), 0), false));
    tiHighestRView.setAdapter(mTiHighestAdapter);

    baoHighestRView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    baoHighestRView.addItemDecoration(new SpacingDecoration(DisplayUtils.dip2px(getContext(), 4), DisplayUtils.dip2px(getContext(), 0), false));
    baoHighestRView.setAdapter(mBaoHighestAdapter);

    // Tapping a ranked avatar posts type 3 for ti or 4 for bao, carrying the user and its
    // position.
    mTiHighestAdapter.setOnUserClickListener(new TiBaoHighestAdapter.OnUserClickListener() {
      @Override
      public void onClick(User user, int position) {
        EventBus.getDefault().post(new TiBaoEvent(3, user, position));
      }
    });

    mBaoHighestAdapter.setOnUserClickListener(new TiBaoHighestAdapter.OnUserClickListener() {
      @Override
      public void onClick(User user, int position) {
        EventBus.getDefault().post(new TiBaoEvent(4, user, position));
      }
    });
  }

  /**
   * 更新抢到体头像的用户排行榜
   */
  public void updateTiHighestAvatar(List<User> users) {
    // Null clears the list and notifies. Otherwise the adapter's data list is cleared, refilled
    // from users and notified.
    if (users == null) {
      mTiHighestAdapter.getDataList().clear();
      mTiHighestAdapter.notifyDataSetChanged();
      return;
    }

    mTiHighestAdapter.getDataList().clear();
    mTiHighestAdapter.getDataList().addAll(users);
    mTiHighestAdapter.notifyDataSetChanged();
  }

  public void updateBaoHighestAvatar(List<User> users) {
    if (users == null) {
      mBaoHighestAdapter.getDataList().clear();
      mBaoHighestAdapter.notifyDataSetChanged();
      return;
    }

    mBaoHighestAdapter.getDataList().clear();
    mBaoHighestAdapter.getDataList().addAll(users);
    mBaoHighestAdapter.notifyDataSetChanged();
  }
  /**
   * Collections.reverse works in place, so the caller's own list is reversed as well before it is
   * copied into the adapter.
   */
  public void updateTiAvatar(List<User> users) {
    if (users == null) {
      mTiAdapter.getDataList().clear();
      mTiAdapter.notifyDataSetChanged();
      return;
    }

    // 倒序显示
    Collections.reverse(users);
    mTiAdapter.getDataList().clear();
    mTiAdapter.getDataList().addAll(users);
    mTiAdapter.notifyDataSetChanged();
  }

  public void updateBaoAvatar(List<User> users) {
    if (users == null) {
      mBaoAdapter.getDataList().clear();
      mBaoAdapter.notifyDataSetChanged();
      return;
    }

    // An empty list skips the reverse and just clears the adapter.
    if (users.size() > 0) {
      Collections.reverse(users);
    }
    mBaoAdapter.getDataList().clear();
    mBaoAdapter.getDataList().addAll(users);
    mBaoAdapter.notifyDataSetChanged();
  }

  /**
   * 隐藏主持人连麦相关的所有UI
   */
  public void hideHostMicUI() {
    // Hides the whole layout, host controls included.
    setVisibility(GONE);
  }

  /**
   * 轮次结束, 只显示主持人的下一局按钮, 等待下一个请求
   */
  public void showHostMicNextRoundUI() {
    // INVISIBLE keeps the hidden views' space. showRoundUI later restores the bar and the ranking
    // lists but not hostMicControl, which only setHostControlVisible brings back.
    setVisibility(VISIBLE);
    hostNextJuView.setText(getResources().getString(R.string.next_ju));
    pkLayout.setVisibility(INVISIBLE);
    tiHighestRView.setVisibility(INVISIBLE);
    baoHighestRView.setVisibility(INVISIBLE);
    hostMicControl.setVisibility(INVISIBLE);
    hostNextJuView.setVisibility(VISIBLE);
  }

  /**
   * A round's progress brings back what showHostMicNextRoundUI hid and hides the next-round button.
   */
  private void showRoundUI() {
    pkLayout.setVisibility(VISIBLE);
    tiHighestRView.setVisibility(VISIBLE);
    baoHighestRView.setVisibility(VISIBLE);
    hostNextJuView.setVisibility(GONE);
  }

  public void hideHostMicWhenRoundFinish() {
    // hostNextJuView being visible serves as the round-finished flag. In this class only
    // showHostMicNextRoundUI makes it visible; a round's progress hides it.
    if (hostNextJuView.getVisibility() == VISIBLE) {
      // 如果是在轮次结束, 等待下一个请求的时候, 再隐藏
      setVisibility(GONE);
    }
  }

  public boolean isOneRoundFinished() {
    return hostNextJuView.getVisibility() == VISIBLE;
  }

  /**
   * The click gates read this tag. A bao tap is refused while it lists any user, and a ti tap in
   * single mode applies the single-user rule to it.
   */
  public void setTiTag(DataTb.TB params) {
    ivTi.setTag(params);
  }

  /**
   * Read by the ti tap gate, which refuses while it lists any user, and by the bao tap in single
   * mode for the single-user rule.
   */
  public void setBaoTag(DataTb.TB params) {
    ivBao.setTag(params);
  }
}
