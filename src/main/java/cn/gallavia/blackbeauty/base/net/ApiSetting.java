/*
 * Supplies the networking library's configuration: context, cache location and size, timeouts, the
 * path-to-host converter, parse hooks, page condition, logger, and the common parameters for GET
 * and POST requests. initApi installs it once per process through a static flag and then refreshes
 * the shared config through CommonAPI. onToastError decides which failures become toasts. Each
 * call to onGetCommonParams builds a fresh map, so the map reflects the session, room and device
 * at that moment.
 */
package cn.gallavia.blackbeauty.base.net;

import cn.gallavia.blackbeauty.room.game.fans.model.FansOrder;
import cn.gallavia.blackbeauty.room.game.fans.model.FansOrderParser;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;

import cn.gallavia.blackbeauty.base.net.api.CommonAPI;
import cn.gallavia.blackbeauty.base.net.page.CommonCondition;
import cn.gallavia.blackbeauty.base.net.parser.GlobalBeforeParse;
import cn.gallavia.blackbeauty.base.net.parser.GlobalErrorParser;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.API.UrlKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.logging.HttpLoggingInterceptor;

import org.dortevel.fastapi.API;
import org.dortevel.fastapi.Setting;
import org.dortevel.fastapi.i.InterpreterParseBefore;
import org.dortevel.fastapi.i.InterpreterParseError;
import org.dortevel.fastapi.i.InterpreterParserAfter;
import org.dortevel.fastapi.i.InterpreterParserCustom;
import org.dortevel.fastapi.i.PageCondition;
import org.dortevel.fastapi.i.PathConverter;
import org.dortevel.fastapi.model.Error;
import org.dortevel.fastapi.model.Error.Code;

public class ApiSetting implements Setting {

    private Context context;
    /**
     * Set before API.init, so later initApi calls do nothing.
     */
    private static boolean hasInitApi;

    public static void initApi(Context context) {
        if (!hasInitApi) {
            hasInitApi = true;
            API.init(new ApiSetting(context));
            API.get(null, CommonAPI.class).getConfig().refresh();
        }
    }

    /**
     * Private, so instances come only from initApi.
     */
    private ApiSetting(Context context) {
        this.context = context;
    }

    @Override
    public Context onGetApplicationContext() {
        return context;
    }

    @Override
    public String onGetBaseUrl() {
        return "http://www.baidu.com";
    }

    @Override
    public String onGetCacheDir() {
        return CommonUtil.getKShareInnerRootPath();
    }

    @Override
    public PathConverter onGetPathConverter() {
        // Looks the path key up in downloadUrls first and falls back to defaultUrls when that map
        // is null or yields an empty host; the result is null when neither holds the key.
        return (p) -> {
            String host = null;
            if (UrlKey.downloadUrls != null) {
                host = UrlKey.downloadUrls.get(p);
            }
            if (TextUtils.isEmpty(host)) {
                host = UrlKey.defaultUrls.get(p);
            }
            return host;
        };
    }

    @Override
    public long onGetCacheSize() {
        // 10 × 1024 × 1024 = 10,485,760 bytes.
        return 10 * 1024 * 1024;
    }

    @Override
    public Map<String, String> onGetCommonHeaders() {
        return null;
    }

    @Override
    public InterpreterParseBefore onBeforeParse() {
        return new GlobalBeforeParse();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> InterpreterParserCustom<T> onCustomParse(Class<T> clazz) {
        // the fan club's terms carry legacy Gift objects, which their own parser reads
        if (clazz == FansOrder.class)
            return (InterpreterParserCustom<T>) new FansOrderParser();
        return null;
    }

    @Override
    public InterpreterParseError onErrorParse() {
        return new GlobalErrorParser();
    }

    @Override
    public InterpreterParserAfter onAfterParse() {
        return null;
    }

    @Override
    public HttpLoggingInterceptor.Level onCustomLoggerLevel() {
        return null;
    }

    @Override
    public int onGetConnectTimeout() {
        return 5000;
    }

    @Override
    public int onGetReadTimeout() {
        return 10000;
    }

    @Override
    public Map<String, String> onGetCommonParams() {
        return getBaseParamMap();
    }

    @Override
    public Map<String, String> onPostCommonParams() {
        return postBaseParamMap();
    }

    @Override
    public HttpLoggingInterceptor.Logger onCustomLogger() {
        return new NetLog();
    }

    @Override
    public PageCondition onGetPageCondition() {
        return new CommonCondition<>();
    }

    @Override
    public void onToastError(Error error) {
        // Custom errors show their own message, except code 21, which shows nothing.
        if (error.isCustomer()) {
            if (error.getCode() == 21) {
                return;
            }
            Toaster.showShortToast(error.getMsg());
        } else {
            // Finds the first Code constant whose code equals the error's; if none matches, ac
            // stays null.
            Error.Code[] value = Code.values();
            Code ac = null;
            for (Code code : value) {
                if (code.code == error.getCode()) {
                    ac = code;
                    break;
                }
            }
            if (ac != null) {
                // Three known codes get fixed messages and return; other codes fall through to the
                // debug check.
                switch (ac) {
                    case NO_MORE_DATA:
                        Toaster.showShortToast("没有更多数据了");
                        return;
                    case NO_PREVIOUS_DATA:
                        Toaster.showShortToast("没有上一页啦");
                        return;
                    case NO_NET:
                        Toaster.showShortToast("没有网络啦");
                        return;
                    default:
                        break;
                }
            }
            // Other errors reach the user only in debuggable builds, prefixed with a
            // test-environment label.
            if (isApkInDebug(context)) {
                Toaster.showLongToast("测试环境:" + error.getMsg());
            }
        }
    }

    // 获得应用的调试状态
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> getBaseParamMap() {
        // LinkedHashMap keeps the parameters in insertion order.
        Map<String, String> params = new LinkedHashMap<>();
        Bundle dataBundle = KShareApplication.getApplicationMetaData();
        String str_current_ver = KShareApplication.getPackInfo();

        // Checked before the rewrite below, so "3.9.2" becomes "4.0.0" in base_version and ver but
        // sends no real_ver, while "4.1.0" sends all three.
        boolean isWarrantyActiveVerion = str_current_ver.startsWith("4.");

        if (str_current_ver.startsWith("3.9.")) {
            str_current_ver = "4.0.0";
        }

        if (isWarrantyActiveVerion) {
            params.put("real_ver", str_current_ver);
        }
        params.put("base_version", str_current_ver);
        params.put("ver", str_current_ver);
        String base_platform = "android";
        params.put("base_platform", base_platform);
        params.put("base_machine", SystemDevice.getInstance().getSystemMachine());

        // Manifest meta-data supplies market and environment, with "no_market" and "product" when
        // either is missing.
        if (dataBundle != null && dataBundle.getString("market") != null) {
            params.put("base_market", dataBundle.getString("market"));
        } else {
            params.put("base_market", "no_market");
        }

        if (dataBundle != null && dataBundle.getString("ac_environment") != null) {
            params.put("environment", dataBundle.getString("ac_environment"));
        } else {
            params.put("environment", "product");
        }

        // first_market comes from saved preferences and is sent only when non-empty.
        String first_market = PreferencesUtils.loadPrefString(KShareApplication.getInstance(), "First_Market", null);
        if (!TextUtils.isEmpty(first_market)) {
            params.put("first_market", first_market);
        }

        // An empty device id is sent as "0".
        if (TextUtils.isEmpty(SystemDevice.getInstance().getDeviceId())) {
            params.put("device_id", "0");
        } else {
            params.put("device_id", SystemDevice.getInstance().getDeviceId());
        }
        params.put("guid", SystemDevice.getInstance().getDeviceGuid());
        params.put("isSimulatar", SystemDevice.getInstance().isSimulatar());
        params.put("flag", "newbase");
        params.put("__API__[charset]", "utf-8");
        params.put("__API__[output]", "json");
        params.put("__API__[app_key]", "YOUR_APP_KEY");
        params.put("__API__[app_secret]", "YOUR_APP_SECRET");

        // base_rid is "0" when no room is shared or reading its id throws.
        if (LiveRoomShareObject.getInstance().getRoom() != null) {
            try {
                params.put("base_rid", LiveRoomShareObject.getInstance().getRoom().rid);
            } catch (Exception e) {
                params.put("base_rid", "0");
            }
        } else {
            params.put("base_rid", "0");
        }

        // Any exception, such as there being no current account, sends base_uid as "0".
        try {
            params.put("base_uid", Session.getCurrentAccount().uid);
        } catch (Exception e) {
            params.put("base_uid", "0");
        }

        // sig goes only with a non-anonymous account; a failure is printed and the map is returned
        // without it.
        try {
            if (!Session.getCurrentAccount().isAnonymous())
                params.put("sig", Session.getCurrentAccount().mToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * POST common parameters carry only sig, under the same rule as the GET map.
     */
    private static Map<String, String> postBaseParamMap() {
        Map<String, String> params = new LinkedHashMap<>();
        try {
            if (!Session.getCurrentAccount().isAnonymous())
                params.put("sig", Session.getCurrentAccount().mToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
