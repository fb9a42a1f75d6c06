/*
 * WebView that stops ancestors from intercepting touches that start inside page regions listed in
 * JsCallClass's view map. It lets them intercept again once a move turns mostly vertical outside
 * those regions. Region bounds come in page units and are scaled by screen density and offset by
 * webToDeviceTop. Each event is still passed on to the normal WebView dispatch.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.symetix.gallavia.bean.JsCallClass;
import cn.symetix.gallavia.ui.ProgressWebView;

import com.garretra.kshare.utils.ULog;

import java.util.Collection;
import java.util.HashMap;

public class InterceptWebView extends ProgressWebView {
    private static final String TAG = InterceptWebView.class.getSimpleName();
    private float lastX, lastY;
    private float density;
    private JsCallClass jsCallClass;

    public InterceptWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setJsCallClass(JsCallClass jsCallClass) {
        this.jsCallClass = jsCallClass;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ULog.d(TAG,"ev action : " + ev.getAction());

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                // A touch starting inside a registered region blocks parent interception for the
                // gesture.
                if (needIntercept((int) ev.getRawY()))requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float rawX = ev.getRawX();
                float rawY = ev.getRawY();
                // Vertical means the y change exceeds the x change since the previous event. A
                // horizontal move never releases the block.
                boolean verMove = Math.abs(rawY - lastY) > Math.abs(rawX - lastX);
                if (verMove && !needIntercept((int) ev.getRawY())) {
                    requestDisallowInterceptTouchEvent(false);
                }
                lastX = rawX;
                lastY = rawY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Gesture end always restores the parents' ability to intercept.
                requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * No JsCallClass, no map or an empty map means nothing is claimed.
     */
    private boolean needIntercept(int rawY) {
        if (jsCallClass == null) {
            return false;
        }
        HashMap<String, JsCallClass.ViewClass> map = jsCallClass.getViewMap();
        if (map == null) {
            return false;
        }

        Collection<JsCallClass.ViewClass> values = map.values();
        // 如果没有设置占位区域，不进行判断
        if (values == null || values.isEmpty()) {
            return false;
        }
        for (JsCallClass.ViewClass viewClass : values) {
            // rawY is in screen coordinates, so webToDeviceTop must be the page's screen top.
            // Example: offset 100, density 3, region top 20 and bottom 60 gives 160 to 280 px,
            // both ends excluded.
            int top = webToDeviceTop + (int) (viewClass.getTop() * density);
            int bottom = webToDeviceTop + (int) (viewClass.getBottom() * density);
            if (rawY > top && rawY < bottom) {
                return true;
            }
        }
        return false;
    }

    private int webToDeviceTop;

    public void setWebToDeviceTop(int top) {
        this.webToDeviceTop = top;
    }
}
