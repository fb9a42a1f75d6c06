/*
 * Shows three gift-related visibility settings of the current account and opens an editor for
 * each. initView binds the views and registers click handling, and onClick routes the taps.
 * onResume reads the account Extension again, so values changed on PrivateSelectFragment show when
 * the screen returns to the front. PrivateMsgPersonalFragment opens this screen from its gift
 * button.
 */
package com.garretra.kshare.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.garretra.kshare.CommonFragmentActivity;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Extension;

public class PrivateMsgGiftFragment extends DefaultBaseFragment implements View.OnClickListener {
    @BindView(R.id.tv_privacy_gift_list)
    public TextView tv_privacy_gift_list;

    @BindView(R.id.tv_privacy_gift_contribute)
    public TextView tv_privacy_gift_contribute;

    @BindView(R.id.tv_privacy_gift_recent)
    public TextView tv_privacy_gift_recent;

    @BindView(R.id.head_title)
    public TextView head_title;

    @Override
    protected int preContentView() {
        return R.layout.frag_private_msg_gift;
    }

    @Override
    protected void initView(View view) {
        ButterKnife.bind(this, view);
        head_title.setText(R.string.gift_history);

        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_gift_contribute).setOnClickListener(this);
        view.findViewById(R.id.btn_gift_recent).setOnClickListener(this);
        view.findViewById(R.id.btn_gift).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }


    @Override
    public void onResume() {
        super.onResume();
        Extension extension = Session.getCurrentAccount().getExtension();
        // For each of the three flags, 0 shows everyone and any other value shows only self.
        tv_privacy_gift_contribute.setText(extension.gift_contrib_lowkey == 0 ? R.string.privacy_all_people : R.string.privacy_only_self);
        tv_privacy_gift_recent.setText(extension.gift_recent_lowkey == 0 ? R.string.privacy_all_people : R.string.privacy_only_self);
        tv_privacy_gift_list.setText(extension.gift_lowkey == 0 ? R.string.privacy_all_people : R.string.privacy_only_self);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.btn_back == id) {
            getActivity().finish();
        } else if (R.id.btn_gift_contribute == id || R.id.btn_gift_recent == id || R.id.btn_gift == id) {
            Bundle bundle = new Bundle();
            bundle.putInt("title", id);
            CommonFragmentActivity.launch(getContext(), PrivateSelectFragment.class, bundle);
        }
    }
}
