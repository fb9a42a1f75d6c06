// Stand-in for the Honor audio kit (com.hihonor.android.magicx.media.audio, a device library, not served): this device has no Honor audio services.
package com.hihonor.android.magicx.media.audio.interfaces;

/** The audio service's state: 0 ready, 1000 ear return on, else an error. */
public interface IAudioServiceCallback {
    void onResult(int result);
}
