/*
 * Reads the active network from ConnectivityManager and caches what it finds in public static
 * flags. isNetworkState and getNetWorkInfoType set NO_NETWORK, getNetWorkInfoType sets ONLYWAP,
 * and isSwitch3GNetwork sets networkType. isSwitch3GNetwork also stores the last type it saw in
 * the "net_type" preference, so its answer depends on earlier calls.
 */
package com.garretra.kshare.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
    public static boolean MOBLE_NET = false;

    public static boolean ONLYWAP = false;

    public static boolean NO_NETWORK = true;// 是否有网络

    /**
     * Starts as TYPE_WIFI and changes only when isSwitch3GNetwork sees an available network.
     */
    public static int networkType = ConnectivityManager.TYPE_WIFI;

    // 判断当前网络连接类型
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo;
    }

    public static boolean isSwitch3GNetwork(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        if (networkInfo != null && networkInfo.isAvailable()) {
            int newType = networkInfo.getType();
            networkType = newType;
            ULog.d("NetApnChangeReceiver", "type=" + newType);
            ULog.d("NetApnChangeReceiver", "PreferencesUtils type="
                    + PreferencesUtils.loadPrefInt(context, "net_type",
                            ConnectivityManager.TYPE_WIFI));
            int oldType = PreferencesUtils.loadPrefInt(context,
                    "net_type", ConnectivityManager.TYPE_WIFI);
            // True only on a change to mobile: with WIFI stored and MOBILE active, MOBILE is saved
            // and true is returned, and the next call finds MOBILE stored and returns false. When
            // nothing is stored, the current type is compared against TYPE_WIFI.
            if (newType == oldType)
                return false;
            else
                PreferencesUtils.savePrefInt(context, "net_type",
                        newType);
            return newType == ConnectivityManager.TYPE_MOBILE;
        } else {
            // An absent or unavailable network leaves the stored type as it was, so the next
            // available network is compared with the last one seen.
            ULog.d("NetApnChangeReceiver",
                    "has no Connectivity--not is available");
        }
        return false;
    }

    public static boolean is3GNetwork(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        if (networkInfo != null && networkInfo.isAvailable()) {
            int type = networkInfo.getType();
            return type == ConnectivityManager.TYPE_MOBILE;
        } else {
            ULog.d("NetApnChangeReceiver",
                    "has no Connectivity--not is available");
        }
        return false;
    }

    public static boolean isNetworkState(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        // Only null is checked here, not isAvailable as in the two methods above.
        if (networkInfo == null) {
            NO_NETWORK = true;
            return false;
        } else {
            NO_NETWORK = false;
            return true;
        }
    }

    public static void getNetWorkInfoType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            NO_NETWORK = false;
            // WIFI is matched case-sensitively and MOBILE ignoring case, and any other type name
            // leaves ONLYWAP as it was.
            if ("WIFI".equals(info.getTypeName())) {
                ONLYWAP = false;
            }
            if (info.getTypeName().equalsIgnoreCase("MOBILE")) {
                // A null extra info matches none of the three names, so ONLYWAP becomes false.
                if ("cmwap".equalsIgnoreCase(info.getExtraInfo())
                        || "3gwap".equalsIgnoreCase(info.getExtraInfo())
                        || "ctwap".equalsIgnoreCase(info.getExtraInfo())) {
                    ONLYWAP = true;
                } else {
                    ONLYWAP = false;
                }
            }
        } else {
            System.out.println("无网络!");
            NO_NETWORK = true;
        }
    }

}
