/*
 * Maps mixed feed objects to view types, layouts and grid span sizes for a multi-type recycler
 * adapter. Room lists and user lists become card rows that share one card layout and take two
 * spans. Every other object is a plain topic item taking one span. View types are the ordinals of
 * the Type enum, and getLayoutId turns them back into an enum value with parse.
 */
package cn.gallavia.blackbeauty.main.adapter;

import cn.gallavia.blackbeauty.base.bean.BaseListModel;
import cn.gallavia.blackbeauty.base.bean.RoomList;
import cn.gallavia.blackbeauty.base.bean.UserList;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.MultiItemTypeSupport;

public class PickFullMultiTypeSupport implements MultiItemTypeSupport<Object> {
				/**
				 * Room and user lists are widened to two spans so the card rows can stretch; every
				 * other object takes one.
				 */
				BaseRecyclerAdapter.SpanSizeLookup spanSizeLookup = new BaseRecyclerAdapter.SpanSizeLookup() {
						@Override
						public int getSpanSize(int position, Object object) {
								// An object must be both a BaseListModel and one of the two list
								// types to get two spans.
								if(object instanceof BaseListModel && (object instanceof RoomList ||  object instanceof UserList)) {
										return 2;
								}
								return 1;
						}
				};

				@Override
				public int getLayoutId(int itemType) {
						Type type = Type.parse(itemType);
						switch (type) {
								case CARD_ROOM:
								// Both card kinds share the same outer layout; only the adapter
								// bound inside differs.
								case CARD_USER: return R.layout.bb_item_room_card;
								case ITEM: return R.layout.bb_item_hot_topic;
								default: return 0;
						}
				}

				@Override
				public int getItemViewType(int pos, Object object) {
						if(object instanceof BaseListModel) {
								if(object instanceof RoomList){
										return Type.CARD_ROOM.ordinal();
								}else if(object instanceof UserList){
										return Type.CARD_USER.ordinal();
								}
						}
						// Anything else, including a BaseListModel that is neither list type,
						// falls back to the plain item type.
						return Type.ITEM.ordinal();
				}


		public enum Type {
				CARD_ROOM, CARD_USER, ITEM;

				/**
				 * Scans the values for a matching ordinal, so 0, 1 and 2 map to CARD_ROOM,
				 * CARD_USER and ITEM, while any other value, such as 3 or -1, returns null.
				 */
				public static Type parse(int i) {
						Type[] types = values();
						int length = types.length;
						for (int index = 0; index < length; ++index) {
								Type type = types[index];
								if (i == type.ordinal()) {
										return type;
								}
						}
						return null;
				}
		}
}
