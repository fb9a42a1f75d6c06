/*
 * Keeps a process-wide map of fly resources keyed by id, backed by a JSON file cache.
 * initFlyPathRes loads the cached file into the map and then requests fresh data. parseOut merges
 * or replaces the cache on a background AsyncTask, writes it back, rebuilds the map on the main
 * thread and only then calls the callback. When flyid is set, reply entries are merged over the
 * cached ones; otherwise the reply replaces the cache. checkLocalHasFlyInfo reads from the map.
 */
package com.garretra.kshare.requestobjs;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.symetix.gallavia.room.bean.BaseFlyBean;
import cn.symetix.gallavia.room.bean.FlyBean3;
import cn.symetix.gallavia.room.bean.FlyBean4;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FlyPathResInfoObj extends RequestObj {

    /**
     * Shared by all instances and rebuilt whole on each load: PNG entries become FlyBean3 and SVGA
     * entries become FlyBean4.
     */
    public static HashMap<String, BaseFlyBean> flyBeanHashMap = new HashMap<>();
    private AsyncTask<String,Void,JSONObject> saveTask;

    private DealWithCallBack callBack;

    public String flyid;
    private static final String FLY_RES_FILE = "fly_res_file";


    public FlyPathResInfoObj() {
    }

    public FlyPathResInfoObj(String flyid) {
        this.flyid = flyid;
    }

    // 加载本地缓存的飞资源，再请求更新
    public static void initFlyPathRes() {
        // The cached copy gives lookups data before the network reply arrives.
        Object obj = SharedPreferencesUtil.getObjectFromFile(KShareApplication.getInstance(), FLY_RES_FILE);
        if (obj instanceof String) {
            try {
                JSONObject jsonObject = new JSONObject((String) obj);
                loadFlyData(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This instance has no flyid, so its reply replaces the whole cache instead of merging.
        FlyPathResInfoObj flyPathResInfoObj = new FlyPathResInfoObj();
        flyPathResInfoObj.getFlyPathRes();
    }

    public void getFlyPathRes() {
        doAPI(APIKey.APIKEY_FLY_PATH);
    }

    @Override
    public void parseOut(JSONObject obj) {
        if (obj == null) {
            return;
        }
        saveTask = new AsyncTask<String,Void,JSONObject>(){

            @Override
            protected JSONObject doInBackground(String... params) {
                JSONObject objectRes = null;
                try {
                    // An empty payload returns null; loadFlyData ignores null, so the map is
                    // unchanged, but the callback still runs.
                    if (TextUtils.isEmpty(params[0])) {
                        return null;
                    }
                    Object objResFile = SharedPreferencesUtil.getObjectFromFile(KShareApplication.getInstance(), FLY_RES_FILE);
                    // With no cached file yet, the reply is saved and used as is.
                    if (objResFile == null) {
                        //新增
                        SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), params[0], FLY_RES_FILE);
                        return new JSONObject(params[0]);
                    }

                    // A cached value that is not a String skips both branches and returns null.
                    if (objResFile instanceof String && !TextUtils.isEmpty(params[0])) {
                        objectRes = new JSONObject((String) objResFile);
                        // Merge: each object-valued key in the reply overwrites the same key in
                        // the cache, and other value types are skipped. Cache {"1":A,"2":B} plus
                        // reply {"2":C,"3":D} gives {"1":A,"2":C,"3":D}.
                        if (!TextUtils.isEmpty(flyid)) {
                            JSONObject objectNew = new JSONObject(params[0]);
                            Iterator<String> iterator = objectNew.keys();
                            if (iterator != null) {
                                while (iterator.hasNext()) {
                                    String id = iterator.next();
                                    JSONObject object = objectNew.optJSONObject(id);
                                    if (object != null) {
                                        objectRes.put(id, object);
                                    }
                                }
                            }
                            SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), objectRes.toString(), FLY_RES_FILE);
                            return objectRes;
                        } else {
                            //全更新
                            SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), params[0], FLY_RES_FILE);
                            return new JSONObject(params[0]);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After a JSON error, this returns the cached object if it was already parsed,
                // otherwise null.
                return objectRes;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // Runs on the main thread; the callback fires after the map reload, so lookups
                // made from it see the new data.
                loadFlyData(jsonObject);
                if (callBack != null) {
                    callBack.dealWithFinish();
                }
            }
        }.execute(obj.toString());

    }

    private static void loadFlyData(JSONObject jsonObject) {
        if (jsonObject != null) {
            Iterator<String> iterator = jsonObject.keys();
            if (iterator != null) {
                // Cleared only for non-null input and then refilled, so ids missing from the input
                // disappear from the map.
                flyBeanHashMap.clear();
                while (iterator.hasNext()) {
                    String id = iterator.next();
                    JSONObject object = jsonObject.optJSONObject(id);
                    // The "filetype" value picks the bean class; types other than PNG and SVGA are
                    // not stored.
                    BaseFlyBean.FlyBeanType type = BaseFlyBean.FlyBeanType.getTypeBykey(object.optString("filetype"));
                    switch (type) {
                        case PNG:
                            FlyBean3 flyBean3 = new FlyBean3();
                            flyBeanHashMap.put(id, flyBean3.parse(object));
                            break;
                        case SVGA:
                            FlyBean4 flyBean4 = new FlyBean4();
                            flyBeanHashMap.put(id, flyBean4.parseOut(object));
                            break;

                    }
                }
            }

        }
    }

    // 数据查询
    public static BaseFlyBean checkLocalHasFlyInfo(String flyid) {
        // Returns null when the id is not in the map.
        if (flyBeanHashMap != null) {
            BaseFlyBean result = flyBeanHashMap.get(flyid);
            if (result != null) {
                return result;
            }
        }
        return null;
    }


    public interface DealWithCallBack {
        void dealWithFinish();
    }

    public DealWithCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(DealWithCallBack callBack) {
        this.callBack = callBack;
    }


}
