// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.input;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

/** The chat input bar's handler types; the app's own input fragment calls them. */
public class InputView {

    public interface MessageHandler {
        void sendMessage(TUIMessageBean msg);

        default void scrollToEnd() {
        }
    }

    public interface ChatInputHandler {
        default void onInputAreaClick() {
        }

        default void onRecordStatusChanged(int status) {
        }

        default void onUserTyping(boolean isTyping, long typingTimestamp) {
        }

        default void setRecordTime(int totalTime, long recordTime) {
        }

        default void onUpFenBei(double volume) {
        }
    }
}
