// Stand-in for the Cocos Creator Android runtime (com.cocos.lib), the engine that plays the theme stories; the engine and its scripts are not here.
package com.cocos.lib;

import android.content.Context;
import android.media.AudioManager;

/** Holds audio focus for the game and tells whether another app has taken it. */
public class CocosAudioFocusManager {
    private static boolean sFocusLoss = false;
    private static final AudioManager.OnAudioFocusChangeListener LISTENER = change ->
            sFocusLoss = change == AudioManager.AUDIOFOCUS_LOSS
                    || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;

    public static void registerAudioFocusListener(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            int r = am.requestAudioFocus(LISTENER, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            sFocusLoss = r != AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    public static void unregisterAudioFocusListener(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.abandonAudioFocus(LISTENER);
        }
        sFocusLoss = false;
    }

    public static boolean isAudioFocusLoss() {
        return sFocusLoss;
    }
}
