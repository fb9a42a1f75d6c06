package com.garretra.kshare.API;

import android.text.TextUtils;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The legacy request API behind Session.getDefaultAPI(). A call gets one KURL whose base URL is
 * UrlConfig.urlForApiKey(key); a RequestObjParse fills its parameters in parseIn and reads the
 * response text in parseOut. Other request objects get the account sig and a Map argument as GET
 * parameters, and the fields of their response's "result" object copied into their same-named
 * public fields. Errors are read from {"error":..., "code":n, "errmsg":...} by
 * RequestObj.parseError.
 */
public class JSGAPI implements IKAPI {
    private static final String TAG = "JSGAPI";

    private String mUserName;
    private String mPasswordMd5;
    private String mToken;

    @Override
    public List<KURL> parse(APIKey key, RequestObj obj, Object objs) {
        List<KURL> urls = new ArrayList<KURL>();
        KURL url = new KURL();
        url.type = KURL.KURLType.KURL_Type_Default;
        url.baseURL = UrlConfig.urlForApiKey(key);
        if (obj instanceof UrlConfig && !TextUtils.isEmpty(((UrlConfig) obj).getChangeUrl())) {
            url.baseURL = ((UrlConfig) obj).getChangeUrl();
        }
        urls.add(url);

        if (obj instanceof RequestObjParse) {
            ((RequestObjParse) obj).parseIn(key, urls, objs);
        } else if (obj instanceof UrlConfig) {
            url.getParameter.put("tag", UrlConfig.getTag());
        } else {
            url.getParameter.putAll(getToken());
            if (objs instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) objs).entrySet()) {
                    if (e.getKey() != null && e.getValue() != null)
                        url.getParameter.put(e.getKey().toString(), e.getValue().toString());
                }
            }
        }
        return urls;
    }

    @Override
    public List<Object> parse(APIKey key, RequestObj obj, String response) {
        if (obj == null)
            return null;
        JSONObject json = null;
        try {
            if (!TextUtils.isEmpty(response))
                json = new JSONObject(response);
        } catch (JSONException e) {
            ULog.d(TAG, "response of " + key + " is not a JSON object");
        }
        if (json != null)
            obj.parseError(json);

        if (obj instanceof RequestObjParse) {
            ((RequestObjParse) obj).parseOut(key, response);
            return null;
        }
        if (json == null) {
            // Errno 501 marks a body that could not be read as JSON.
            obj.setErrno(501);
            return null;
        }
        if (obj.getErrno() != -1000)
            return null;

        if (obj instanceof UrlConfig) {
            parseConfig((UrlConfig) obj, json);
            return null;
        }

        Object result = json.opt("result");
        if (result instanceof JSONObject) {
            JSONObject res = (JSONObject) result;
            if (obj instanceof WeiBo) {
                weiBoParseOut(key, (WeiBo) obj, res);
            } else {
                fillFields(obj, res);
            }
            if (obj instanceof Account) {
                Account account = (Account) obj;
                String sig = res.optString("sig", res.optString("token", ""));
                if (!TextUtils.isEmpty(sig))
                    account.mToken = sig;
            }
        }
        return null;
    }

    /**
     * Reads the getconfig_20 table {"result":{"urllist":{key:url,...},"tag":...}} into
     * UrlConfig.mUrls (and UrlKey.downloadUrls, which the newer client reads), then saves the
     * config URL for the next start.
     */
    private void parseConfig(UrlConfig config, JSONObject json) {
        JSONObject res = json.optJSONObject("result");
        if (res == null)
            return;
        JSONObject list = res.optJSONObject("urllist");
        if (list == null)
            list = res;
        for (Iterator<String> it = list.keys(); it.hasNext(); ) {
            String k = it.next();
            String v = list.optString(k, "");
            if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v) && !(list.opt(k) instanceof JSONObject)) {
                UrlConfig.mUrls.put(k, v);
                UrlKey.downloadUrls.put(k, v);
            }
        }
        if (res.has("tag"))
            config.setTag(res.optString("tag", ""));
        config.saveUrl();
    }

    /**
     * Fills a WeiBo from one topic object, given as text or JSONObject: each key goes to the
     * public field of the same name; the author's "user" object goes to the account.
     */
    public void weiBoParseOut(APIKey key, WeiBo weibo, Object topic) {
        if (weibo == null || topic == null)
            return;
        JSONObject json;
        try {
            json = topic instanceof JSONObject ? (JSONObject) topic : new JSONObject(topic.toString());
        } catch (JSONException e) {
            ULog.d(TAG, "weiBoParseOut: " + e.getMessage());
            return;
        }
        if (json.has("topic") && json.optJSONObject("topic") != null && !json.has("tid"))
            json = json.optJSONObject("topic");
        fillFields(weibo, json);
        JSONObject user = json.optJSONObject("user");
        if (user != null && weibo.account != null) {
            fillFields(weibo.account, user);
            if (TextUtils.isEmpty(weibo.uid))
                weibo.uid = user.optString("uid", "");
        }
        if (TextUtils.isEmpty(weibo.uid) && weibo.account != null && weibo.account.uid != null)
            weibo.uid = weibo.account.uid;
    }

    /**
     * Copies scalar JSON values into the public, non-final fields of the same name (String, int,
     * long, float, double, boolean).
     */
    static void fillFields(Object target, JSONObject json) {
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String name = it.next();
            Object value = json.opt(name);
            if (value == null || value == JSONObject.NULL || value instanceof JSONObject
                    || value instanceof org.json.JSONArray)
                continue;
            Field f;
            try {
                f = target.getClass().getField(name);
            } catch (NoSuchFieldException e) {
                continue;
            }
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isFinal(mod))
                continue;
            Class<?> t = f.getType();
            try {
                if (t == String.class) {
                    f.set(target, value.toString());
                } else if (t == int.class || t == Integer.class) {
                    f.set(target, json.optInt(name));
                } else if (t == long.class || t == Long.class) {
                    f.set(target, json.optLong(name));
                } else if (t == float.class || t == Float.class) {
                    f.set(target, (float) json.optDouble(name, 0));
                } else if (t == double.class || t == Double.class) {
                    f.set(target, json.optDouble(name, 0));
                } else if (t == boolean.class || t == Boolean.class) {
                    String s = value.toString();
                    f.set(target, "1".equals(s) || "true".equalsIgnoreCase(s));
                }
            } catch (IllegalAccessException | IllegalArgumentException e) {
                ULog.d(TAG, "field " + name + ": " + e.getMessage());
            }
        }
    }

    @Override
    public Map<String, String> getToken() {
        Map<String, String> token = new LinkedHashMap<String, String>();
        if (!TextUtils.isEmpty(mToken))
            token.put("sig", mToken);
        return token;
    }

    @Override
    public void setToken(String token, boolean save) {
        mToken = token;
    }

    @Override
    public void setAuth(String userName, String passwordMd5) {
        mUserName = userName;
        mPasswordMd5 = passwordMd5;
    }
}
