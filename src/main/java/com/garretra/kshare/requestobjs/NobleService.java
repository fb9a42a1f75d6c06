/*
 * Connects users to a customer-service account for chat. The static helpers read the service uid
 * list from SimpleUserList and treat its first entry as the service. They either open a message
 * screen or send an anonymous user to login. The instance methods store the message or rely on
 * userId, then issue a request by key. parseIn posts the session token plus fields for that key,
 * and parseOut keeps the reply's status.
 */
package com.garretra.kshare.requestobjs;

import android.content.Context;
import android.text.TextUtils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MessageActivity2;
import cn.symetix.gallavia.login.LoginByThirdActivity;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ULog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NobleService extends RequestObj implements RequestObjParse {

    public static final String SERVICE_ID = "12073661";
    public static final String SERVICE_NAME = "guizukefu";
    public static final String SERVICE_PW = "<SERVICE_PASSWORD>";
    public static final boolean SERVICE_CLIENT = false;
    public int status;
    /**
     * Must be set before startService, stopService or getServiceStatus, whose requests post it as
     * "uid".
     */
    public String userId;
    /**
     * Set by feedback and sendChat just before their requests; parseIn posts whatever was stored
     * last.
     */
    public String msg;

    public static boolean isService(String uid) {
        return getServiceIdList().contains(uid);
    }

    public static void talkToService(Context context) {
        if (Session.getCurrentAccount().isAnonymous()) {
            // Login is opened with the application instance, not the passed context.
            LoginByThirdActivity.launch(KShareApplication.getInstance());
        } else {
            // When no uid exists, getServiceId has already shown a network-error toast and returns
            // null, so nothing opens.
            if (!TextUtils.isEmpty(getServiceId())) {
                MessageActivity2.launch(context, getServiceId());
            }
        }
    }

    public void feedback(String msg1) {
        msg = msg1;
        doAPI(APIKey.APIKey_Service_Notify);
    }

    public void startChat() {
        doAPI(APIKey.APIKey_Start_Chat);
    }

    public void sendChat(String msg1) {
        msg = msg1;
        doAPI(APIKey.APIKey_Send_Chat);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object in) {
        KURL url = urls.get(0);
        url.postParameter.putAll(Session.getDefaultAPI().getToken());
        switch (key) {
            case APIKey_Service_Start:
                url.postParameter.put("uid", userId);
                break;
            case APIKey_Service_Notify:
                url.postParameter.put("msg", msg);
                url.postParameter.put("to_uid", getServiceId());
                break;
            case APIKey_Start_Chat:
                url.postParameter.put("service_uid", getServiceId());
                break;
            case APIKey_Send_Chat:
                url.postParameter.put("msg", msg);
                break;
            case APIKey_Service_End:
                url.postParameter.put("uid", userId);
                break;
            case APIKey_Service_Status:
                url.postParameter.put("uid", userId);
                break;
            default:
                break;
        }
    }

    public static List<String> getServiceIdList() {
        return SimpleUserList.getServiceUids();
    }

    private static String getServiceId() {
        // A null or empty list gives null after a toast; otherwise the first uid in list order is
        // the service.
        if (getServiceIdList() == null || getServiceIdList().size() == 0) {
            ToastUtil.showShort(KShareApplication.getInstance().getString(R.string.neterror));
            return null;
        }
        return getServiceIdList().get(0);
    }

    @Override
    public void parseOut(APIKey key, Object out) {
        ULog.out("NobleService.parseOut:retValue=" + out);
        try {
            JSONObject retValue;
            if (out instanceof String) {
                retValue = new JSONObject((String) out);
            } else {
                retValue = (JSONObject) out;
            }
            if (retValue != null) {
                // optInt gives 0 when "status" is absent. A null reply skips the update and keeps
                // the old status.
                status = retValue.optInt("status");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            ULog.out("NobleService.parseOut:err=" + e1.getMessage());
        }

        ULog.out("NobleService.parseOut:screenAd=" + this);
    }

    public void startService() {
        doAPI(APIKey.APIKey_Service_Start);
    }

    public void stopService() {
        doAPI(APIKey.APIKey_Service_End);
    }

    public void getServiceStatus() {
        doAPI(APIKey.APIKey_Service_Status);
    }
}
