/*
 * Shows a selection list for one permission setting of an item and broadcasts the user's choice on
 * the default EventBus. getInstance packs tid, type and the option list into the fragment
 * arguments. onCreate reads tid and type back, and each item click posts a WeiboPermissionSetEvent
 * built from them.
 */
package cn.symetix.gallavia.ui;

import android.os.Bundle;

import cn.symetix.gallavia.bean.WeiboPermissionSetEvent;
import cn.symetix.gallavia.room.bean.StringSelectBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SongPrivateSetSelectFragment extends BaseSelectFragment {
    /**
     * One of these is passed as type and copied unchanged into every event this fragment posts.
     */
    public static final String TYPE_PRIVATE = "private";
    public static final String TYPE_DOWN = "down";
    public static final String TYPE_HEPAI = "hepai";
    private String tid;
    private String type;

    public static SongPrivateSetSelectFragment getInstance (String tid, String type, ArrayList<StringSelectBean> selectList) {
        SongPrivateSetSelectFragment fragment = new SongPrivateSetSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tid", tid);
        bundle.putString("type", type);
        bundle.putSerializable("selectList", selectList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, tid and type stay null and are posted as null.
        if (getArguments() != null) {
            tid = getArguments().getString("tid");
            type = getArguments().getString("type");
        }
    }

    @Override
    protected void onItemClick(StringSelectBean entry) {
        // The flag is true when the clicked entry's isSelect is 0: isSelect 0 gives true, and 1
        // gives false.
        EventBus.getDefault().post(new WeiboPermissionSetEvent(tid,type, entry.isSelect == 0));
    }
}
