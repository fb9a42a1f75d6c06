// Stand-in for Huawei HMSAgent (com.huawei.android.hms.agent, source shipped with HMS push, not served): there is no HMS here, so push calls answer with an error code; ThreadUtil runs work for real.
package com.huawei.android.hms.agent.push.handler;

import com.huawei.android.hms.agent.common.handler.ICallbackCode;

public interface EnableReceiveNotifyMsgHandler extends ICallbackCode {
}
