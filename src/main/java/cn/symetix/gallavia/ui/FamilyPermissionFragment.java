/*
 * Selection fragment that reports each item click as an EventBus BaseSelectEvent tagged with the
 * type string it was created with. getInstance stores the type and list in the arguments. onCreate
 * reads only the type back, and onItemClick posts the event.
 */
package cn.symetix.gallavia.ui;

import android.os.Bundle;

import cn.symetix.gallavia.bean.BaseSelectEvent;
import cn.symetix.gallavia.room.bean.StringSelectBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 家族权限选择弹窗
 */
public class FamilyPermissionFragment extends BaseSelectFragment {
    /**
     * Type keys callers can pass to getInstance; they come back unchanged as the posted event's
     * type.
     */
    public static String GIFT_JIESUAN = "gift_jie_shuan";
    public static String JOIN_CHECK = "join_check";

    private String type;
    public static FamilyPermissionFragment getInstance(String type, ArrayList<StringSelectBean> list) {
        FamilyPermissionFragment fragment = new FamilyPermissionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putSerializable("selectList", list);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    @Override
    protected void onItemClick(StringSelectBean selectBean) {
        // The flag is true when the clicked item's isSelect is 0 and false for any other value.
        EventBus.getDefault().post(new BaseSelectEvent(type, selectBean.isSelect == 0));
    }
}
