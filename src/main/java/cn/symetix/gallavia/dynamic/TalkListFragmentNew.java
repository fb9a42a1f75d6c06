package cn.symetix.gallavia.dynamic;

import android.os.Bundle;

import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.requestobjs.WeiBoList;

/**
 * The messages tab of the main screens (MainHostActivity and MainTabHostActivity add it as tab 3):
 * the private-message pages (people I follow, strangers) of TalkListFragmentSiXin. It shows no list
 * of works, so it has no works-list type (MultiItemAdapter.talk_frag asks for it).
 */
public class TalkListFragmentNew extends TalkListFragmentSiXin {

    /** Signs the user in to IM: its sync, once done, loads both pages' conversations (AcConversationPresenter). */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TxImManager.getInstance().initTxSdkAndLogin(getActivity());
    }

    public WeiBoList.WeiBoListType getType() {
        return null;
    }
}
