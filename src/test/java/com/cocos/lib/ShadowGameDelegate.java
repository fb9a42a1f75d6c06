// Stand-in for the host part of the Cocos Creator engine (com.cocos.lib): its native library and the theme scripts it runs are not here.
package com.cocos.lib;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The engine as loaded: onCreate does what the app's code does around the native library (config,
 * surface, the engine's Java side) and reports the engine created, and once the theme is loaded
 * the theme's script tells the app about it on COCOS_FROM_JS, here the config it was given.
 */
@Implements(GameDelegate.class)
public class ShadowGameDelegate {
    @RealObject private GameDelegate real;

    /** The loaded theme's script: the config it was given (what it tells the app) and where its play ends (seconds). */
    private static String script = "{}";
    private static float scriptEnd;

    @Implementation
    protected void onCreate(Activity activity, FrameLayout rootLayout, String sdcardPath, GameDelegate.Config config, Bundle savedInstanceState) {
        if (real.mCreated)
            return;
        real.mActivity = activity;
        real.mRootLayout = rootLayout;
        real.genConfigFile(sdcardPath, config);
        real.onCreateSurfaceView();
        GlobalObject.init(activity, activity);
        CocosHelper.registerBatteryLevelReceiver(activity);
        CocosHelper.init();
        CocosAudioFocusManager.registerAudioFocusListener(activity);
        CanvasRenderingContext2DImpl.init(activity);
        real.mSensorHandler = new CocosSensorHandler(activity);
        real.mNativeHandle = 1;
        real.mCreated = true;
        real.mInDestroying = false;
        String loaded = TextUtils.isEmpty(config.config_js) ? "{}" : config.config_js;
        script = loaded;
        scriptEnd = config.end_time_seconds;
        new Handler(Looper.getMainLooper()).post(() -> JsbBridgeWrapper.getInstance().onScriptEvent("COCOS_FROM_JS", loaded));
    }

    /**
     * The scripts' side of the bridge, as a theme's script answers what the app sends it: a request (COCOS_TO_JS)
     * with its state and the request's id, which tells the app the request is done; "record" by playing the theme
     * from the asked time to its end into the recording, reporting its progress (ms) and its end.
     */
    @Implements(JsbBridgeWrapper.class)
    public static class ShadowJsbBridgeWrapper {
        @RealObject private JsbBridgeWrapper real;

        @Implementation
        protected void dispatchEventToScript(String event, String data) {
            Handler main = new Handler(Looper.getMainLooper());
            if ("COCOS_TO_JS".equals(event)) {
                JSONObject state = JSON.parseObject(script);
                state.put("request_id", JSON.parseObject(data).get("request_id"));
                main.post(() -> real.onScriptEvent("COCOS_FROM_JS", state.toJSONString()));
            } else if ("record".equals(event)) {
                int start = Math.round(Float.parseFloat(Uri.parse(data).getQueryParameter("startSaveTime")) * 1000);
                int end = Math.max(start, Math.round(scriptEnd * 1000));
                for (int current : new int[]{0, end - start})
                    main.post(() -> real.onScriptEvent("record-on-progress", "{\"current\":" + current + ",\"start\":" + start + ",\"end\":" + end + "}"));
                main.post(() -> real.onScriptEvent("record-finished", ""));
            }
        }
    }
}
