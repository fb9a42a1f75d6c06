package com.garretra.kshare.requestobjs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reading helpers shared by the request objects that parse their own answer
 * ({"result": ...} or {"error":..., "code":n, "errmsg":...}).
 */
final class RequestObjs {
    private RequestObjs() {
    }

    /** The whole answer as an object, or null when it is no JSON object. */
    static JSONObject json(Object response) {
        if (response instanceof JSONObject)
            return (JSONObject) response;
        if (response == null)
            return null;
        try {
            return new JSONObject(response.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The "result" object of an answer; null when the answer is an error (the error is then set
     * on obj) or holds no result object.
     */
    static JSONObject result(RequestObj obj, Object response) {
        JSONObject json = json(response);
        if (json == null) {
            obj.setErrno(501);
            return null;
        }
        if (obj.parseError(json))
            return null;
        return json.optJSONObject("result");
    }

    /** The "result" array of an answer, or the array under one of names inside a result object. */
    static JSONArray resultArray(RequestObj obj, Object response, String... names) {
        JSONObject json = json(response);
        if (json == null) {
            obj.setErrno(501);
            return null;
        }
        if (obj.parseError(json))
            return null;
        JSONArray a = json.optJSONArray("result");
        if (a != null)
            return a;
        return array(json.optJSONObject("result"), names);
    }

    /** The first array found under names. */
    static JSONArray array(JSONObject json, String... names) {
        if (json == null)
            return null;
        for (String n : names) {
            JSONArray a = json.optJSONArray(n);
            if (a != null)
                return a;
        }
        return null;
    }

    /** A 0/1 (or true/false) flag; def when the key is absent. */
    static boolean flag(JSONObject json, String name, boolean def) {
        if (json == null || !json.has(name))
            return def;
        String v = json.optString(name, "");
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }
}
