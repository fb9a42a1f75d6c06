// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuicore;

import android.content.Context;

import java.io.File;

/** Folders of the chat's files under the app's files folder. */
public class TUIConfig {
    /** Where voice messages are kept, ending with a separator. */
    public static String getRecordDownloadDir() {
        Context context = TUILogin.getAppContext();
        File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "tuikit/record/download");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
