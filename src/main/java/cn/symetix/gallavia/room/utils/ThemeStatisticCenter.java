/*
 * Singleton holding the kind of local theme in use: picture, video or none. Each kind carries a
 * string value, and localTheme is public and starts as NONE.
 */
package cn.symetix.gallavia.room.utils;

public class ThemeStatisticCenter {

    public static final ThemeStatisticCenter INSTANCE = new ThemeStatisticCenter();

    public enum LocalThemeType {
        PIC("pic"),
        VIDEO("video"),
        /**
         * NONE carries an empty string as its value.
         */
        NONE("");

        private final String value;

        LocalThemeType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public LocalThemeType localTheme = LocalThemeType.NONE;

    private ThemeStatisticCenter() {
    }

}
