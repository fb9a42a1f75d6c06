/*
 * Asks for the latest app version and fills the public fields from the reply. getGetApkInfoHTTP
 * starts the request, parseIn adds platform=android, and parseOut reads the JSON. An error reply
 * returns before any field is set, and an exception is only logged.
 */
package cn.symetix.gallavia.updateapk;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;
import com.garretra.kshare.utils.ULog;

import org.json.JSONObject;

import java.util.List;

/**
 * The latest published app version: its version name ("5.2.1"), what changed, whether the update is forced,
 * and the apk's download URL.
 */
public class GetApkInfoResponse extends RequestObj implements RequestObjParse {
    public String version;
    public String description;
    public boolean force;
    public String url;

    public void getGetApkInfoHTTP() {
        doAPI(APIKey.APIKEY_GET_APKINFO);
    }

    @Override
    public void parseIn(APIKey ak, List<KURL> urls, Object obj) {
        // Only the first URL of the request gets the platform parameter.
        urls.get(0).getParameter.put("platform", "android");
    }

    @Override
    public void parseOut(APIKey ak, Object obj) {
        try {
            // The reply may be a raw string or an already parsed JSONObject.
            JSONObject object = obj instanceof String ? new JSONObject((String) obj) : (JSONObject) obj;
            if (object == null || parseError(object)) {
                return;
            }
            JSONObject result = object.optJSONObject("result");
            // Fields are read from "result" when it is present, and otherwise from the top level.
            if (result == null) {
                result = object;
            }
            version = result.optString("version", null);
            description = result.optString("description", "");
            Object f = result.opt("force");
            // A JSON boolean is used as it is; any other value is true only if its text is "1". So
            // 1 or "1" give true, while "true", 0 or a missing key give false.
            force = f instanceof Boolean ? (Boolean) f : "1".equals(String.valueOf(f));
            url = result.optString("url", null);
        } catch (Exception e) {
            ULog.out("GetApkInfoResponse.parseOut:err=" + e.getMessage());
        }
    }
}
