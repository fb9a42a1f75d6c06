/*
 * Playback settings screen with a default mute toggle and a row that opens the auto-play screen.
 * The toggle state is read from ac_default_mute when the view is built and written back on each
 * click. The auto-play hint is refreshed in onResume from the play_net value that
 * AutoPlaySetFragment saves, so it updates on return from that screen.
 */
package com.garretra.kshare.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.MyToggleButtonRed;

import com.garretra.kshare.CommonFragmentActivity;
import com.garretra.kshare.utils.PreferencesUtils;

/**
 * 类名：PlaySetFragment
 * 功能：播放设置
 */

public class PlaySetFragment extends DefaultBaseFragment implements View.OnClickListener{

    MyToggleButtonRed setting_voice_animal_btn;
    TextView head_title;
    TextView tv_auto_play_tip;
    /**
     * Mirrors the toggle and the stored ac_default_mute value; false when nothing is stored.
     */
    boolean isMute = false;

    @Override
    protected int preContentView() {
        return R.layout.fragment_play_set;
    }

    @Override
    protected void initView(View v) {
        ButterKnife.bind(this, v);
        head_title.setText(R.string.setting_default_playing);
        isMute = PreferencesUtils.loadPrefBoolean(
                getActivity(), "ac_default_mute", false);
        setting_voice_animal_btn.setChecked(isMute);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing value reads as All; any value besides 0 and 1 shows the closed hint.
        int playType = PreferencesUtils.loadPrefInt(getActivity(), "play_net", AutoPlaySetFragment.All);
        if (playType == AutoPlaySetFragment.All){
            tv_auto_play_tip.setText(R.string.setting_auto_play_tip_all);
        } else if (playType == AutoPlaySetFragment.WIFI){
            tv_auto_play_tip.setText(R.string.setting_auto_play_tip_wifi);
        } else {
            tv_auto_play_tip.setText(R.string.setting_auto_play_tip_close);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_voice_animal_btn_bg:
                // Flips the local flag, then updates the toggle and the stored value so all three
                // agree.
                isMute = !isMute;
                setting_voice_animal_btn.setChecked(isMute);
                PreferencesUtils.savePrefBooleanWriteable(getActivity(), "ac_default_mute", isMute);
                break;
            case R.id.auto_play_rl:
                CommonFragmentActivity.launch(getContext(), AutoPlaySetFragment.class);
                break;
            case R.id.btn_back:
                getActivity().finish();
                break;
        }
    }


    @Override
    protected void initData() {

    }
}
