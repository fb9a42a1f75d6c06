/*
 * Throttles named operations with counters kept in a SharedPreferences file, one "state,count,day"
 * entry per name. checkAndRecord is the gate. It calls initPrefs lazily, then creates or bumps the
 * record, and once state reaches maxCount it refuses until minDays have passed since the stored
 * day. recordUsage lowers the count. initPrefs wipes all entries when the app version changes,
 * then decayAllCounts turns each positive count into one more state step. Errors are swallowed,
 * and checkAndRecord answers true whenever it cannot read or write.
 */
package app.xnn;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.text.format.Time;

import java.util.Map;

public class UsageGuard {
    public static String guardTag = "XNNGuard";
    public static SharedPreferences prefs;
    public static String prefsName = "xGuard";

    /**
     * All fields default to -1. readRecord leaves them that way for a missing or malformed entry,
     * so state == -1 means no record exists.
     */
    public static class UsageRecord {
        public int state = -1;
        public int day = -1;
        public int count = -1;
    }

    public static UsageRecord readRecord(String key) {
        UsageRecord rec = new UsageRecord();
        try {
            String stored = prefs.getString(key, "");
            if (TextUtils.isEmpty(stored)) {
                return rec;
            }
            // The stored order is state, count, day, matching encodeRecord rather than the field
            // declaration order. A parse failure part-way returns rec with the earlier fields
            // already set.
            String[] fields = stored.split(",");
            if (fields == null || fields.length != 3) {
                return rec;
            }
            rec.state = Integer.parseInt(fields[0]);
            rec.count = Integer.parseInt(fields[1]);
            rec.day = Integer.parseInt(fields[2]);
            return rec;
        } catch (Throwable t) {
            return rec;
        }
    }

    public static String encodeRecord(int state, int count, int day) {
        return state + "," + count + "," + day;
    }

    public static void decayAllCounts() {
        Map<String, ?> entries = prefs.getAll();
        if (entries == null) {
            return;
        }
        for (Map.Entry<String, ?> e : entries.entrySet()) {
            if (e == null) {
                continue;
            }
            String key = e.getKey();
            UsageRecord rec = readRecord(key);
            // For each key with a positive count, state rises by 1 and count resets to 0, keeping
            // the day; for example, "2,3,40" becomes "3,0,40". The version entry normally does not
            // split into three fields, so it reads as count -1 and is skipped.
            if (rec.count > 0) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor == null) {
                    continue;
                }
                editor.putString(key, encodeRecord(rec.state + 1, 0, rec.day));
                editor.commit();
            }
        }
    }


    public static synchronized void recordUsage(byte[] name) {
        try {
            Time now = new Time();
            if (name == null) {
                return;
            }
            now.setToNow();
            String key = new String(name, "utf-8");
            if (TextUtils.isEmpty(key)) {
                return;
            }
            UsageRecord rec = readRecord(key);
            // Unknown names are ignored. This also covers an unset prefs, where readRecord catches
            // the failure and returns the empty record. A known name gets count - 1 and its day
            // refreshed to today, with state unchanged.
            if (rec.state == -1) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            if (editor == null) {
                return;
            }
            editor.putString(key, encodeRecord(rec.state, rec.count - 1, now.yearDay));
            editor.commit();
        } catch (Throwable t) {
        }
    }


    public static synchronized boolean checkAndRecord(byte[] nameBytes, int maxCount, int minDays) {
        if (prefs == null) {
            initPrefs();
        }
        if (prefs == null || nameBytes == null) {
            return true;
        }
        try {
            Time now = new Time();
            now.setToNow();
            String key = new String(nameBytes, "utf-8");
            if (TextUtils.isEmpty(key)) {
                return true;
            }
            UsageRecord rec = readRecord(key);
            // The first time a name is seen, "0,1,today" is stored and the call is allowed.
            if (rec.state == -1) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor == null) {
                    return true;
                }
                editor.putString(key, encodeRecord(0, 1, now.yearDay));
                editor.commit();
                return true;
            }
            if (rec.state >= maxCount) {
                // Days are day-of-year values, so a negative gap means the year rolled over and
                // 365 is added. For example, from day 360 to day 4: 4 - 360 = -356, +365 = 9 days.
                int elapsed = now.yearDay - rec.day;
                if (elapsed < 0) {
                    elapsed += 365;
                }
                // Inside the cooldown the call is refused and reported as ERROR_QUOTA_EXCEEDED.
                // After it, state resets to 0 and count rises by one.
                if (elapsed < minDays) {
                    RecordLogger.reportSeedError(RecordLogger.ERROR_QUOTA_EXCEEDED);
                    return false;
                }
                SharedPreferences.Editor editor = prefs.edit();
                if (editor == null) {
                    return true;
                }
                editor.putString(key, encodeRecord(0, rec.count + 1, now.yearDay));
                editor.commit();
                return true;
            }
            SharedPreferences.Editor editor = prefs.edit();
            if (editor == null) {
                return true;
            }
            // Below the limit only count rises and day moves to today. State rises only through
            // decayAllCounts during initPrefs.
            editor.putString(key, encodeRecord(rec.state, rec.count + 1, now.yearDay));
            editor.commit();
            return true;
        } catch (Throwable t) {
            return true;
        }
    }


    public static Context getGuardContext() {

        return null;
    }

    public static synchronized void initPrefs() {
        if (prefs != null) {
            return;
        }
        try {
            Context ctx = getGuardContext();
            if (ctx == null) {
                return;
            }
            if (prefs == null) {
                prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            }
            if (prefs == null) {
                return;
            }
            // If package info is null, a built-in default version string is compared instead.
            PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            String currentVersion = "10.1.65";
            if (pkgInfo != null) {
                currentVersion = pkgInfo.versionName;
            }
            String stored = prefs.getString("version", "null");
            // A mismatch wipes every record and stores the new version. This includes the first
            // run, where the stored value is the "null" default.
            if (!stored.equals(currentVersion)) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.clear();
                    editor.putString("version", currentVersion);
                    editor.commit();
                }
            }
            // Decay runs on every initialisation that reaches this point, after any wipe.
            decayAllCounts();
        } catch (Throwable t) {
        }
    }
}
