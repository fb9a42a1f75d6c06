package cn.gallavia.songstudio;

import android.content.Context;

import com.vivo.mediatune.KaraokeMediaHelper;

/** The app's handle on vivo's device karaoke kit (ear return), first generation. */
public class VivoKaraokeHelper extends KaraokeMediaHelper {
    public VivoKaraokeHelper(Context context) {
        super(context);
    }
}
