/*
 * Detects HarmonyOS by whether a class from its SDK can be loaded, and reads version and brand
 * strings from the build.
 */
package cn.symetix.gallavia.utils;

import android.os.Build;

public class HarmonyUtils {
	public static boolean isHarmonyOs() {
        try {	
			Class.forName("ohos.utils.system.SystemCapability");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
	
    public static String getHarmonyOsVersion() {
        if (isHarmonyOs()) {
            return Build.DISPLAY;
        } else {
            // -1 marks a device not detected as HarmonyOS.
            return "-1";
        }
    }

    public static String getHarmonyOsBandName() {
        try {
            Class buildExClass = Class.forName("com.huawei.system.BuildEx");
            // getOsBrand is called by reflection; if that class or method is missing, the build
            // brand and product are returned joined by a colon.
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return (String)osBrand;
        } catch (Exception ex) {
            ;
        }
        return Build.BRAND + ":" + Build.PRODUCT;
    }
}
