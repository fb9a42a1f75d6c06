package cn.gallavia.vivo.ktvmodule;

import android.content.Context;

import com.vivo.mediatune.KaraokeMediaHelper;

/**
 * The app's handle on vivo's device karaoke kit, second generation: adds the kit's own reverb
 * modes (setCustomMode, 0 = none; VivoV2Echo maps the EffectTypes onto them).
 */
public class VivoKTVHelper extends KaraokeMediaHelper {
    public VivoKTVHelper(Context context) {
        super(context);
    }

    public void setCustomMode(int mode) {
        // The kit's hardware is absent here (see KaraokeMediaHelper), so there is no mode to set.
    }
}
