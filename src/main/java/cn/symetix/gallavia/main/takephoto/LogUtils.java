package cn.symetix.gallavia.main.takephoto;

import com.garretra.kshare.utils.ULog;

/**
 * Tagged debug and info logging, through the app's ULog (which follows its debug switch).
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        ULog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        ULog.i(tag, msg);
    }
}
