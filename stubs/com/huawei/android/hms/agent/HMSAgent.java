// Stand-in for Huawei HMSAgent (com.huawei.android.hms.agent, source shipped with HMS push, not served): there is no HMS here, so push calls answer with an error code; ThreadUtil runs work for real.
package com.huawei.android.hms.agent;

import android.app.Application;

import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

/** Huawei Mobile Services. They are not on this device: every push call answers "HMS not available". */
public final class HMSAgent {
    public static final int AGENT_CODE_HMS_NOT_AVAILABLE = -1000;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        return false;
    }

    public static final class Push {
        private Push() {
        }

        public static void enableReceiveNotifyMsg(boolean enable, EnableReceiveNotifyMsgHandler handler) {
            if (handler != null) handler.onResult(AGENT_CODE_HMS_NOT_AVAILABLE);
        }

        public static void getToken(GetTokenHandler handler) {
            if (handler != null) handler.onResult(AGENT_CODE_HMS_NOT_AVAILABLE);
        }
    }
}
