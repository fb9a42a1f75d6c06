/*
 * Shows whether the current account's fans and follow lists are visible, and links to their
 * editors and to the gift privacy screen. PrivateMsgFragment opens this screen from its privacy
 * button. onResume reads the account Extension again each time the screen comes to the front, so
 * changes made on launched screens appear on return, and onClick routes the taps.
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

public class PrivateMsgPersonalFragment extends DefaultBaseFragment implements View.OnClickListener{
    @BindView(R.id.tv_privacy_follow)
    public TextView tv_privacy_follow;

    @BindView(R.id.tv_privacy_fans)
    public TextView tv_privacy_fans;

    @BindView(R.id.head_title)
    public TextView head_title;

    @Override
    protected int preContentView() {
        return R.layout.frag_private_msg_personal;
    }

    @Override
    protected void initView(View view) {
        ButterKnife.bind(this, view);
        head_title.setText(R.string.personal_privacy_setting);

        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_fans).setOnClickListener(this);
        view.findViewById(R.id.btn_follow).setOnClickListener(this);
        view.findViewById(R.id.btn_gift).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        Extension extension = Session.getCurrentAccount().getExtension();
        // fans_lowkey and follow_lowkey each show everyone when 0, and only self for any other
        // value.
        tv_privacy_fans.setText(extension.fans_lowkey == 0 ? R.string.privacy_all_people : R.string.privacy_only_self);
        tv_privacy_follow.setText(extension.follow_lowkey == 0 ? R.string.privacy_all_people : R.string.privacy_only_self);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_back == id) {
            getActivity().finish();
        }else if ((R.id.btn_fans == id || R.id.btn_follow == id)) {
            Bundle bundle = new Bundle();
            bundle.putInt("title", id);
            CommonFragmentActivity.launch(getContext(), PrivateSelectFragment.class, bundle);
        } else if (R.id.btn_gift == id) {
            CommonFragmentActivity.launch(getContext(), PrivateMsgGiftFragment.class);
        }
    }
}
