package cn.symetix.gallavia.room.test.roomlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a room's public messages (the chat screen of the room pages); the swipe list
 * hands it to its recycler view so that vertical swipes on it scroll the messages, not the rooms.
 */
public class PublicItemsListView extends ListView {

    public PublicItemsListView(Context context) {
        super(context);
    }

    public PublicItemsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublicItemsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
