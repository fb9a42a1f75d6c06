/*
 * Installs a process-wide handler for uncaught exceptions that writes a crash report and then
 * kills the process. init stores the previously installed handler and the context, then registers
 * the shared instance, so every later uncaught throwable reaches uncaughtException.
 * uncaughtException prints the trace to stderr and calls handleException, which hands off to
 * saveCrashInfoToFile. When the storage status check returns 1, that method writes the report to a
 * new timestamped file and appends it to one cumulative file, then reads the new file back and
 * passes its text to KgLog.doCrash().
 */
package com.garretra.kshare.exception;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.KgLog;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.IOUtil;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.concurrent.TimeoutException;

/**
 * @className: CrashHandlerException
 * @classDescription: 崩溃异常处理
 */
public class CrashHandlerException implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "Crash";
    /**
     * Handler that was installed before init replaced it; captured first so it can still be
     * delegated to.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private static final String CRASH_EXTENSION = ".html";
    /**
     * Context kept from init and handed to CommonUtil.killProcess; init must run before the first
     * crash reaches this handler.
     */
    private Context mContext;

    private CrashHandlerException() {
    }

    public static CrashHandlerException getInstance() {
        return SingletonHolder.holder;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        public static CrashHandlerException holder = new CrashHandlerException();
    }

    public void init(Context context) {
        mContext = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandlerException为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A TimeoutException on the thread named FinalizerWatchdogDaemon is dropped here: no
        // report is written and the process is not killed.
        if (thread.getName().equals("FinalizerWatchdogDaemon")
                && ex instanceof TimeoutException)
            return; // 直接退出
        // handle the uncaught exception here.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        System.err.println(sw);

        // 打印相关日志到文件
        boolean handleOk = handleException(ex);
        if (!handleOk && mDefaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // Blocks the crashing thread for 3000 ms, then ends the process through CommonUtil
            // with the context saved by init.
            SystemClock.sleep(3000);
            // kill process
            CommonUtil.killProcess(mContext);
        }
    }

    /**
     * Returns true on every path: for null input, after a successful save, and after a save that
     * threw, since that exception is caught and discarded.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return true;
        }
        ex.printStackTrace();
        try {
            saveCrashInfoToFile(ex);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * 保存异常信息到SDCARD
     */
    private void saveCrashInfoToFile(Throwable ex) {
        // Any status other than 1 skips the report entirely, so nothing is written and nothing is
        // sent to KgLog.
        if (CommonUtil.getSDCardStatus() != 1) {
            //无SDCARD, 直接返回，不报告
            return;
        }

        try {
            // 写文件
            String fileName;
            String crashAllName;
            String path = Session.getCashPath();

            File dir = new File(path); // 建立目录
            if (!dir.exists()) {
                dir.mkdirs();
            }

            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            // crash_all is opened in append mode below, so it accumulates every report; the
            // per-crash name is built from the same Calendar, so the file name and the crash_all
            // header share one timestamp down to milliseconds.
            crashAllName = path + "/crash_" + "all"; // 写入所有crash报告到一个文件中
            fileName = path + "/crash-" + DateUtil.getDate(c, "") + "_" + DateUtil.getTimeWithMillSec(c, "_")
                    + CRASH_EXTENSION; // 写入新文件

            // The second argument true appends to the existing file instead of truncating it.
            FileWriter fwb = new FileWriter(new File(crashAllName), true); // all
            // 文件
            PrintWriter pwb = new PrintWriter(fwb);
            pwb.write(DateUtil.getDate(c, "") + "_" + DateUtil.getTimeWithMillSec(c, ":") + "\n");


            // Opening by name creates the per-crash file, or truncates an existing file of the
            // same name.
            PrintWriter pw = new PrintWriter(fileName);
            pw.write("-----infromation----\n");
            pwb.write("-----infromation----\n");

            String deviceInfo = getDeviceInfo();
            pw.write(deviceInfo);
            pwb.write(deviceInfo);

            ex.printStackTrace(pw);
            ex.printStackTrace(pwb);

            // Walks the cause chain to its end, printing each cause's trace to both writers.
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause.printStackTrace(pwb);
                cause = cause.getCause();
            }

            pw.write("\n\n" + "----exception localized message----\n");
            pwb.write("\n\n" + "----exception localized message----\n");
            pw.close();
            pw.flush();
            pw.close();

            pwb.close();
            pwb.flush();
            pwb.close();

            // Read back only after both writers are closed, so the text holds the full report as
            // written to disk.
            String crashFileContent = IOUtil.readStringToFile(new File(fileName)).toString();

            new KgLog(crashFileContent).doCrash();

        } catch (Exception e) {
            // Any I/O or KgLog failure ends up here and is only logged; handleException still
            // returns true.
            ULog.d(TAG, "an error occured while writing report file...", e);
        }
    }

    /**
     * 获取设备信息 可从Bulid类中获取更多或者精简
     */
    private String getDeviceInfo() {
        // Builds one NAME=value line per Build field, starting with a newline so the block follows
        // the information header on its own line.
        return "\nMODEL=" + Build.MODEL + "\n" + "HOST=" + Build.HOST + "\n" +
                "USER=" + Build.USER + "\n" + "TIME=" + Build.TIME + "\n" +
                "TAGS=" + Build.TAGS + "\n" + "TYPE=" + Build.TYPE + "\n" +
                "HARDWARE=" + Build.HARDWARE + "\n" + "RADIO=" + Build.RADIO + "\n" +
                "BOOTLOADER=" + Build.BOOTLOADER + "\n" + "BRAND=" + Build.BRAND + "\n" +
                "MANUFACTURER=" + Build.MANUFACTURER + "\n" + "BOARD=" + Build.BOARD + "\n" +
                "DEVICE=" + Build.DEVICE + "\n" + "CPU_ABI=" + Build.CPU_ABI + "\n" +
                "CPU_ABI2=" + Build.CPU_ABI2 + "\n" + "DISPLAY=" + Build.DISPLAY + "\n" +
                "PRODUCT=" + Build.PRODUCT + "\n" + "ID=" + Build.ID + "\n" +
                "VERSION.SDK=" + Build.VERSION.SDK + "\n" + "FINGERPRINT=" + Build.FINGERPRINT +
                "\n";
    }
}
