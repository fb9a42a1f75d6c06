/*
 * Holds the room's video views (primary and secondary frames, the host picture frame and an
 * optional room video container) and sizes them. resizeRoomViewLayout sets the container's height
 * and top margin from two counts and keeps the resulting height. resizeViewSize splits the
 * controller width between the primary and secondary frames, or hides both and shows the host
 * picture. After destory the two frames are null: resizeViewSize then returns at once and their
 * getters return null.
 */
package cn.symetix.gallavia.room.test;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;

import com.garretra.kshare.utils.UIUtil;

public class LiveObjectControallerView {
    private FrameLayout mPrimaryView = null;
    private FrameLayout mSecondaryView = null;
    private FrameLayout mHostPicView = null;
    private RelativeLayout mRoomVideoLayout = null;
    private ImageView mDebugImageView = null;
    private Activity mContext = null;
    /**
     * Holds the height last set by resizeRoomViewLayout; it is 0 before that or when there is no
     * container, and -1 (MATCH_PARENT) in the full-height branches.
     */
    private int mVideoLayoutHeight = 0; //该高度包含title的高度
    /**
     * Read once at construction; later changes to the screen width are not picked up.
     */
    private int mControllerWidth = UIUtil.getInstance().getmScreenWidth(); // 实时视频画笔整体宽度
    private FullShowLiveRoomFragment fragment;

    public RelativeLayout getRoomVideoLayout() {
        return mRoomVideoLayout;
    }

    public Activity getmContext() {
        return mContext;
    }

    public FullShowLiveRoomFragment getFragment() {
        return fragment;
    }

    public LiveObjectControallerView(FullShowLiveRoomFragment fragment, Activity activity, FrameLayout primary, FrameLayout secondary, FrameLayout hostpicview) {
        // Without a container, resizeRoomViewLayout does nothing and the recorded height stays 0.
        this(fragment, activity, primary, secondary, hostpicview, null);
    }

    public LiveObjectControallerView(FullShowLiveRoomFragment fragment, Activity activity, FrameLayout primary, FrameLayout secondary, FrameLayout hostpicview, RelativeLayout videoLayout) {
        mContext = activity;
        this.fragment = fragment;
        mPrimaryView = primary;
        mSecondaryView = secondary;
        mHostPicView = hostpicview;
        mRoomVideoLayout = videoLayout;
    }

    /**
     * 调整画面大小
     */
    protected void resizeRoomViewLayout(int count1, int count2, int height) {
        if (mRoomVideoLayout != null) {
            RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) mRoomVideoLayout.getLayoutParams();
            // Checked before the single counts, so counts (1,1) land here. On a 1080 px wide
            // screen: height 1080 * 0.8888889 = 960 px, top margin 44 dp.
            if (count1 + count2 == 2) {
                // 高度为屏幕宽度的 8/9
                int videoheight = (int) (UIUtil.getInstance().getmScreenWidth() * 0.8888889F);
                vp.height = videoheight;
                vp.topMargin = UIUtil.getInstance().dp2px(44);
            } else if (count1 == 1) {
                vp.topMargin = 0;
                vp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            } else if (count2 == 1) {
                // Same 960 px video plus the 44 dp folded into the height instead of the margin,
                // so the block starts at the top.
                vp.height = (int) (UIUtil.getInstance().getmScreenWidth() * 0.8888889F) + UIUtil.getInstance().dp2px(44);
                vp.topMargin = 0;
            } else {
                vp.topMargin = 0;
                vp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            }

            // A positive explicit height replaces the branch's height, but the branch's top margin
            // stays.
            if (height > 0) vp.height = height;
            mVideoLayoutHeight = vp.height;
            mRoomVideoLayout.setLayoutParams(vp);
        }
    }

    public int getRoomVideoLayoutHight() {
        return mVideoLayoutHeight;
    }

    /**
     * 调整大小
     */
    protected void resizeViewSize(LiveObjectController.ViewSizeType type) {
        // Does nothing if either frame is missing, including after destory.
        if (mPrimaryView == null || mSecondaryView == null) return;
        boolean isHC = RoomHCInfo.get().isHC();
        // In HC mode every type except None is forced to the side-by-side split.
        if (type != LiveObjectController.ViewSizeType.None && isHC) {
            type = LiveObjectController.ViewSizeType.All;
        }
        ViewGroup.LayoutParams params1 = null, params2 = null;
        params1 = mPrimaryView.getLayoutParams();
        params2 = mSecondaryView.getLayoutParams();
        int width = mControllerWidth;
        // The host picture is hidden first; only the None case shows it again.
        if (mHostPicView!=null){
            mHostPicView.setVisibility(View.GONE);
        }
        switch (type) {
            case All: {
                // Integer halves, so an odd width loses one pixel: 1081 gives 540 + 540.
                params1.width = width / 2;
                params2.width = width / 2;
                mPrimaryView.setVisibility(View.VISIBLE);
                mSecondaryView.setVisibility(View.VISIBLE);
            }
            break;
            case Primary: {
                params1.width = width;
                // The hidden frame also gets width 0, so it takes no space even if its visibility
                // changes.
                params2.width = 0;
                mPrimaryView.setVisibility(View.VISIBLE);
                mSecondaryView.setVisibility(View.GONE);
            }
            break;
            case Secondary: {
                params1.width = 0;
                params2.width = width;
                mPrimaryView.setVisibility(View.GONE);
                mSecondaryView.setVisibility(View.VISIBLE);
            }
            break;
            case None: {
                mPrimaryView.setVisibility(View.GONE);
                mSecondaryView.setVisibility(View.GONE);
                if (mHostPicView!=null){
                    mHostPicView.setVisibility(View.VISIBLE);
                }
            }
            break;
            default:
                break;
        }
        // The parameters are set again in every case, None included, where the widths are
        // unchanged.
        mPrimaryView.setLayoutParams(params1);
        mSecondaryView.setLayoutParams(params2);
    }

    //LiveObject改变时调用的
    public void onLiveObjectChanged() {
        // The older room screens pass no fragment.
        if (fragment != null) fragment.onLiveObjectChanged();
    }

    public FrameLayout getmPrimaryView() {
        return mPrimaryView;
    }

    public FrameLayout getmSecondaryView() {
        return mSecondaryView;
    }

    public FrameLayout getmHostPicView() {
        return mHostPicView;
    }

    public void destory() {
        // Children are removed before the references are dropped; the host picture frame and
        // container are kept.
        mPrimaryView.removeAllViews();
        mSecondaryView.removeAllViews();
        mPrimaryView = null;
        mSecondaryView = null;
    }

    public ImageView getDebugImageView() {
        return mDebugImageView;
    }

    public void setDebugImageView(ImageView debugImageView ) {
        this.mDebugImageView = debugImageView ;
    }
}
