// Stand-in for the Breakpad native crash catcher (com.wc.breakpad, native code, not served): there are no native crashes to catch on this host; it only makes the report folder.
package com.wc.breakpad;

import java.io.File;

/** Starts native crash capture into a folder. */
public class BreakpadInit {
    public static void initBreakpad(String reportPath) {
        if (reportPath != null) new File(reportPath).mkdirs();
    }
}
