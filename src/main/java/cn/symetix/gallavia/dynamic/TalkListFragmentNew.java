package cn.symetix.gallavia.dynamic;

import com.garretra.kshare.requestobjs.WeiBoList;

/**
 * The messages tab of the main screens (MainHostActivity and MainTabHostActivity add it as tab 3,
 * "消息"): the message tabs of TalkListFragmentSiXin. getType() names the WeiBoList feed shown
 * when the page serves as a feed list (MultiItemAdapter.talk_frag labels the AtMe items).
 */
public class TalkListFragmentNew extends TalkListFragmentSiXin {

    private WeiBoList.WeiBoListType type;

    public WeiBoList.WeiBoListType getType() {
        return type;
    }
}
