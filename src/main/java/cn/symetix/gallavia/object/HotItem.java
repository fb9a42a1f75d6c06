package cn.symetix.gallavia.object;

import java.util.List;

/**
 * One entrance row of the hot page (HotActivity, HotAdapter): its kind, icon, background and title
 * (mTitle over mTitleRes), the whole list it opens (mHotList: a UserList, WeiBoList or RoomList)
 * and the slice of that list the row shows (mList).
 */
public class HotItem {
    public enum HOT_ITEM_TYPE {
        HOT_SINGER,
        HOT_SONGS,
        NEW_SONGS,
        HOT_ROOM,
    }

    public HOT_ITEM_TYPE mType;
    public int mIconRes;
    public int mBackRes;
    public int mTitleRes;
    public String mTitle;
    public Object mHotList;
    public List<Object> mList;
}
