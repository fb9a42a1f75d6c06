// Stand-in for the host part of the Cocos Creator engine (com.cocos.lib): its native library and the theme scripts it runs are not here.
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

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
        new Handler(Looper.getMainLooper()).post(() -> JsbBridgeWrapper.getInstance().onScriptEvent("COCOS_FROM_JS", loaded));
    }
}
