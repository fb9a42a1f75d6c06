package org.dortevel.fastapi;

/**
 * Static access to the setting that {@link API#init(Setting)} received (null before init).
 */
public final class Bridge {

    private static volatile Setting setting;

    private Bridge() {
    }

    static void setSetting(Setting s) {
        setting = s;
    }

    public static Setting getSetting() {
        return setting;
    }
}
