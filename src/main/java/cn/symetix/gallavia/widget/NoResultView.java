/*
 * A vertical LinearLayout used as a footer for an XRefreshView list. It stacks three children: a
 * load-more text row, an inflated spacer, and an inflated "no result" message with an icon. Each
 * child starts at a height of 1 pixel and is shown by giving it new LayoutParams with a real
 * height. showView sizes the message block from a list item's window position or from the screen
 * height, and openLoadMore and closeLoadMore toggle the text row. The footer callbacks do nothing,
 * and init stores the list and layout manager that calcEmptyViewHeight reads.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.callback.IFooterCallBack;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

/**
 * xRecycleView自定义空布局
 */

public class NoResultView extends LinearLayout implements IFooterCallBack {
    private TextView loadMoreView;
    private View empty_view;
    private View content;
    private ImageView no_result_icon;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mTargetRecyclerView;

    /**
     * Minimum height of the message block when showView is given an item: 180dp in pixels, worked
     * out once per instance.
     */
    private int mContentH = UIUtil.getInstance().dp2px(180);

    public NoResultView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        addMyView();
    }

    public NoResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addMyView();
    }

    /**
     * Adds the children in a fixed order: text row, spacer, then message. Each gets height 1, so
     * the footer takes almost no room until a show method resizes it.
     */
    public void addMyView() {
        loadMoreView = new TextView(getContext());

        loadMoreView.setGravity(Gravity.CENTER);
        LayoutParams param = new LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        addView(loadMoreView, param);

        empty_view = View.inflate(getContext(), R.layout.empty_view, null);
        param = new LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        addView(empty_view, param);

        content = View.inflate(getContext(), R.layout.no_result_view_message, null);
        // showView casts this icon's layout params to RelativeLayout.LayoutParams, so it relies on
        // the icon's parent in this layout being a RelativeLayout.
        no_result_icon = (ImageView) content.findViewById(R.id.no_result_icon);
        param = new LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        addView(content, param);
    }

    /**
     * With an item, the message fills the space below that item, but never less than mContentH. A
     * height of zero or less falls back to the screen height. At density 3 with height 2000, the
     * two tab heights add up to 354 px. An item at y=300 is clamped up to 354, giving showHeight
     * 1646. An item at y=1900 gives 100, which is raised to the 540 px minimum. A null item
     * delegates to showView(true, showAnim).
     */
    public void showView(boolean showAnim, View recyclerViewItem, int height) {
        LayoutParams lp;

        if (recyclerViewItem != null) {
            height = height > 0 ? height : UIUtil.getInstance().getmScreenHeight();

            int keepTabHeight = UIUtil.getInstance().dp2px(78);// 底部的title高度
            int JingxuanTabHeight = UIUtil.getInstance().dp2px(40);// 精选标签高度

            int loc2[] = new int[2];
            recyclerViewItem.getLocationInWindow(loc2);

            // An item whose top is above the two tab bars is treated as starting just below them,
            // so showHeight never exceeds height minus their sum.
            int showHeight = height
                    - (loc2[1] < keepTabHeight + JingxuanTabHeight ? keepTabHeight + JingxuanTabHeight : loc2[1]);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) no_result_icon
                    .getLayoutParams();
            layoutParams.topMargin = 0;
            no_result_icon.setLayoutParams(layoutParams);

            content.setVisibility(View.VISIBLE);
            lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, Math.max(showHeight, mContentH));
            content.setLayoutParams(lp);

            // GONE here, unlike the INVISIBLE used in the other showView, so the spacer takes no
            // room at all.
            empty_view.setVisibility(View.GONE);
            lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, 1);
            empty_view.setLayoutParams(lp);

        } else {
            this.showView(true, showAnim);
        }

    }

    /**
     * When showing, the message gets the screen height minus 100dp, plus 50dp more when showAnim
     * is false. At density 3 on a 1920 px screen that is 1620 with animation or 1770 without. When
     * hiding, the message collapses to an invisible 1 px and the spacer is made visible at 1 px.
     */
    public void showView(boolean show, boolean showAnim) {
        ULog.out("showView:" + show);
        LayoutParams lp;
        if (show) {
            content.setVisibility(View.VISIBLE);
            lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    UIUtil.getInstance().getmScreenHeight()
                            - UIUtil.getInstance().dp2px(100)
                            + (showAnim ? 0 : UIUtil.getInstance().dp2px(50)));
            content.setLayoutParams(lp);

            empty_view.setVisibility(View.INVISIBLE);
            lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, 1);
            empty_view.setLayoutParams(lp);
        } else {
            content.setVisibility(View.INVISIBLE);
            lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, 1);
            content.setLayoutParams(lp);

            empty_view.setVisibility(View.VISIBLE);
            lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, 1);
            empty_view.setLayoutParams(lp);
        }
    }

    /**
     * A non-positive h is clamped to 1, the same collapsed size the other methods use.
     */
    public void setEmptyViewHeight(int h) {
        LayoutParams lp;
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, h > 0 ? h : 1);
        empty_view.setLayoutParams(lp);
    }

    /**
     * h is passed through unchanged, so LayoutParams constants such as WRAP_CONTENT work here too.
     */
    public void setContentViewHeight(int h) {
        LayoutParams lp;
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, h);
        content.setLayoutParams(lp);
    }

    public void setEmptyResource(int resid) {
        no_result_icon.setImageResource(resid);
    }

    /**
     * The XRefreshView footer callbacks are no-ops; visibility and size change only through this
     * class's own public methods.
     */
    @Override
    public void show(boolean show) {

    }

    @Override
    public void callWhenNotAutoLoadMore(XRefreshView xRefreshView) {

    }

    @Override
    public void onStateReady() {

    }

    @Override
    public void onStateRefreshing() {

    }

    @Override
    public void onReleaseToLoadMore() {

    }

    @Override
    public void onStateFinish(boolean hideFooter) {

    }

    @Override
    public void onStateComplete() {

    }

    /**
     * Always reports zero height and not showing, whatever state the children are in.
     */
    @Override
    public int getFooterHeight() {
        return 0;
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    /**
     * Expands the text row to wrap its content; closeLoadMore puts it back to an invisible 1-pixel
     * row.
     */
    public void openLoadMore() {
        loadMoreView.setText("正在加载更多...");
        loadMoreView.setVisibility(View.VISIBLE);
        LayoutParams param = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        loadMoreView.setLayoutParams(param);
    }

    public void closeLoadMore() {
        loadMoreView.setVisibility(View.INVISIBLE);
        LayoutParams param = new LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        loadMoreView.setLayoutParams(param);
    }

    /**
     * Target total height for calcEmptyViewHeight: twice the screen height minus 225dp, fixed when
     * the view is built.
     */
    int requestMinHeight = UIUtil.getInstance().getmScreenHeight() * 2 - UIUtil.getInstance().dp2px(225);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ULog.out("NoResultView.onAttachedToWindow");
    }

    /**
     * Must run before calcEmptyViewHeight, which dereferences both fields.
     */
    public void init(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        this.mTargetRecyclerView = recyclerView;
        this.mLayoutManager = layoutManager;
    }

    /**
     * Estimates the content height as the scroll offset minus 84dp plus the top of the last
     * visible item (0 if that item has no view). The spacer then gets whatever is still missing to
     * reach requestMinHeight. For example, with a target of 3000, offset 500, 84dp at 252 and top
     * 800, allHeight is 1048 and the spacer becomes 1952. Any allHeight of 3000 or more gives 1.
     */
    @Deprecated
    private void calcEmptyViewHeight() {
        mLayoutManager.getItemCount();
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        View mLastVisibleView = mLayoutManager.findViewByPosition(lastVisibleItemPosition);

        int top = mLastVisibleView == null ? 0 : mLastVisibleView.getTop();
        int bottom = mLastVisibleView == null ? 0 : mLastVisibleView.getBottom();
        int height = mLastVisibleView == null ? 0 : mLastVisibleView.getHeight();
        int offset = mTargetRecyclerView.computeVerticalScrollOffset();
        ULog.out("onScrolled:lastVisibleItemPosition:" + lastVisibleItemPosition + "---offset:"
                + offset);
        ULog.out("onScrolled:top:" + top + "---bottom:" + bottom + "---height:" + height);
        int allHeight = offset - UIUtil.getInstance().dp2px(84) + top;
        ULog.out("onScrolled:allHeight:" + allHeight);
        int holderHeight = requestMinHeight > allHeight ? requestMinHeight - allHeight : 1;
        ULog.out("onScrolled.holderHeight:" + holderHeight);
        setEmptyViewHeight(holderHeight);
    }
}
