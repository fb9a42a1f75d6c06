/*
 * Opens the region picker and listens for its region result. A non-empty region that arrives is
 * kept in currentRegion, saved through RegionSp and passed to the SongHostUI view. One receiver
 * object is reused, so registerRegion and unregisterRegion must be called in pairs.
 */
package cn.gallavia.blackbeauty.main.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import cn.gallavia.blackbeauty.base.presenter.BasePresenter;
import cn.gallavia.blackbeauty.main.presenter.view.SongHostUI;
import cn.gallavia.blackbeauty.main.ui.RegionSelectActivity;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.RegionSp;

public class SongHotPresenter extends BasePresenter<SongHostUI> {

    private final String TAG = SongHotPresenter.class.getSimpleName();

    public SongHotPresenter(Context context) {
        super(context);
    }


    private RegionSelectBroadCastReceiver regionReceiver = new RegionSelectBroadCastReceiver();


    /**
     * Null until a region broadcast arrives. An empty or missing region is still stored here but
     * is not saved or passed on.
     */
    private String currentRegion;

    public void gotoRegionSelect() {
        RegionSelectActivity.launch(getContext());
    }

    public String getCurrentRegion() {
        return currentRegion;
    }

    public void registerRegion() {
        try {
            // Only the region result action is registered. onReceive does not check the action, so
            // this filter alone decides what reaches it.
            getContext().registerReceiver(regionReceiver, new IntentFilter("BROADCAST_REGION_SELECT_RESULT"));
        } catch (Exception e) {
        }
    }

    public void unregisterRegion() {
        try {
            getContext().unregisterReceiver(regionReceiver);
        } catch (Exception e) {
        }
    }

    class RegionSelectBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            currentRegion = intent.getStringExtra("region");
            if (!TextUtils.isEmpty(currentRegion)) {
                ISp.BaseSp.getSp(getContext(), RegionSp.class).saveRegion(currentRegion);
                getUIImpletation().onRegionChange(currentRegion);
            }
        }
    }
}
