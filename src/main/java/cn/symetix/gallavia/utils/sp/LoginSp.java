package cn.symetix.gallavia.utils.sp;

import cn.gallavia.blackbeauty.base.bean.VerifiCodeResult;

import com.google.gson.Gson;

/**
 * Login state kept between screens: the last phone number entered, the last SMS code request's answer,
 * whether the next screen requests a code by itself, and when the real-name check was last made.
 */
public class LoginSp extends ISp.BaseSp<Object> {
    private static final String KEY_PHONE = "last_phone";
    private static final String KEY_VERIFI = "last_verifi_result";
    private static final String KEY_AUTO_CODE = "auto_get_verifi_code";
    private static final String KEY_AUTH_INTERVAL = "auth_check_interval";
    private static final String KEY_AUTH_TIME = "auth_check_time";

    public String getLastPhone() {
        return getByType(KEY_PHONE, "", String.class);
    }

    public void saveLastPhone(String phone) {
        putByType(KEY_PHONE, phone == null ? "" : phone, String.class);
    }

    public VerifiCodeResult getLastVerifiResult() {
        String json = getByType(KEY_VERIFI, "", String.class);
        if (json == null || json.isEmpty()) return null;
        try {
            return new Gson().fromJson(json, VerifiCodeResult.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void saveLastVerifiResult(VerifiCodeResult result) {
        if (result == null) remove(KEY_VERIFI);
        else putByType(KEY_VERIFI, new Gson().toJson(result), String.class);
    }

    public boolean isNeedAutoGetVerifiCode() {
        return getByType(KEY_AUTO_CODE, true, boolean.class);
    }

    public void setAutoGetVerifiCode(boolean auto) {
        putByType(KEY_AUTO_CODE, auto, boolean.class);
    }

    /** Saves the server's interval (seconds) between real-name checks, counting from now. */
    public void saveAuthCheckInterval(long intervalSeconds) {
        putByType(KEY_AUTH_INTERVAL, intervalSeconds, long.class);
        putByType(KEY_AUTH_TIME, System.currentTimeMillis(), long.class);
    }

    /** True when no check was made yet, or the saved interval has passed since the last one. */
    public boolean isNeedShowAuth() {
        long last = getByType(KEY_AUTH_TIME, 0L, long.class);
        long interval = getByType(KEY_AUTH_INTERVAL, 0L, long.class);
        return last == 0 || System.currentTimeMillis() - last >= interval * 1000L;
    }

    /** Forgets the phone, the code request and the check times (after a logout or account change). */
    public void reset() {
        mSp.edit().clear().apply();
    }

    @Override
    public String file() {
        return "login";
    }
}
