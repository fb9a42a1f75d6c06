package cn.symetix.gallavia.dynamic;

import com.garretra.kshare.requestobjs.WeiBoList;

/**
 * The messages tab of the main screen: the private-message pages (people I follow, strangers) of
 * TalkListFragmentSiXin. It shows no list of works, so it has no works-list type.
 */
public class TalkListFragmentNew extends TalkListFragmentSiXin {

    /** The works-list type this page shows; none. */
    public WeiBoList.WeiBoListType getType() {
        return null;
    }
}
