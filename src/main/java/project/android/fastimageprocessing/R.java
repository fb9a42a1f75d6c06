package project.android.fastimageprocessing;

/**
 * A mapping from the source code/assets identifiers ('foo') to the the APK
 * identifiers ('R.foo').
 */
public final class R {
    private R() { }  // prevent instantiation

    public static final class string {
        private string() { }

        public static final int app_name = 0x7f1101e3;
    }

    public static final class style {
        private style() { }

        public static final int AppBaseTheme = 0x7f120014;
        public static final int AppTheme = 0x7f120015;
    }
}
