/*
 * Exposes the Honor HnAudioClient device-support check as a static call, and holds fields for an
 * Honor audio client and ear-return client.
 */
package cn.gallavia.songstudio;

import android.content.Context;

import com.hihonor.android.magicx.media.audio.interfaces.HnAudioClient;
import com.hihonor.android.magicx.media.audio.interfaces.HnEarReturnClient;

public class HonorAudioKit {

    private HnAudioClient mHnAudioClient;
    private HnEarReturnClient mHnEarReturnClient;

    public void initialize() {

    }

    public static boolean isDeviceSupported(Context context) {
        return HnAudioClient.isDeviceSupported(context);
    }
}
