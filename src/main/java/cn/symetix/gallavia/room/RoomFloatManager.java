/*
 * Keeps one static floating mini-room view attached to the content view of some activity while a
 * live room runs in mini mode. createRoomFloatWindow chooses a host activity, starts the mini room
 * through RoomLiveServer and calls show to build the view; show(Activity) moves the existing view
 * onto another activity. Mini mode simply means the static view is non-null. Closing through
 * closeRoomIv detaches the view, clears both static fields and finishes the server, and
 * closeFloatIngRoom and rejected moves reuse that same click.
 */
package cn.symetix.gallavia.room;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import cn.gallavia.blackbeauty.main.ui.HomeFragment;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.gallavia.blackbeauty.utils.ActivityTaskManager;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.GuangChangTurn2Activity;
import cn.symetix.gallavia.accompany.GuangChangTurn3Activity;
import cn.symetix.gallavia.accompany.GuangChangTurnActivity;
import cn.symetix.gallavia.dynamic.MessageActivity2;
import cn.symetix.gallavia.dynamic.TalkListFragmentActivity;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.farmily.FarmilyRoomActivity;
import cn.symetix.gallavia.room.farmily.MyFarmilyFragmentActivity;
import cn.symetix.gallavia.room.fullshow.UpMicTipActivity;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.TractorsActivity;
import cn.symetix.gallavia.room.test.roomlist.LiveRoomListActivity;
import cn.symetix.gallavia.widget.RoomFloatWindowView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.WelcomeActivity;
import com.garretra.kshare.requestobjs.HomeTabsObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.List;

public class RoomFloatManager {
    private static final String TAG = RoomFloatManager.class.getSimpleName();
    /**
     * Non-null exactly while in mini mode; it is cleared by the close click or when show(Activity)
     * is given a room list or live room activity.
     */
    private static RoomFloatWindowView mRoomFloatWindowView;
    /**
     * Activity currently holding the view; the image tap passes it to openMiniRoom.
     */
    private static Activity curHolderA;

    public static Activity getCurHolderA() {
        return curHolderA;
    }

    public static boolean createRoomFloatWindow(List<BaseMessage> sys_data, Activity activity, Room room) {
        try {
            // The host is the activity of class LiveRoomShareObject.lancheA if one exists,
            // otherwise whatever getBackToActivity returns. The method gives up if there is none
            // or if canCreateRoomFloatView rejects it.
            Activity backA = ActivityTaskManager.getInstance().getActivityByClass(LiveRoomShareObject.getInstance().lancheA);
            if(null == backA) {
                backA = ActivityTaskManager.getInstance().getBackToActivity(activity);
            }
            if (null == backA) return false;
            ULog.d(TAG, "backA=" + backA.getClass().getSimpleName());
            if (!canCreateRoomFloatView(backA)) return false;
            List<Room> inRoomList = null;
            // Only a room list activity supplies its room list; other activities pass null.
            if ((activity) instanceof LiveRoomListActivity) {
                inRoomList = ((LiveRoomListActivity) activity).getRoomList();
            }

            RoomLiveServer.getInstance().startMiniRoom(sys_data, room, inRoomList);

            curHolderA = backA;
            show(backA, room.pic_mid);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void show(final Activity activity, String headImgUrl) {
        // Each call replaces the static view with a new instance.
        mRoomFloatWindowView = new RoomFloatWindowView(activity);

        // Setting a listener makes the bar clickable, so taps on it do not reach the views
        // underneath.
        mRoomFloatWindowView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
            }
        });
        mRoomFloatWindowView.room_img_iv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                try {
                    RoomLiveServer.getInstance().openMiniRoom(curHolderA);
                } catch (Exception e) {
                }
            }
        });
        mRoomFloatWindowView.closeRoomIv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                try {
                    // The view is detached before the field is nulled, because
                    // removeRoomFloatWidow does nothing once isMiniStatus is false.
                    removeRoomFloatWidow();
                    mRoomFloatWindowView = null;
                    curHolderA = null;
                    RoomLiveServer.getInstance().finish();
                } catch (Exception e) {
                }
            }
        });

        mRoomFloatWindowView.loudspeaker_iv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The loudspeaker's selected state is the mute flag that isMuteIng reads; it is
                // flipped before the server is told.
                boolean b = mRoomFloatWindowView.loudspeaker_iv.isSelected();
                mRoomFloatWindowView.loudspeaker_iv.setSelected(!b);
                try {
                    RoomLiveServer.getInstance().onTrumpetOnClick(!b);
                } catch (Exception e) {

                }
            }
        });
        GlideApp.with(KShareApplication.getInstance())
                .load(headImgUrl)
                .apply(new RequestOptions().transform(new RoundedCorners(UIUtil.getInstance().dp2px(4))))
                .error(R.drawable.default_my)
                .into(mRoomFloatWindowView.room_img_iv);
        // The bar is 50dp high, and its top margin puts it 162dp above the bottom of the content
        // view. If the content is not laid out yet (height 0), the height is estimated as real
        // height minus status bar minus navigation bar. Example: a content height of 2000 with
        // dp2px(162) equal to 486 gives a topMargin of 1514.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                UIUtil.getInstance().dp2px(50));
        ULog.d(TAG,"content height="+getViewGroup(activity).getHeight()+"  activity name="+activity.getClass().getSimpleName());
        int height = getViewGroup(activity).getHeight();
        params.topMargin = (height == 0 ? (UIUtil.getInstance().getRealHeight()
                - UIUtil.getInstance().getStatusBarHeight() - UIUtil.getInstance().getNavigationBarHeight()) : height
        ) - UIUtil.getInstance().dp2px(162);
        getViewGroup(activity).addView(mRoomFloatWindowView, params);
    }

    /**
     * Simulates a tap on the room image, which opens the mini room for curHolderA.
     */
    public static void openRoom() {
        if (!isMiniStatus()) return;
        mRoomFloatWindowView.room_img_iv.performClick();
    }

    public static boolean isMuteIng() {
        if (mRoomFloatWindowView != null) return mRoomFloatWindowView.loudspeaker_iv.isSelected();
        return false;
    }

    /**
     * Always detaches the view from its previous parent first. Room list and live room activities
     * drop the view without finishing the server, and hosts that fail canCreateRoomFloatView close
     * it through the close click. Any other host re-attaches the view, and addView then reuses the
     * layout params (with topMargin) that the view kept from show.
     */
    public static void show(Activity activity) {
        removeRoomFloatWidow();
        if (!isMiniStatus()) return;
        if (activity instanceof LiveRoomListActivity
                || activity instanceof LiveRoomActivity
                ) {
            mRoomFloatWindowView = null;
            return;
        }
        if (!canCreateRoomFloatView(activity)) {
            mRoomFloatWindowView.closeRoomIv.performClick();
            return;
        }
        curHolderA = activity;

        getViewGroup(activity).addView(mRoomFloatWindowView);
    }

    /**
     * Does nothing outside mini mode.
     */
    public static void removeRoomFloatWidow() {
        if (!isMiniStatus()) return;
        ViewParent viewParent = mRoomFloatWindowView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(mRoomFloatWindowView);
        }
    }

    public static void closeFloatIngRoom() {
        if (isMiniStatus()) {
            mRoomFloatWindowView.closeRoomIv.performClick();
        }
    }

    public static boolean canCreateRoomFloatView(Object activity) {
        boolean noResult = false;
        // MainHostActivity is accepted unless its current tab is "main" and that tab's fragment is
        // missing or its position counts as isJxPage. That fragment is cast to HomeFragment. Only
        // the listed activity types are accepted otherwise, and any other object gives false.
        if (activity instanceof MainHostActivity) {
            MainHostActivity mainHostActivity = (MainHostActivity) activity;
            String currTab = mainHostActivity.getCurrTab();
            if (TextUtils.equals(currTab, "main")) {
                Fragment fragment = mainHostActivity.getFragmentByTag(currTab);
                if (fragment == null) {
                    return false;
                }
                HomeFragment homeFragment = (HomeFragment) fragment;
                int curPos = homeFragment.getCurPos();
                if (HomeTabsObj.getInstance().isJxPage(curPos) ) {
                    return false;
                }
            }
            noResult = true;
        } else if (activity instanceof TalkListFragmentActivity
                || activity instanceof WelcomeActivity
                || activity instanceof LoginByThirdActivity
                || activity instanceof FarmilyRoomActivity
                || activity instanceof MyFarmilyFragmentActivity
                || activity instanceof MessageActivity2
                || activity instanceof UpMicTipActivity
                || activity instanceof TractorsActivity
                ||activity instanceof GuangChangTurnActivity
                ||activity instanceof GuangChangTurn2Activity
                ||activity instanceof GuangChangTurn3Activity
                ) {
            noResult = true;
        }
        return noResult;
    }

    public static boolean isMiniStatus() {
        return mRoomFloatWindowView != null;
    }

    /**
     * Outside mini mode this always returns false. In mini mode it returns true when the message,
     * its mResult, or the inner mResult string is null or empty.
     */
    public static boolean isShowErrorToastInMiniStatus(SocketMessage socketMessage) {
        if (!isMiniStatus()) return false;
        else {
            if (socketMessage == null) return true;
            else if (socketMessage.mResult == null) {
                return true;
            } else if (TextUtils.isEmpty(socketMessage.mResult.mResult))
                return true;
            return false;
        }
    }

    private static ViewGroup getViewGroup(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * The context is not used; the answer comes only from LiveRoomShareObject.
     */
    public static boolean isInLiveRoom(Context context) {
        return LiveRoomShareObject.getInstance().isInRoom();
    }

}
