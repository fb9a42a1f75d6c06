/*
 * Supplies the region picker with the region list and the device's current zone. initData loads
 * the list into the region field with caching turned off. isInRegion and getRegion look names up
 * in that field's map, so they answer from whatever it holds until the load finishes. getLocation
 * asks a config endpoint for the current zone and passes its result field, or a default string, to
 * the view.
 */
package cn.gallavia.blackbeauty.main.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.gallavia.blackbeauty.base.presenter.BasePresenter;
import cn.gallavia.blackbeauty.main.presenter.view.RegionSelectUII;
import cn.symetix.gallavia.utils.NetworkUtils;

import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Region;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class RegionSelectPresenter extends BasePresenter<RegionSelectUII> {

    /**
     * A no-argument Handler is bound to the looper of the thread that creates the presenter;
     * getLocation posts its request through it.
     */
    private Handler mHandler = new Handler();

    public RegionSelectPresenter(Context context) {
        super(context);
    }


    private Region region = new Region();
    /**
     * Reset to null on each getLocation call and set to the default zone string when there is no
     * network.
     */
    String delayProvince = null;


    public void initData() {
        // Caching is turned off so the list is never served from the cache.
        region.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
        region.setListener(new SimpleRequestListener() {

            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                Region region = (Region) obj;
                getUIImpletation().onRegionData(region);
            }

        });
        region.getData();
    }


    /**
     * True when the zone appears as either a key or a value of the loaded map; always false while
     * the map is empty.
     */
    public boolean isInRegion(String zone) {
        return (region != null && region.mMap.size() != 0 && (
                region.mMap.containsValue(zone) || region.mMap.containsKey(zone)));
    }


    /**
     * Returns the map's value for a known key and otherwise returns the key unchanged, so a key
     * missing from the map comes back as itself. A null or empty key gives an empty string.
     */
    public String getRegion(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String temp = key;
        if (region != null && region.mMap.containsKey(key)) {
            temp = region.mMap.get(key);
        }
        return temp;
    }


    public void getLocation() {
        delayProvince = null;
        // When offline, the user gets a toast, but the request below is still posted.
        if (!NetworkUtils.isConnected(getContext())) {
            delayProvince = "全国";
            ToastUtil.showLong("请开启网络后重新定位");
        }
        // The request is posted rather than run inline, so it starts only after the current
        // message on the handler's thread has finished.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    String url = UrlConfig.getConfigUrl("common_getzone");
                    OkHttpUtils.get().url(url).build().execute(new StringCallback() {

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A missing result field falls back to the same default zone
                                // string used when offline.
                                String zone = jsonObject.optString("result", "全国");
                                getUIImpletation().onReceiveLocation(zone);
                            } catch (Exception e) {// JSONException
                                e.printStackTrace();
                            }
                        }

                        // Network errors are dropped, so the view gets no location callback in
                        // that case.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }
                    });
                } catch (Exception e) {
                }
            }
        });

    }
}
