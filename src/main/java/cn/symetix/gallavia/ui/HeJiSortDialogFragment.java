/*
 * Offers a two-item sort choice, in order or reversed, preselecting one item from the reverse
 * argument, and posts a HeJiSortEvent when an item is tapped.
 */
package cn.symetix.gallavia.ui;

import android.os.Bundle;

import cn.symetix.gallavia.bean.HeJiSortEvent;
import cn.symetix.gallavia.room.bean.StringSelectBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 合集排序弹框
 */
public class HeJiSortDialogFragment extends BaseSelectFragment {

    private int reverse = 0;

    public static HeJiSortDialogFragment getInstance(int reverse) {
        HeJiSortDialogFragment dialogFragment = new HeJiSortDialogFragment();
        Bundle bundle = new Bundle();
        // Kept in the fragment arguments, so onCreate can read it again whenever the fragment is
        // recreated.
        bundle.putInt("reverse", reverse);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            reverse = getArguments().getInt("reverse", 0);
        }
        selectList = new ArrayList<StringSelectBean>() {
            {
                // A reverse of 0 marks the first item selected and 1 the second; any other value
                // marks neither.
                add(new StringSelectBean("顺序排序", (reverse == 0) ? 1 : 0));
                add(new StringSelectBean("倒序排序", (reverse == 1) ? 1 : 0));
            }
        };
    }

    @Override
    protected void onItemClick(StringSelectBean selectBean) {
        // The event's flag is true when the tapped item was not the one already selected.
        EventBus.getDefault().post(new HeJiSortEvent("", selectBean.isSelect == 0));
    }
}
