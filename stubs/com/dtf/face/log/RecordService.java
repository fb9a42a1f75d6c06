// Stand-in for the DTF face verification SDK (com.dtf.face, a vendor AAR with native code, not served): faces cannot be checked here, so every verification answers "not verified".
package com.dtf.face.log;

import android.util.Log;

/** The SDK's event log; events go to the platform log. */
public class RecordService {
    private static final RecordService instance = new RecordService();

    public static RecordService getInstance() {
        return instance;
    }

    public void recordEvent(int level, String event, String... params) {
        Log.println(level <= 2 ? Log.DEBUG : level == 3 ? Log.INFO : Log.WARN, "dtf", event + " " + String.join(",", params));
    }

    public void recordException(Throwable t) {
        Log.w("dtf", "exception", t);
    }
}
