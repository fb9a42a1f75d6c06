/*
 * Horizontally scrolling strip of anchor ranking items built from AnchorRankRequest rows. layout()
 * rebuilds the inner LinearLayout: each row with columns becomes a McRankingView2 when it has
 * several columns, or a single LayoutHelper line otherwise. On a rebuild, old views whose tag
 * matches the row's concatenated identifiers are moved across instead of being recreated.
 * refresh() finds those views by tag and updates line content and widths in place. Backgrounds
 * load through Glide and become horizontally stretchable nine-patches; the strip consumes touches
 * and stays hidden while LiveRoomManager reports isZhuYe.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.symetix.gallavia.room.LayoutHelper;
import cn.symetix.gallavia.room.McRankingView2;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.NinePatchBuilder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.AnchorRankRequest;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.List;

public class AnchorRankView extends HorizontalScrollView {

    public static final String TAG = "cn.symetix.gallavia.widget.AnchorRankView";
    /**
     * Builds and refreshes the individual line views, and supplies the display metrics used to
     * scale backgrounds.
     */
    private LayoutHelper layoutHelper;
    /**
     * The single direct child of this scroll view; layout() swaps in a new instance, and every
     * other method works on whichever one is current.
     */
    private LinearLayout contentLinear;
    private Context context;

    public AnchorRankView(Context context) {
        super(context);
        initData(context);
    }

    public AnchorRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public AnchorRankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context);
    }

    private void initData(Context context) {
        this.context = context;
        layoutHelper = new LayoutHelper(context);
        initParentLinear();
    }

    private void initParentLinear() {
        // Builds a 30dp-tall, full-width container and adds it as this view's child; callers
        // remove the old container first, because HorizontalScrollView accepts only one child.
        contentLinear = new LinearLayout(context);
        contentLinear.setGravity(Gravity.CENTER_VERTICAL);
        int height = DisplayUtils.dip2px(context, 30f);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        addView(contentLinear, layoutParams);
    }

    public void setTopMargin(int topMargin) {

        // Only RelativeLayout and FrameLayout params are changed; with any other params, or none
        // yet, the call does nothing.
        ViewGroup.LayoutParams layoutParames = getLayoutParams();
        if(layoutParames != null && layoutParames instanceof RelativeLayout.LayoutParams){
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            relativeLayoutParams.topMargin = topMargin;
            setLayoutParams(relativeLayoutParams);
        }else if(layoutParames != null && layoutParames instanceof FrameLayout.LayoutParams){
            FrameLayout.LayoutParams relativeLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            relativeLayoutParams.topMargin = topMargin;
            setLayoutParams(relativeLayoutParams);
        }
    }


    public void layout(AnchorRankRequest data) {
        final LinearLayout finalContentLinear = contentLinear;
        // The old container is detached before any check, so null data or any msg_type other than
        // "layout" leaves the strip with no visible items.
        removeView(finalContentLinear);

        if (data == null) {
            return;
        }

        if ("layout".equals(data.msg_type)) {
            // Uses the old container's child count: if it held items, this is a refresh pass that
            // reuses matching views from it.
            if (contentLinear.getChildCount() > 0) {// 刷新
                initParentLinear();
                for (AnchorRankRequest.ItemBean item_row_array : data.item_row_array) {
                    if (item_row_array.item_column_array != null
                            && item_row_array.item_column_array.size() > 0) {

                        String tagid = buildTagid(item_row_array);
                        Log.e("tagid", "tagid222==" + tagid);
                        // Searches the old container, which was just detached; a match is moved
                        // into the new container as it is, and its ranking animation is restarted.
                        View oldView = findViewByTag(finalContentLinear, tagid);
                        if (oldView != null) {
                            ((ViewGroup) oldView.getParent()).removeView(oldView);
                            contentLinear.addView(oldView);
                            if (oldView instanceof McRankingView2) {
                                ((McRankingView2) oldView).setStarted(false);
                                ((McRankingView2) oldView).startChangeContent();
                            }
                            continue;
                        }

                        if (oldView == null) {
                            // oldView is always null at this point because a match continues the
                            // loop above, so a new item view is built.
                            oldView = layoutItem(item_row_array);
                        }

                        // 设置标签
                        oldView.setTag(tagid);

                        int widthPixels = DisplayUtils.dip2px(context, item_row_array.width);
                        int height = DisplayUtils.dip2px(context, item_row_array.height);
                        // The width is item_row_array.localWidth, which layoutItem raises to at
                        // least the line's own width for single-column rows.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(item_row_array.localWidth, height);
                        layoutParams.leftMargin = DisplayUtils.dip2px(context, item_row_array.left);
                        layoutParams.rightMargin = DisplayUtils.dip2px(context, item_row_array.right);
                        oldView.setLayoutParams(layoutParams);
                        contentLinear.addView(oldView);
                    }
                }
            } else {// 布局
                // First build: nothing to reuse, so every row gets a new view.
                initParentLinear();
                for (AnchorRankRequest.ItemBean item_row_array : data.item_row_array) {
                    if (item_row_array.item_column_array != null
                            && item_row_array.item_column_array.size() > 0) {

                        String tagid = buildTagid(item_row_array);
                        Log.e("tagid", "tagid111==" + tagid);
                        View view = layoutItem(item_row_array);

                        // Only multi-column views are tagged in this pass, so single-line views
                        // built here are found later only if they carry a tag of their own.
                        if (view instanceof McRankingView2) {
                            view.setTag(tagid);
                        }

                        int widthPixels = DisplayUtils.dip2px(context, item_row_array.width);
                        int height = DisplayUtils.dip2px(context, item_row_array.height);
                        ULog.d(TAG, "itemBean.localWidth:" + item_row_array.localWidth);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(item_row_array.localWidth, height);
                        layoutParams.leftMargin = DisplayUtils.dip2px(context, item_row_array.left);
                        layoutParams.rightMargin = DisplayUtils.dip2px(context, item_row_array.right);

                        // A zero width would make the item invisible in the LinearLayout, so it
                        // falls back to wrapping its content.
                        if (layoutParams.width == 0) {
                            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }

                        view.setLayoutParams(layoutParams);
                        contentLinear.addView(view);
                    }
                }
            }

        }

    }

    /**
     * Joins the identifier of each column in order, for example columns "a" and "b" give "ab";
     * when the result is empty the fixed tag "tagid" is used, so all such rows share one tag.
     */
    private String buildTagid(AnchorRankRequest.ItemBean item_row_array) {
        String tagid = "";
        if (item_row_array != null &&
                item_row_array.item_column_array.size() > 0) {
            for (AnchorRankRequest.ItemBean.LineBean item_column_pointer : item_row_array.item_column_array) {
                tagid += item_column_pointer.identify;
            }
        }
        if (TextUtils.isEmpty(tagid)) {
            tagid = "tagid";
        }
        return tagid;
    }

    /**
     * 更新数据
     */
    public void refresh(AnchorRankRequest data) {
        // Any exception, such as a child that is not a ViewGroup at the cast below, ends the rest
        // of the refresh with no error reported.
        try {
            for (AnchorRankRequest.ItemBean item_row_array : data.item_row_array) {
                if (item_row_array.item_column_array != null
                        && item_row_array.item_column_array.size() > 0) {
                    ViewGroup oldView = null;
                    int count = contentLinear.getChildCount();
                    String tagid = buildTagid(item_row_array);
                    for (int i = 0; i < count; i++) {
                        ViewGroup child = (ViewGroup) contentLinear.getChildAt(i);
                        Object tag = child.getTag();
                        if (tag instanceof String) {
                            // Matches by substring and does not stop at the first hit, so the last
                            // child whose tag contains tagid wins; tag "abc" matches row tag "ab".
                            if (((String) tag).contains(tagid)) {
                                oldView = child;
                            }
                        }
                    }
                    List<AnchorRankRequest.ItemBean.LineBean> item_column_arrays = item_row_array.item_column_array;
                    if (oldView != null) {
                        for (AnchorRankRequest.ItemBean.LineBean lineBean : item_column_arrays) {
                            View item = findRefreshedLineView(item_row_array.item_column_array.size(), oldView, lineBean.identify);
                            if (item instanceof LinearLayout) {
                                //刷新行数据
                                layoutHelper.refreshLine((LinearLayout) item, lineBean);

                                ViewGroup parent = (ViewGroup) item.getParent();
                                if (parent instanceof McRankingView2) {
                                    ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
                                    // Inside a McRankingView2 the parent's width only grows: at
                                    // width 120, a line width of 150 gives 150, but a line width
                                    // of 90 keeps 120.
                                    layoutParams.width = Math.max(layoutParams.width, lineBean.localwidth);
                                    parent.setLayoutParams(layoutParams);
                                } else {
                                    ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
                                    // A single-line item takes the line's new width exactly, so it
                                    // can shrink as well as grow.
                                    layoutParams.width = lineBean.localwidth;
                                    item.setLayoutParams(layoutParams);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }


    }

    public View findRefreshedLineView(int count, ViewGroup vg, String findid) {
        if (vg == null) {
            return null;
        } else if (vg instanceof McRankingView2) {
            int count_ = vg.getChildCount();
            for (int i = 0; i < count_; i++) {
                View child = vg.getChildAt(i);
                Object tag = child.getTag();
                if (tag instanceof String) {
                    if (((String) tag).equals(findid)) {
                        return child;
                    }
                }
            }
            return null;
        } else {
            Object tag = vg.getTag();
            if (tag instanceof String) {
                if (((String) tag).equals(findid)) {
                    return vg;
                }
            }
        }
        // For any other non-null group, the group itself is returned whether or not its tag
        // matches findid.
        return vg;
    }

    private View layoutItem(AnchorRankRequest.ItemBean item) {
        View view;
        // More than one column gives a McRankingView2; exactly one column gives a plain line, and
        // the row's localWidth is raised to that line's width.
        if (item.item_column_array.size() > 1) {
            view = new McRankingView2(context);
            ((McRankingView2) view).layout(item);
        } else {
            AnchorRankRequest.ItemBean.LineBean lineBean = item.item_column_array.get(0);
            view = layoutHelper.layoutLine(lineBean);
            item.localWidth = Math.max(item.localWidth, lineBean.localwidth);
        }
        final View finalItemView = view;

        // The background loads asynchronously, so the view is returned and laid out before its
        // background arrives.
        Glide.with(KShareApplication.getInstance()).asBitmap().load(item.background_image).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                if (finalItemView == null || bitmap == null) {
                    return;
                }
                // clip_left_right 格式: 左x右

                int leftClip = 0;
                int rightClip = 0;
                if (!TextUtils.isEmpty(item.clip_left_right)) {
                    try {
                        // clip_left_right has the form "left x right" in dp, for example "10x12"
                        // gives 10dp and 12dp converted to pixels; a malformed value leaves both
                        // clips at 0.
                        String[] s1 = item.clip_left_right.split("x");
                        if (s1 != null && s1.length == 2) {
                            leftClip = (int) UIUtil.getInstance().dp2px(Integer.valueOf(s1[0]));
                            rightClip = (int) UIUtil.getInstance().dp2px(Integer.valueOf(s1[1]));
                        }

                    } catch (Exception e) {
                    }
                }

                int srcWidth = bitmap.getWidth();
                int srcHeight = bitmap.getHeight();
                // Scales the image by density divided by 3; at density 2.0 a 300×90 image becomes
                // 200×60.
                float resiezeFactor = layoutHelper.getDm().density / 3.f;
                int targetHeight = (int) (srcHeight * resiezeFactor);
                int targetWidth = (int) (resiezeFactor * srcWidth);
                bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);


                try {
                    // Only the middle band, from leftClip to the width minus both clips, stretches
                    // horizontally, and the full height stretches vertically; if building the
                    // nine-patch throws, the scaled bitmap is used unstretched.
                    NinePatchDrawable ninePatchDrawable = new NinePatchBuilder(context.getResources(), bitmap)
                            .addXRegion(leftClip, bitmap.getWidth() - leftClip - rightClip)
                            .addYRegion(0, bitmap.getHeight()).build();
                    finalItemView.setBackground(ninePatchDrawable);

                } catch (Exception e) {
                    finalItemView.setBackground(new BitmapDrawable(bitmap));
                }


            }
        });

        return view;
    }


    /**
     * Toggles the inner container, not this view, so the isZhuYe rule in setVisibility does not
     * apply here.
     */
    public void showOrhide(boolean visible) {
        if (visible) {
            contentLinear.setVisibility(VISIBLE);
        } else {
            contentLinear.setVisibility(GONE);
        }
    }

    /**
     * True when the current container holds at least one item view.
     */
    public boolean hasAnchorRankData() {
        if (contentLinear.getChildCount() > 0) {
            return true;
        }
        return false;
    }

    private View findViewByTag(LinearLayout contentLinear, String s) {
        if (contentLinear != null) {
            int childCount = contentLinear.getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    View child = contentLinear.getChildAt(i);
                    // Casts each tag to String, so a child whose tag is not a String throws here.
                    String o = (String) child.getTag();
                    if (s.equals(o)) {
                        return child;
                    }

                }
            }
        }
        return null;
    }


    /**
     * 获取当前环境状态
     */
    public ContextStatus getContextStautus() {
        return mContextStautus;
    }


    private ContextStatus mContextStautus = new ContextStatus();

    /**
     * Holds two mutable flags exposed through getContextStautus; this class only stores them.
     */
    public class ContextStatus {
        boolean isSinging = false;
        boolean isSinger = false;

        public void setSinging(boolean singing) {
            this.isSinging = singing;
        }

        public boolean isSinging() {
            return isSinging;
        }

        public boolean isSinger() {
            return isSinger;
        }

        public void setSinger(boolean singer) {
            isSinger = singer;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        boolean zhuYe = LiveRoomManager.get().isZhuYe();
        // While isZhuYe is true, a request to show the view becomes GONE; every other visibility
        // value passes through unchanged.
        if (visibility == VISIBLE && zhuYe) {
            visibility = GONE;
        }
        ULog.out(TAG, "visibility:" + visibility);
        super.setVisibility(visibility);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns true without calling the superclass, so touches are consumed here and the scroll
        // view's own drag scrolling does not run.
        return true;
    }
}
