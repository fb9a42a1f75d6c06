/*
 * Shows the turn-room layout as a 130dp by 180dp overlay window centred on screen through the
 * application's WindowManager, without taking focus, and takes it down with remove. show must run
 * before remove, because remove uses the window manager and container that show creates. show also
 * reads the system status bar height, which is only logged.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.R;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.UIUtil;

public class TurnRoomWindowDialog {

    RelativeLayout container;
    //手机桌面窗口
    WindowManager windowManager;

    //窗口的LayoutParams参数
    WindowManager.LayoutParams params;

    //状态栏高度
    int statusBarHeight = -1;

    private Handler handler = new Handler();

    private String rid;

    public TurnRoomWindowDialog setRid(String rid) {
        this.rid = rid;
        return this;
    }

    public void show(){
        params = new WindowManager.LayoutParams();

        // The application context is used, so the window does not depend on any activity.
        windowManager = (WindowManager) KShareApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);

        //设定窗口的类型
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        // Translucent pixel format, so transparent parts of the layout show what lies underneath.
        params.format = PixelFormat.RGBA_8888;

        //设置浮动窗口不可聚焦
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // With CENTER gravity, x and y are offsets from the screen centre, so zero places the
        // window exactly in the middle.
        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 0;

        // These window params set the size, since the inflated root below has no parent to take
        // XML params from.
        params.width = UIUtil.getInstance().dp2px(130);
        params.height = UIUtil.getInstance().dp2px(180);
        container = (RelativeLayout) LayoutInflater.from(KShareApplication.getInstance()).inflate(R.layout.dialog_turn_room, null);
        // The overlay window type needs the draw-over-other-apps permission; without it this call
        // throws.
        windowManager.addView(container,params);

        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        //获取状态栏高度
        int resourceId = KShareApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is not found, which leaves statusBarHeight at
        // -1.
        if (resourceId > 0) {
            statusBarHeight = KShareApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
        }

        Log.i("TurnRoomWindowDialog", "状态栏高度为:" + statusBarHeight);

    }


    public void remove(){
        // Removes the container added by the most recent show.
        windowManager.removeView(container);
    }
}
