/*
 * Registers at most one broadcast receiver and forwards each music-stream volume change to the
 * listener. The value passed is the stream's level read fresh from AudioManager, not taken from
 * the broadcast. A non-null mReceiver marks the registered state, so repeated register or
 * unregister calls do nothing. Registration and unregistration are meant to be paired. The volume
 * getters read AudioManager directly and work without registration.
 */
package cn.symetix.gallavia.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Watches the music-stream volume (the phone's volume keys) while recording, through the
 * system's VOLUME_CHANGED_ACTION broadcast, and tells the listener the new volume, so that the
 * tuning panel follows it.
 */
public class VolumeChangeObserver {
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    public interface OnVolumeChangeListener {
        void onVolumeChange(int volume);
    }

    private final Context mContext;
    private final AudioManager mAudioManager;
    private OnVolumeChangeListener mListener;
    private BroadcastReceiver mReceiver;

    public VolumeChangeObserver(Context context) {
        // Uses the application context, so the registration does not keep the given context alive;
        // falls back to the given context when the application context is null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setOnVolumeChangeListener(OnVolumeChangeListener listener) {
        mListener = listener;
    }

    public int getCurrentMusicVolume() {
        return mAudioManager == null ? 0 : mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxMusicVolume() {
        // Without an AudioManager the current volume is 0 and the max is 15, so the fraction below
        // comes out as 0 rather than dividing by zero.
        return mAudioManager == null ? 15 : mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /** The music volume as a fraction of its maximum, 0..1. */
    public float getCurrentVolumeFloat() {
        int max = getMaxMusicVolume();
        // Example: level 6 of max 15 gives 0.4. A max of 0 or less returns 0.
        return max <= 0 ? 0f : (float) getCurrentMusicVolume() / max;
    }

    public void registerVolumeReceiver() {
        // Guards against a second receiver, which would deliver every change twice and leave one
        // receiver that unregister cannot reach.
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast fires for every stream. Only STREAM_MUSIC passes, and a missing
                // stream extra reads as -1 and is ignored.
                if (VOLUME_CHANGED_ACTION.equals(intent.getAction())
                        && intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC
                        && mListener != null) {
                    mListener.onVolumeChange(getCurrentMusicVolume());
                }
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(VOLUME_CHANGED_ACTION));
    }

    public void unregisterVolumeReceiver() {
        if (mReceiver == null) {
            return;
        }
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Cleared so that registerVolumeReceiver can register anew.
        mReceiver = null;
    }
}
