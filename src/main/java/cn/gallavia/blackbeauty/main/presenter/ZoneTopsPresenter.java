/*
 * Loads a ranked topic list for a ZoneTopsUII view and picks the request by modeStr. The mode
 * allrank asks for the region stored in RegionSp, and any other mode asks by the mode itself. Each
 * refresh rereads the stored region and builds a new observable. isLoading guards the load, so a
 * second refresh does nothing until the first succeeds or fails. refreshPage must run before
 * getNextPage, which pages the last observable built.
 */
package cn.gallavia.blackbeauty.main.presenter;

import android.content.Context;
import android.text.TextUtils;

import cn.gallavia.blackbeauty.base.bean.TopicList;
import cn.gallavia.blackbeauty.base.presenter.BasePresenter;
import cn.gallavia.blackbeauty.main.api.HomeAPI;
import cn.gallavia.blackbeauty.main.presenter.view.ZoneTopsUII;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.RegionSp;

import com.garretra.kshare.utils.ULog;

import org.dortevel.fastapi.extension.SimpleListObservable;

public class ZoneTopsPresenter extends BasePresenter<ZoneTopsUII> {

    private SimpleListObservable<TopicList> zoneTopsObservable;

    private String modeStr;

    /**
     * Set when a load starts and cleared in both the success and the failure callbacks.
     */
    private boolean isLoading = false;

    public ZoneTopsPresenter(Context context) {
        super(context);
    }


    private String currentRegion = null;


    @Override
    public void onCreate() {
        currentRegion = ISp.BaseSp.getSp(getContext(), RegionSp.class).getRegion();
    }

    public void setModeStr(String modeStr) {
        this.modeStr = modeStr;
    }

    public void refreshPage() {
        // The region is read again here, so a value saved since the last refresh is used.
        currentRegion = ISp.BaseSp.getSp(getContext(), RegionSp.class).getRegion();
        loadZoneTopics();
    }


    public void getNextPage() {
        this.zoneTopsObservable.nextPage();
    }


    private void loadZoneTopics() {
        // The loading indicator is shown even when the call returns early below because a load is
        // already running.
        getUIImpletation().showLoading();
        ULog.d(TAG, "loadZoneTopics: zone=" + currentRegion + "  isloding:" + isLoading);
        if (isLoading) {
            return;
        }
        isLoading = true;
        // A null modeStr, as before setModeStr is called, takes the getZoneTops2 branch.
        if (TextUtils.equals("allrank",modeStr)){
            this.zoneTopsObservable = ((HomeAPI) getApi(HomeAPI.class))
                    .getZoneTops(currentRegion);
        }else{
            this.zoneTopsObservable = ((HomeAPI) getApi(HomeAPI.class))
                    .getZoneTops2(modeStr);
        }

        this.zoneTopsObservable.success((TopicList topicList) -> {
            ULog.out("topicList.isCache=" + topicList.isCacheData());
            ULog.d("ZoneTopsBugs", "cache: " + topicList.isCacheData());
            ULog.d("ZoneTopsBugs", "success: " + topicList.getCount() + topicList.getTopics().size());

            isLoading = false;
            // Cached results only clear isLoading. The view gets topics, with the page index, only
            // from a fresh response.
            if (!topicList.isCacheData())
                getUIImpletation().zoneTopsSuccess(topicList.getTopics(), topicList.onGetPageIndex());
        }).faild((e) -> {
            isLoading = false;
            ULog.d("ZoneTopsBugs", "error: " + e);

            // Only the failure path calls hideLoading in this class.
            getUIImpletation().hideLoading();
        });

    }
}
