/*
 * Keeps a process-wide map from bubble id to ChatBubbleBean, loaded from a cached JSON file and
 * refreshed from the server. initGetSvgaChatResInfo first fills the map from the file, then passes
 * APIKEY_BUBBLE_PATH to doAPI on a new instance. parseOut(JSONObject) saves the reply on a
 * background thread, either replacing the cache or merging into it when bubble_id is set. It then
 * rebuilds the map and calls the callback on the main thread. checkLocalHasBubbleInfo reads the
 * map by id.
 */
package com.garretra.kshare.requestobjs;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.symetix.gallavia.room.bean.ChatBubbleBean;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SvgaBubbleResInfoObj extends RequestObj {
    /**
     * Static and shared by all instances; loadBubbleData clears and refills it, and lookups return
     * null until it has been loaded.
     */
    public static HashMap<String, ChatBubbleBean> svgaChatBubbleBeanHashMap = new HashMap<>();
    private static final String BUBBLE_RES_FILE = "bubble_res_file";
    public String bubble_id;
    private AsyncTask<String, Void, JSONObject> saveTask;
    public DealWithCallBack callBack;

    public SvgaBubbleResInfoObj(String bubble_id) {
        this.bubble_id = bubble_id;
    }

    public SvgaBubbleResInfoObj() {

    }

    public static void initGetSvgaChatResInfo() {
        // The file is read on the calling thread, so lookups can work before the server reply
        // arrives.
        Object object = SharedPreferencesUtil.getObjectFromFile(KShareApplication.getInstance(), BUBBLE_RES_FILE);
        if (object instanceof String) {
            try {
                JSONObject jsonObject = new JSONObject((String) object);
                loadBubbleData(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SvgaBubbleResInfoObj svgaBubbleResInfoObj = new SvgaBubbleResInfoObj();
        svgaBubbleResInfoObj.getSvgaChatResInfo();
    }

    public void getSvgaChatResInfo() {
        doAPI(APIKey.APIKEY_BUBBLE_PATH);
    }

    public void parseOut(JSONObject object) {
        if (object != null) {
            saveTask = new AsyncTask<String, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(String... params) {
                    JSONObject jsonObject = null;
                    try {
                        // Empty reply text yields null, which loadBubbleData ignores, so the map
                        // keeps its current entries.
                        if (TextUtils.isEmpty(params[0])) {
                            return null;
                        }
                        Object object = SharedPreferencesUtil.getObjectFromFile(KShareApplication.getInstance(), BUBBLE_RES_FILE);
                        // With no cache yet, the reply is stored and used as it is.
                        if (object == null) {
                            SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), params[0], BUBBLE_RES_FILE);
                            return new JSONObject(params[0]);
                        }
                        //本地和服务器返回的数据结合
                        if (object instanceof String && !TextUtils.isEmpty(params[0])) {
                            jsonObject = new JSONObject((String) object);
                            // With a bubble_id, each object entry of the reply is added to the
                            // cached object or replaces the entry with the same key; e.g. cached
                            // {a, b} plus reply {b', c} gives {a, b', c}. Without a bubble_id, the
                            // reply replaces the cache entirely.
                            if (!TextUtils.isEmpty(bubble_id)) {
                                JSONObject jsonObject1 = new JSONObject(params[0]);
                                Iterator<String> iterator = jsonObject1.keys();
                                if (iterator != null) {
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        JSONObject item = jsonObject1.optJSONObject(key);
                                        if (item != null) {
                                            jsonObject.put(key, item);
                                        }
                                    }
                                }
                                SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), jsonObject.toString(), BUBBLE_RES_FILE);
                            } else {
                                jsonObject = new JSONObject(params[0]);
                                SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), params[0], BUBBLE_RES_FILE);
                            }
                            return jsonObject;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached when the cache holds something other than a String, or after a parse
                    // error; jsonObject is then null or still the unmerged cache.
                    return jsonObject;
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    super.onPostExecute(result);
                    // Runs on the main thread, so the map is rebuilt there before the callback
                    // fires; the callback fires even when result is null.
                    loadBubbleData(result);
                    if (callBack != null) {
                        callBack.dealWithFinish();
                    }
                }
            };
            saveTask.execute(object.toString());
        }

    }

    private static void loadBubbleData(JSONObject jsonObject) {
        if (jsonObject != null) {
            Iterator<String> iterator = jsonObject.keys();
            if (iterator != null) {
                // Cleared before refilling, so entries whose value is not an object are dropped
                // rather than kept from an earlier load.
                svgaChatBubbleBeanHashMap.clear();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject object = jsonObject.optJSONObject(key);
                    if (object != null) {
                        ChatBubbleBean temp = new ChatBubbleBean();
                        temp.parseJson(object);
                        svgaChatBubbleBeanHashMap.put(key, temp);
                    }
                }
            }
        }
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

    /**
     * Returns null for an unknown id or before any load has filled the map.
     */
    public static ChatBubbleBean checkLocalHasBubbleInfo(String id) {
        if (svgaChatBubbleBeanHashMap != null) {
            ChatBubbleBean temp = svgaChatBubbleBeanHashMap.get(id);
            if (temp != null) {
                return temp;
            }
        }
        return null;
    }
}
