/*
 * Chooses a row layout and grid width for each Room in a two-type list. Rooms with a positive top
 * value become RECOMMEND, use the top layout and span 2 grid cells; all others become ITEM, use
 * the new layout and span 1. Type ordinals serve as the integer view types, and parse turns them
 * back into constants.
 */
package cn.gallavia.blackbeauty.main.adapter;

import cn.gallavia.blackbeauty.base.bean.Room;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.MultiItemTypeSupport;

public class PickRoomMultiTypeSupport implements MultiItemTypeSupport<Room> {

    public enum Type {
        RECOMMEND,
        ITEM,
        ;

        public static Type parse(int i) {
            for (Type t : values()) {
                if (i == t.ordinal())
                    return t;
            }
            // Returns null when no constant has ordinal i, for example i = 2.
            return null;
        }
    }

    BaseRecyclerAdapter.SpanSizeLookup spanSizeLookup = new BaseRecyclerAdapter.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position, Object o) {
            return (o instanceof Room && ((Room) o).getTop() > 0) ? 2 : 1;
        }
    };

    @Override
    public int getLayoutId(int itemType) {
        Type type = Type.parse(itemType);
        int layoutId = 0;
        switch (type) {
            case RECOMMEND:
                layoutId = R.layout.bb_item_pick_room_top;
                break;
            case ITEM:
                layoutId = R.layout.bb_item_pick_room_new;
                break;
        }
        return layoutId;
    }

    @Override
    public int getItemViewType(int pos, Room room) {
        return room.getTop() > 0 ? Type.RECOMMEND.ordinal() : Type.ITEM.ordinal();
    }
}
