/*
 * Gathers facts about the device: Build fields, maker checks, an emulator test, memory and core
 * counts, and an id. One lazily made instance (getInstance) holds the Build strings and the cached
 * guid. getDeviceId falls back to getDeviceGuid, which reads the preferences, then a file on
 * external storage, and only then makes a new UUID. getMachineVideoLever prefers a level stored
 * through SharedPreferencesUtil and otherwise ranks the device by its cores and memory.
 */
package com.garretra.kshare.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.garretra.kshare.KShareApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

import cn.symetix.gallavia.utils.SharedPreferencesUtil;

/** What the app knows of the device: maker, model, hardware, ids, and its video performance level. */
public class SystemDevice {
    /** How much video work the device is trusted with. */
    public enum MachineLever {
        /**
         * Declared from weakest to strongest; the thresholds in getMachineVideoLever pick one.
         */
        Low, Mid, High, Super
    }

    private static final String GUID_PREFS = "system_device";
    private static final String GUID_KEY = "guid";
    private static final String GUID_FILE = ".kshare_guid";

    /**
     * Set once by getInstance, which is synchronized so that two threads cannot each make one.
     */
    private static SystemDevice instance;

    /**
     * String.valueOf turns a null Build field into the text "null", so these fields are never
     * null.
     */
    public final String BRAND = String.valueOf(Build.BRAND);
    public final String MANUFACTURER = String.valueOf(Build.MANUFACTURER);
    public final String MODEL = String.valueOf(Build.MODEL);
    public final String PRODUCT = String.valueOf(Build.PRODUCT);
    /**
     * Reads Build directly and lowercases the model, so any model containing "m3" in any case
     * matches when the brand matches.
     */
    public final boolean isMeizu3 = "meizu".equalsIgnoreCase(Build.BRAND) && Build.MODEL != null
            && Build.MODEL.toLowerCase().contains("m3");

    private String guid;

    public static synchronized SystemDevice getInstance() {
        if (instance == null) instance = new SystemDevice();
        return instance;
    }

    public boolean isHuawei() {
        return "huawei".equalsIgnoreCase(BRAND) || "huawei".equalsIgnoreCase(MANUFACTURER);
    }

    public boolean isHonor() {
        return "honor".equalsIgnoreCase(BRAND);
    }

    /** Honor devices, also those still made under the Huawei name. */
    public boolean isHonor2() {
        return isHonor() || "honor".equalsIgnoreCase(MANUFACTURER);
    }

    public boolean isOppo() {
        return "oppo".equalsIgnoreCase(BRAND) || "oppo".equalsIgnoreCase(MANUFACTURER);
    }

    public boolean isVivo() {
        return "vivo".equalsIgnoreCase(BRAND) || "vivo".equalsIgnoreCase(MANUFACTURER);
    }

    public boolean isMTK() {
        // String.valueOf keeps a null HARDWARE from throwing; a hardware name that begins with
        // "mt" or contains "mediatek", in any case, matches.
        String hw = String.valueOf(Build.HARDWARE).toLowerCase();
        return hw.startsWith("mt") || hw.contains("mediatek");
    }

    /** Devices whose in-ear monitoring (echo) does not work: the Meizu M3 line. */
    public boolean isNotSupportEcho() {
        return isMeizu3;
    }

    /** "1" on an emulator, else "0" (sent to the server as is). */
    public String isSimulatar() {
        return isEmulator() ? "1" : "0";
    }

    private boolean isEmulator() {
        String fp = String.valueOf(Build.FINGERPRINT);
        return fp.startsWith("generic") || fp.contains("robolectric") || MODEL.contains("Emulator")
                || MODEL.contains("Android SDK built for") || String.valueOf(Build.HARDWARE).contains("goldfish")
                || String.valueOf(Build.HARDWARE).contains("ranchu");
    }

    /** Maker and model, as the server records the machine. */
    public String getSystemMachine() {
        return MANUFACTURER + " " + MODEL;
    }

    @SuppressLint("HardwareIds")
    public String getDeviceId() {
        Context c = KShareApplication.getInstance();
        // When the application context is not yet available, or ANDROID_ID is empty, the generated
        // guid is used instead.
        String id = c == null ? null : Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? getDeviceGuid() : id;
    }

    /** A random id made once and kept in the settings (and, with storage permission, in a shared file). */
    public synchronized String getDeviceGuid() {
        if (guid != null) return guid;
        Context c = KShareApplication.getInstance();
        // The preferences are read first; the file is consulted only when they hold no id.
        guid = c.getSharedPreferences(GUID_PREFS, Context.MODE_PRIVATE).getString(GUID_KEY, null);
        if (guid == null) {
            guid = readGuidFile();
            // A new id is 32 hex characters: a random UUID with its four dashes removed.
            if (guid == null) guid = UUID.randomUUID().toString().replace("-", "");
            // Whether the id came from the file or was just made, it is saved so that later reads
            // stop at the preferences; apply writes in the background.
            c.getSharedPreferences(GUID_PREFS, Context.MODE_PRIVATE).edit().putString(GUID_KEY, guid).apply();
        }
        return guid;
    }

    private static File guidFile() {
        return new File(Environment.getExternalStorageDirectory(), GUID_FILE);
    }

    private static String readGuidFile() {
        File f = guidFile();
        if (!f.exists()) return null;
        // Only the first line is read and trimmed. An empty line, a read failure or a runtime
        // error such as a denied permission all give null.
        try (BufferedReader r = new BufferedReader(new FileReader(f))) {
            String s = r.readLine();
            return TextUtils.isEmpty(s) ? null : s.trim();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Writes the id to shared storage, so that a reinstall keeps it. */
    public void generateGuidToFile() {
        String id = getDeviceGuid();
        File f = guidFile();
        // Skips the write when the file already holds the same id.
        if (id.equals(readGuidFile())) return;
        // FileWriter replaces the file's content; failures such as missing storage permission are
        // ignored.
        try (FileWriter w = new FileWriter(f)) {
            w.write(id);
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /** Total memory in kB (from /proc/meminfo), 0 if unknown. */
    public static long getTotalMemory() {
        // Only the first line of /proc/meminfo is used, in the form "MemTotal: <n> kB", so the
        // second token is the number.
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line = r.readLine();
            if (line == null) return 0;
            String[] parts = line.trim().split("\\s+");
            return parts.length > 1 ? Long.parseLong(parts[1]) : 0;
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    public static int getNumCores() {
        return Math.max(1, Runtime.getRuntime().availableProcessors());
    }

    /** The level stored in the settings, else the one the cores and memory suggest. */
    public static MachineLever getMachineVideoLever() {
        if (SharedPreferencesUtil.isSetMachineVideoLever()) {
            return SharedPreferencesUtil.getMachineVideoLever();
        }
        int cores = getNumCores();
        long memKb = getTotalMemory();
        // Memory is in kB, so 3L*1024*1024 kB is 3 GB. For example, 8 cores with 4 GB gives Super,
        // while 8 cores with 2 GB falls through to High.
        if (cores >= 8 && memKb > 3L * 1024 * 1024) return MachineLever.Super;
        if (cores >= 4 && memKb > 1536L * 1024) return MachineLever.High;
        // The threshold is 700 MB; a single core or too little memory gives Low.
        if (cores >= 2 && memKb > 700L * 1024) return MachineLever.Mid;
        return MachineLever.Low;
    }

    public String simpleString() {
        return BRAND + " " + MODEL + " Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    @Override
    public String toString() {
        return "brand=" + BRAND + ", manufacturer=" + MANUFACTURER + ", model=" + MODEL + ", product=" + PRODUCT
                + ", hardware=" + Build.HARDWARE + ", sdk=" + Build.VERSION.SDK_INT + ", cores=" + getNumCores()
                + ", memory=" + getTotalMemory() + "kB";
    }
}
