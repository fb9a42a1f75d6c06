/*
 * Settings screen with three exclusive choices for automatic playback, stored as 0, 1 or 2 under
 * the preference key play_net. initData reads the stored value and routes it through updata as if
 * the matching row were clicked. Clicks forwarded by the generated binding go through onClick to
 * the same method, which moves the check mark and saves the choice.
 */
package com.garretra.kshare.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.garretra.kshare.utils.PreferencesUtils;

public class AutoPlaySetFragment extends DefaultBaseFragment {

    TextView head_title;

    ImageView iv_all;
    ImageView iv_only_wifi;
    ImageView item_close_select_iv;
    /**
     * 不限制网络，全部播放
     */
    public static final int All = 0;
    /**
     * 仅Wifi
     */
    public static final int WIFI = 1;
    /**
     * 关闭自动播放
     */
    public static final int CLOSE = 2;

    @Override
    protected int preContentView() {
        return R.layout.frag_auto_play_set;
    }

    @Override
    protected void initView(View layout) {
        ButterKnife.bind(this, layout);
        head_title.setText(R.string.home_auto_play_set);
    }

    @Override
    protected void initData() {
        int palyType = PreferencesUtils.loadPrefInt(getActivity(), "play_net", -1);
        // -1 is the default when nothing is stored, so a first visit shows and saves All; a stored
        // value outside 0 to 2 leaves every row unchecked.
        if (palyType == -1 || palyType == 0) {
            updata(R.id.btn_all);
        } else if (palyType == 1) {
            updata(R.id.btn_only_wifi_rl);
        } else if (palyType == 2) {
            updata(R.id.item_close_rl);
        }

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().finish();
                break;
            default:
                // Any id other than back goes to updata, which ignores ids it does not match.
                updata(v.getId());
                break;

        }
    }

    /**
     * Sets the check image on one row, clears the other two, and writes the matching constant;
     * calling it from initData therefore also rewrites the stored value.
     */
    private void updata(int id) {
        if (id == R.id.btn_all) {
            iv_all.setImageResource(R.drawable.ic_checked);
            iv_only_wifi.setImageDrawable(null);
            item_close_select_iv.setImageDrawable(null);

            PreferencesUtils.savePrefInt(getActivity(), "play_net", AutoPlaySetFragment.All);
        } else if (id == R.id.btn_only_wifi_rl) {
            iv_all.setImageDrawable(null);
            iv_only_wifi.setImageResource(R.drawable.ic_checked);
            item_close_select_iv.setImageDrawable(null);
            PreferencesUtils.savePrefInt(getActivity(), "play_net", AutoPlaySetFragment.WIFI);
        } else if (id == R.id.item_close_rl) {
            iv_all.setImageDrawable(null);
            iv_only_wifi.setImageDrawable(null);
            item_close_select_iv.setImageResource(R.drawable.ic_checked);
            PreferencesUtils.savePrefInt(getActivity(), "play_net", AutoPlaySetFragment.CLOSE);
        }
    }
}
