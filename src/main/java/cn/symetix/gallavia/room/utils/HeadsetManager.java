/*
 * Reports whether any wired, USB or Bluetooth headset is connected, and tells one listener when
 * that changes. registerReceiver first records the current state, then listens for headset-plug
 * and Bluetooth connection broadcasts. Each broadcast schedules a fresh check on the main thread
 * 500 ms later; the check compares the result with the last known state and passes the listener
 * both the change flag and the new state. The receiver, listener and last state are static, so
 * only one registration is active at a time, and unregisterReceiver must run before a new one can
 * take effect.
 */
package cn.symetix.gallavia.room.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class HeadsetManager {

    /**
     * Main-looper handler, so the delayed checks and the listener callbacks run on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** 检查是否有任意耳机（有线或蓝牙）连接 */
    public static boolean isHeadsetConnected(Context context) {
        if (context == null) return false;
        AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return false;

        // On API 23+, input and output devices are scanned, and Bluetooth A2DP and wired
        // headphones count as a headset. Older
        // versions consult only the wired-headset and Bluetooth SCO flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices =
                    audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for (AudioDeviceInfo device : devices) {
                int type = device.getType();
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || type == AudioDeviceInfo.TYPE_USB_HEADSET
                        || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                        || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    return true;
                }
            }
            return false;
        } else {
            return audioManager.isWiredHeadsetOn()
                    || audioManager.isBluetoothScoOn();
        }
    }

    // ---------- 广播接收器：不仅监听耳机变化，还监听 CONNECTION_STATE_CHANGED ----------
    private static BroadcastReceiver headsetReceiver;
    /**
     * Shared by every pending check; after unregister the listener is null, so checks still queued
     * update the state but notify no one.
     */
    private static HeadsetRouteChangeListener listener;
    private static boolean lastHeadsetState = false;

    public interface HeadsetRouteChangeListener {
        /** @param routeChanged 状态是否发生变化 @param isHeadsetConnected 当前是否有耳机连接 */
        void onAudioRouteChanged(boolean routeChanged, boolean isHeadsetConnected);
    }

    public static void registerReceiver(Context context,
                                        HeadsetRouteChangeListener l) {
        // A second call while registered is ignored and keeps the first listener.
        if (context == null || headsetReceiver != null) return;
        listener = l;
        lastHeadsetState = isHeadsetConnected(context);

        headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String action = intent.getAction();
                if (action == null) return;

                // 获取当前耳机状态
                boolean currentState = isHeadsetConnected(ctx);

                // 延迟判定状态变化（用 handler 检查最终状态）

                switch (action) {
                    case AudioManager.ACTION_HEADSET_PLUG:
                    case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                    case BluetoothDevice.ACTION_ACL_CONNECTED:
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                        // Each broadcast posts its own check, so a burst of broadcasts gives
                        // several callbacks; only the first one after a real change reports
                        // routeChanged as true.
                        handler.postDelayed(() -> {
                            boolean newState = isHeadsetConnected(ctx);
                            boolean changed = newState != lastHeadsetState;
                            lastHeadsetState = newState;
                            if (listener != null) {
                                listener.onAudioRouteChanged(changed, newState);
                            }
                        }, 500);
                        break;
                }
            }
        };

        // Matches exactly the four actions the switch above handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(headsetReceiver, filter);
    }

    /**
     * Does nothing if no receiver is registered; the context should be the one used in
     * registerReceiver.
     */
    public static void unregisterReceiver(Context context) {
        if (headsetReceiver != null) {
            context.unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
            listener = null;
        }
    }
}
