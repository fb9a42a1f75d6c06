/*
 * Keeps a process-wide back stack of weak references to activities, in the order they were
 * registered, so the last entry is treated as the top. Callers register each activity with
 * putActivity and drop it with removeActivity. The lookup methods walk the list from the top down
 * and skip entries whose activity has been collected. finishAll and moveToTop finish activities
 * from the top down and shrink the list to match. The list is static and shared by every caller,
 * and no method synchronizes on it.
 */
package cn.gallavia.blackbeauty.utils;

import android.app.Activity;

import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.player.list.PlayerListFragmentActivity;

import com.garretra.kshare.utils.ULog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityTaskManager {
    /**
     * Weak references let a registered activity still be garbage collected; an entry whose
     * referent is gone stays in the list until the list is cleared or the entry is popped from the
     * end.
     */
    private static List<WeakReference<Activity>> activities = new ArrayList<>();
    private static ActivityTaskManager taskManager = new ActivityTaskManager();

    private final String TAG  = this.getClass().getSimpleName();

    public static ActivityTaskManager getInstance()
    {
        return taskManager;
    }
    
    public void putActivity(Activity activity)
    {
        // Duplicates are not checked, so registering the same activity twice adds two entries.
        activities.add(new WeakReference<Activity>(activity));
    }
    
    public void removeActivity(Activity activity)
    {
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> tmpA = iterator.next();
            // Cleared references are skipped, not removed, so they remain in the list.
            if (tmpA.get() == null) {
                continue;
            }
            // The comparison is by identity, and the loop keeps going, so every entry holding this
            // activity is removed.
            if (tmpA.get() == activity) {
                ULog.d(TAG, "remove act:" + activity.getClass().getSimpleName());
                iterator.remove();
            }
        }
    }

    public Activity getActivityByClass(Class cls)
    {
        if (cls == null) {
            return null;
        }

        for (int i = activities.size()-1;i >= 0;i--) {
            WeakReference<Activity> wp = activities.get(i);
            if (wp.get() != null) {
                Activity tmpA = wp.get();
                ULog.d(TAG, "getActivityByClass:tmpA=" + tmpA.getClass().getSimpleName());
                // Matching is by simple class name only, so the topmost live activity with that
                // name wins, and classes with the same simple name in different packages count as
                // equal.
                if (tmpA.getClass().getSimpleName().equals(cls.getSimpleName())) {
                    return tmpA;
                }
            }
        }
        return null;
    }

    public Activity getBackToActivity(Activity act) {
        if (act == null) {
            return null;
        }

        for (int i = activities.size()-1;i >= 0;i--) {
            WeakReference<Activity> wp = activities.get(i);
            if (wp.get() != null) {
                Activity tmpA = wp.get();
                ULog.d(TAG, "getActivityByClass:tmpA=" + tmpA.getClass().getSimpleName());
                if (tmpA.getClass().getSimpleName().equals(act.getClass().getSimpleName())) {
                    // This returns the entry just below the topmost live match. For example, with
                    // [A, B, C] and act of C's class, i goes from 2 to 1 and B is returned. The
                    // entry below may itself be a cleared reference, which gives null.
                    i--;
                    if (i >= 0) {
                        return activities.get(i).get();
                    } else {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    public Activity getTopActivity()
    {
        if (activities.size() > 0) {
            int indexs = activities.size();
            // This returns null when the top reference has been cleared, even if live activities
            // lie below it.
            return activities.get(indexs -1).get();
        }
        return null;
    }
    
    public static void finishAll()
    {
        finishAll(false);
    }
    
    public static void finishAll(boolean resetToMainHostActivity) {
        for (int i = activities.size()-1;i >= 0;i--) {
            WeakReference<Activity> wp = activities.get(i);
            if (wp.get() == null) {
                continue;
            }
            Activity act = wp.get();
            if (act != null && !act.isFinishing()) {
                // This is reached only after every higher entry was finished. When reset is
                // requested and the bottom entry is a live, unfinishing MainHostActivity, it is
                // kept as the sole entry instead of being finished.
                if (i == 0 && resetToMainHostActivity && act instanceof MainHostActivity) {
                    activities.clear();
                    activities.add(wp);
                    return;
                }
                act.finish();
            }
        }
        // This is also reached when the bottom entry was cleared, already finishing, or not kept,
        // and it leaves the list empty.
        activities.clear();
    }

    public boolean hasPlayerFragmentActivity() {
        for (WeakReference<Activity> wp: activities) {
            if (wp == null || wp.get() == null) {
                continue;
            }
            if (wp.get() instanceof PlayerListFragmentActivity) {
                return true;
            }
        }

        return false;
    }

    public boolean isTopAct(Object act) {
        if (act == null || activities.isEmpty()) {
            return false;
        }
        WeakReference<Activity> wp = activities.get(activities.size() - 1);
        if (wp == null) {
            return false;
        }
        // A cleared top reference yields null, so the result is false for any non-null act.
        return act == wp.get();
    }

    public void moveToTop(Activity act) {
        if (activities.isEmpty() || act == null) {
            return;
        }
        int index = 0;
        // If act is not found, index ends at size and the while loop below does nothing.
        for (; index < activities.size(); index++) {
            if (activities.get(index).get() == act) {
                break;
            }
        }
        // This pops and finishes every entry above act. For example, with four entries and act at
        // index 1, the entries at 3 and then 2 are removed, leaving act on top.
        while (index < activities.size() - 1) {
            Activity top = activities.remove(activities.size() - 1).get();
            if (top != null) {
                top.finish();
            }
        }
    }
}
