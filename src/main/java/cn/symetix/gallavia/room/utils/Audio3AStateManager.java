/*
 * Process-wide lazy singleton holding one flag that says whether 3A audio processing should be
 * turned on; enable3A and disable3A set it, and isNeedOpen3A reads it.
 */
package cn.symetix.gallavia.room.utils;

public class Audio3AStateManager {

    private static volatile Audio3AStateManager instance;

    private Audio3AStateManager() {}

    /**
     * Double-checked locking on the volatile field creates only one instance, even when several
     * threads call this at once.
     */
    public static Audio3AStateManager getInstance() {
        if (instance == null) {
            synchronized (Audio3AStateManager.class) {
                if (instance == null) {
                    instance = new Audio3AStateManager();
                }
            }
        }
        return instance;
    }

    private boolean isNeedOpen3A = false;

    public boolean isNeedOpen3A() {
        return isNeedOpen3A;
    }

    public void enable3A() {
        isNeedOpen3A = true;
    }

    public void disable3A() {
        isNeedOpen3A = false;
    }
}
