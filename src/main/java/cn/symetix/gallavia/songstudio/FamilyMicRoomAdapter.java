package cn.symetix.gallavia.songstudio;

import android.app.Activity;

import cn.symetix.gallavia.main.MicRoomAdapter;

/** The rows of the family mic rooms: the mic room rows showing the owner's club name. */
public class FamilyMicRoomAdapter extends MicRoomAdapter {
    public FamilyMicRoomAdapter(Activity context) {
        super(context);
        isFarmily = true;
    }
}
