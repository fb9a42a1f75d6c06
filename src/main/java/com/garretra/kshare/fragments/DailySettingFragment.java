/*
 * Screen for the daily sharing setting with two exclusive rows, one allowing everyone and one
 * forbidding sharing. Clicks delivered by the generated binding reach onClick, which either
 * finishes the activity on back or moves the check mark through setSelectStatus.
 */
package com.garretra.kshare.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

/**
 * 类名：DailySettingFragment
 * 功能：每日分享设置
 */

public class DailySettingFragment extends DefaultBaseFragment implements View.OnClickListener {


    public TextView head_title;
    public ImageView shareAllPeopleIv;
    public ImageView shareForbidIv;

    @Override
    protected int preContentView() {
        return R.layout.frag_daily_share_setting;
    }

    @Override
    protected void initView(View v) {
        ButterKnife.bind(this, v);
        head_title.setText(getString(R.string.daily_share_setting));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().finish();
                break;
            case R.id.share_all_people_rl:
                setSelectStatus(true);
                break;
            case R.id.share_forbid_rl:
                setSelectStatus(false);
                break;
            default:
                break;
        }
    }


    /**
     * true checks the share-with-everyone icon and clears the other; false does the reverse. Only
     * the two icons change here.
     */
    private void setSelectStatus(boolean selectStatus){
        if (selectStatus == true){
            shareAllPeopleIv.setImageResource(R.drawable.ic_checked);
            shareForbidIv.setImageDrawable(null);
        } else {
            shareForbidIv.setImageResource(R.drawable.ic_checked);
            shareAllPeopleIv.setImageDrawable(null);
        }
    }

    @Override
    protected void initData() {

    }
}
