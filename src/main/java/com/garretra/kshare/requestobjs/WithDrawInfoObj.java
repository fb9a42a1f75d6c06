/*
 * Builds and reads three withdrawal API calls: fetching withdrawal info, opening an access type
 * and closing one. The request methods store their arguments in fields before calling doAPI.
 * parseIn copies those fields, with the current session token as sig, into the post parameters for
 * the matching API key. parseOut turns the response into a JSONObject and stops on parseError or
 * an empty result. Otherwise it copies the info fields from a Gson-built instance of this same
 * class, or records whether result equals ok, and callers read the outcome through the getters.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.IdentityBean;
import com.garretra.kshare.bean.LoginWxBean;
import com.garretra.kshare.bean.MoneyInfoBean;
import com.garretra.kshare.bean.TxAgreement;
import com.garretra.kshare.bean.TxWeixinBean;

import java.util.List;

import org.json.JSONObject;

/**
 * 提现信息
 *
 */
public class WithDrawInfoObj extends RequestObj implements RequestObjParse {
    private String param_access_type;
    private String param_sid;
    private String param_code;

    /**
     * Takes no arguments because parseIn sends only the session token for this key.
     */
    public void getWithdrawalInfo() {
        doAPI(APIKey.APIKEY_WITHDRAWAL_INFO);
    }

    /**
     * access_type is held in a field until parseIn puts it into the request.
     */
    public void doWithdrawalOpenAccess(String access_type) {
        this.param_access_type = access_type;
        doAPI(APIKey.APIKEY_WITHDRAWAL_OPEN_SUC);
    }

    /**
     * The three arguments go out as access_type, sid and code.
     */
    public void closeAccess(String type, String sid, String code) {
        this.param_access_type = type;
        this.param_access_type = type;
        this.param_sid = sid;
        this.param_code = code;
        doAPI(APIKey.APIKEY_LIVE_WITHDRAWAL_CLOSE_ACCESS);
    }

    public static final String FENBEI = "fenbei";
    public static final String CASH = "cash";

    /**
     * Gson fills these fields from the info result by their field names, so each name has to match
     * its JSON key exactly.
     */
    private MoneyInfoBean fenbei;
    private MoneyInfoBean cash;
    private IdentityBean identity;
    private TxWeixinBean wx_withdrawal;
    private String phone;
    private LoginWxBean weixin;
    private String error_message;
    /**
     * Only the close-access branch of parseOut sets this back to false, so a reused instance may
     * keep a true from an earlier call.
     */
    private boolean isResultOk;

    private TxAgreement yzh_contract;
    private TxAgreement withdrawal_contract;

    private String result_alert_msg;
    //协议
    private String notice;


    public MoneyInfoBean getFenbei() {
        return fenbei;
    }

    public void setFenbei(MoneyInfoBean fenbei) {
        this.fenbei = fenbei;
    }

    public MoneyInfoBean getCash() {
        return cash;
    }

    public void setCash(MoneyInfoBean cash) {
        this.cash = cash;
    }

    public IdentityBean getIdentity() {
        return identity;
    }

    public void setIdentity(IdentityBean identity) {
        this.identity = identity;
    }

    public TxWeixinBean getWx_withdrawal() {
        return wx_withdrawal;
    }

    public void setWx_withdrawal(TxWeixinBean wx_withdrawal) {
        this.wx_withdrawal = wx_withdrawal;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public LoginWxBean getWeixin() {
        return weixin;
    }

    public void setWeixin(LoginWxBean weixin) {
        this.weixin = weixin;
    }

    public String getError_message() {
        return error_message;
    }


    /**
     * Returns notice, the agreement text copied from the info response.
     */
    public String getAgreement(){
        return notice;
    }

    public boolean isResultOk() {
        return isResultOk;
    }

    public void setResultOk(boolean resultOk) {
        isResultOk = resultOk;
    }

    public TxAgreement getYzh_contract() {
        return yzh_contract;
    }

    public void setYzh_contract(TxAgreement yzh_contract) {
        this.yzh_contract = yzh_contract;
    }

    public TxAgreement getWithdrawal_contract() {
        return withdrawal_contract;
    }

    public void setWithdrawal_contract(TxAgreement withdrawal_contract) {
        this.withdrawal_contract = withdrawal_contract;
    }

    public String getResult_alert_msg() {
        return result_alert_msg;
    }

    @Override
    public void parseIn(APIKey api, List<KURL> urls, Object extraInfo) {
        if (api == APIKey.APIKEY_WITHDRAWAL_INFO) {
            // Only the first URL in the list receives parameters.
            KURL kurl = urls.get(0);
            kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
        } else if (api == APIKey.APIKEY_WITHDRAWAL_OPEN_SUC) {
            KURL kurl = urls.get(0);
            kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
            kurl.postParameter.put("access_type", param_access_type);
        } else if (api == APIKey.APIKEY_LIVE_WITHDRAWAL_CLOSE_ACCESS) {
            KURL kurl = urls.get(0);
            kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
            kurl.postParameter.put("access_type", param_access_type);
            kurl.postParameter.put("sid", param_sid);
            kurl.postParameter.put("code", param_code);
        }
    }

    @Override
    public void parseOut(APIKey api, Object resultObj) {
        try {
            JSONObject json;
            if (resultObj instanceof String) {
                json = new JSONObject((String) resultObj);
            } else {
                json = (JSONObject) resultObj;
            }
            if (parseError(json)) {
                return;
            }

            // For the info call result holds the JSON data as text; for the other two calls it is
            // a status word. optString gives an empty string when the key is missing, which
            // returns with no field changed.
            String result = json.optString("result");
            if (TextUtils.isEmpty(result)) {
                return;
            }
            if (api == APIKey.APIKEY_WITHDRAWAL_INFO) {
                Gson gson = new Gson();
                // Gson maps result onto a separate WithDrawInfoObj whose values are then copied
                // here. error_message and notice have no setters, so they are assigned directly.
                WithDrawInfoObj withDrawInfoObj = gson.fromJson(result, WithDrawInfoObj.class);
                if (withDrawInfoObj != null) {
                    setFenbei(withDrawInfoObj.getFenbei());
                    setCash(withDrawInfoObj.getCash());
                    setIdentity(withDrawInfoObj.getIdentity());
                    setWx_withdrawal(withDrawInfoObj.getWx_withdrawal());
                    setYzh_contract(withDrawInfoObj.getYzh_contract());
                    setWithdrawal_contract(withDrawInfoObj.getWithdrawal_contract());
                    setPhone(withDrawInfoObj.getPhone());
                    setWeixin(withDrawInfoObj.getWeixin());
                    this.error_message = withDrawInfoObj.getError_message();
                    this.notice = withDrawInfoObj.getAgreement();
                }
            } else if (api == APIKey.APIKEY_WITHDRAWAL_OPEN_SUC) {
                if ("ok".equals(result)) {
                    isResultOk = true;
                }
                // alert_msg is read from the top-level JSON, not from result, and becomes an empty
                // string when it is absent.
                this.result_alert_msg = json.optString("alert_msg");

            } else if (api == APIKey.APIKEY_LIVE_WITHDRAWAL_CLOSE_ACCESS) {
                // Any result other than exactly "ok", for example "fail", gives false.
                isResultOk = "ok".equals(result);

            }

        } catch (Exception e) {
            // Bad JSON or a failed cast is printed and swallowed, so every field keeps its
            // previous value.
            e.printStackTrace();
        }
    }
}
