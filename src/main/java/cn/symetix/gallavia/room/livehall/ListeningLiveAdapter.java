package cn.symetix.gallavia.room.livehall;

import android.app.Activity;

/**
 * A plain list of rooms (a server-given room list, room search results): one row per room with
 * its name, owner, picture and id, as the room search shows them.
 */
public class ListeningLiveAdapter extends SearchRoomAdapter {

    public ListeningLiveAdapter(Activity context) {
        super(context);
    }
}
