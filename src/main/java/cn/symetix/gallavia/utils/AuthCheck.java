/*
 * Gates actions behind identity checks, running a caller-supplied Runnable only once a check
 * passes or is skipped. checkAuth asks the server for real-name status, but only on the "huawei"
 * market build. checkFaceAuth caches a per-user pass flag and a day stamp in preferences, so the
 * identify request can be skipped for the rest of a passing day. updateFaceAuth writes those same
 * keys, so both must build them the same way. The dialogs send users to verification screens, and
 * the checkPhoneValidate overloads open the phone-entry flow and report whether they did.
 */
package cn.symetix.gallavia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Button;

import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.gallavia.blackbeauty.login.activity.RealNameVerifiedActivity;
import cn.gallavia.blackbeauty.login.api.LoginApi;
import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.FaceVerificationActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserIdentify;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import org.dortevel.fastapi.API;

public class AuthCheck {
    private static final String TAG = "AuthCheck";

    public static void checkAuth(final Activity activity, final Runnable runnable) {
        Bundle bundle = KShareApplication.getApplicationMetaData();
        // Only builds whose application metadata has "market" equal to "huawei" are checked; any
        // other build, or missing metadata, runs the action at once.
        if (bundle != null && bundle.getString("market") != null && bundle.getString("market").equals("huawei")) {
            API.get(activity, LoginApi.class)
                .hasIDAuth()
                .success(result -> {
                    // An is_auth of 0 shows the prompt instead, and the runnable is not run from
                    // here.
                    if (result.is_auth() == 0) {
                        showAuthDialog(activity, "根据相关规定,需要进行实名认证，才可以创建房间");
                    } else {
                        runnable.run();
                    }
                });
        } else {
            runnable.run();
        }
    }

    public static void checkFaceAuth(final Activity activity, final String from, final Runnable runnable) {
        final Account account = Session.getCurrentAccount();
        // A null activity, no account, or an anonymous account skips the check and runs the action
        // immediately.
        if (activity != null && account != null && !account.isAnonymous()) {
            String key = "last_check_user_face_auth_" + account.uid;
            String auth_key = "haved_face_auth_" + account.uid;
            if (!TextUtils.isEmpty(from)) {
                // The optional from prefix keeps separate records per caller. For example, from
                // "live" and uid 123 give "live_last_check_user_face_auth_123" and
                // "live_haved_face_auth_123".
                key = from + "_" + key;
                auth_key = from + "_" + auth_key;
            }
            boolean hasAuth = PreferencesUtils.loadPrefBoolean(activity, auth_key, false);
            String lastValue = PreferencesUtils.loadPrefString(activity, key, "");
            String date = DateUtil.getZhongWenTime(System.currentTimeMillis());
            // The request is skipped only when the stored flag is true and the stored day string
            // equals today's (case-insensitive). A false flag always triggers a new request, even
            // on the same day.
            if (!hasAuth || !lastValue.equalsIgnoreCase(date)) {
                UserIdentify userIdentify = new UserIdentify();
                userIdentify.setFrom(from);
                userIdentify.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj request) {
                        super.onRequestFinished(request);
                        if (request instanceof UserIdentify) {
                            // When identity is still required, the user gets the face-verification
                            // dialog, and the early return keeps the action from running.
                            if (((UserIdentify) request).isNeedIdentity()) {
                                showFaceAuthDialog(activity, from, "根据相关规定，需要进行实名认证");
                                return;
                            } else {
                                // Stores a pass stamped with today, so later calls on the same day
                                // skip the request.
                                updateFaceAuth(activity, from, true);
                                ULog.d(TAG, "不需要实名验证，或者已经实名验证过了。");
                            }
                        }
                        // Also reached when the finished request is not a UserIdentify.
                        runnable.run();
                    }

                    @Override
                    public void onRequestFailed(RequestObj request) {
                        super.onRequestFailed(request);
                        ULog.d(TAG, "实名验证错误，执行后续操作");
                        // A failed request does not block the user; the action still runs.
                        runnable.run();
                    }
                });
                // The request is asynchronous, so the runnable runs later from one of the
                // callbacks above, not before this method returns.
                userIdentify.identifyInfo();
            } else {
                ULog.d(TAG, "当天内已经检测过实名，同时是实名通过的");
                runnable.run();
            }
        } else {
            runnable.run();
        }
    }

    /**
     * Uses the same key scheme as checkFaceAuth. Saving false still stamps today, but
     * checkFaceAuth re-requests whenever the flag is false.
     */
    public static void updateFaceAuth(Activity activity, String from, boolean value) {
        Account account = Session.getCurrentAccount();
        if (account != null && !account.isAnonymous()) {
            String date = DateUtil.getZhongWenTime(System.currentTimeMillis());
            String key = "last_check_user_face_auth_" + account.uid;
            String auth_key = "haved_face_auth_" + account.uid;
            if (!TextUtils.isEmpty(from)) {
                key = from + "_" + key;
                auth_key = from + "_" + auth_key;
            }
            ULog.d(TAG, auth_key + " updateFaceAuth: " + date + "; value: "+value);
            PreferencesUtils.savePrefBoolean(activity, auth_key, value);
            PreferencesUtils.savePrefString(activity, key, date);
        }
    }

    public static void showAuthDialog(Activity activity, String message) {
        // No dialog is shown for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = MMAlert.showMyAlertDialog(
                activity,
                activity.getResources().getString(R.string.tip),
                TextUtils.isEmpty(message) ? "根据相关规定,需要进行实名认证" : message,
                R.string.verify_real_name,
                R.string.cancel,
                which -> {
                    // Only the callback value 102 opens the real-name screen; any other value does
                    // nothing here.
                    if (which == 102) {
                        RealNameVerifiedActivity.launch(activity);
                    }
                }, false, false, false);
        // Button colours are set after the dialog is built and before it is shown. A null check
        // guards each button in case the layout lacks that id.
        Button button1 = (Button) dialog.findViewById(R.id.button1);
        Button button2 = (Button) dialog.findViewById(R.id.button2);
        if (button1 != null) {
            button1.setTextColor(ContextCompat.getColor(activity, R.color.color_8b8b8b));
        }
        if (button2 != null) {
            button2.setTextColor(ContextCompat.getColor(activity, R.color.tag_invite));
        }
        dialog.show();
    }

    public static void showFaceAuthDialog(Activity activity, String from, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = MMAlert.showMyAlertDialog(
                activity,
                activity.getResources().getString(R.string.tip),
                TextUtils.isEmpty(message) ? "根据相关规定,需要进行实名认证" : message,
                R.string.verify_real_name,
                R.string.cancel,
                which -> {
                    if (which == 102) {
                        // The from value is passed on, so the face flow knows which caller asked.
                        FaceVerificationActivity.launch(activity, from);
                    }
                }, false, false, false);
        Button button1 = (Button) dialog.findViewById(R.id.button1);
        Button button2 = (Button) dialog.findViewById(R.id.button2);
        if (button1 != null) {
            button1.setTextColor(ContextCompat.getColor(activity, R.color.color_8b8b8b));
        }
        if (button2 != null) {
            button2.setTextColor(ContextCompat.getColor(activity, R.color.tag_invite));
        }
        dialog.show();
    }

    public static boolean checkPhoneValidate(LiveConfig conf) {
        // Takes the mode flag from the room manager's current state.
        return checkPhoneValidate(conf, LiveRoomManager.get().is_zhibo_mode);
    }

    public static boolean checkPhoneValidate(LiveConfig conf, boolean isZhibo) {
        Account account = Session.getCurrentAccount();
        // Returns false with no navigation when the account is anonymous, there is no config, or
        // the config does not ask for auth.
        if(account.isAnonymous() || conf == null || !conf.need_auth) {
            return false;
        }

        ILiveRoomActivity liveactivity = LiveRoomShareObject.getRoomRef();

        if(liveactivity == null) {
            ULog.e("_aaa", "validate null live room!" );
            return false;
        }

        // The main host activity stays open; any other room activity is closed after the phone
        // screen launches.
        boolean needfinish = !(liveactivity instanceof MainHostActivity);

        // From the host activity, the phone screen opens only in the mode given by isZhibo.
        if(!needfinish && !isZhibo) {
            return false;
        }

        // Relies on the registered room reference being an Activity.
        Activity activity = (Activity)liveactivity;

        EnterPhoneActivity.launch(activity, EnterPhoneFragment.Type.AUTH, true);
        if(needfinish) activity.finish();

        // True tells the caller that the phone-verification flow was started.
        return true;
    }

    public static boolean checkPhoneValidate(Activity activity, LiveConfig conf) {

        // This overload checks is_auth instead of need_auth and neither looks at the room nor
        // finishes the activity. A missing config or an already-authorised user gives false.
        if(conf == null || conf.is_auth) {
            return false;
        }

        EnterPhoneActivity.launch(activity, EnterPhoneFragment.Type.AUTH, true);
        return true;
    }
}
