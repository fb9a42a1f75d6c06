// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.config;

/** The chat module's settings. */
public class TUIChatConfigs {
    private static final TUIChatConfigs configs = new TUIChatConfigs();
    private final GeneralConfig generalConfig = new GeneralConfig();

    public static TUIChatConfigs getConfigs() {
        return configs;
    }

    public GeneralConfig getGeneralConfig() {
        return generalConfig;
    }

    public static class GeneralConfig {
        private String userFaceUrl;
        /**
         * This stub has no setters for these three flags, so they always stay false, whereas
         * TUIKit's GeneralConfig lets the app set them.
         */
        private boolean androidPrivateRing;
        private boolean excludedFromUnreadCount;
        private boolean excludedFromLastMessage;
        /** Seconds. */
        private int audioRecordMaxTime = 60;

        public String getUserFaceUrl() {
            return userFaceUrl;
        }

        public void setUserFaceUrl(String userFaceUrl) {
            this.userFaceUrl = userFaceUrl;
        }

        public boolean isAndroidPrivateRing() {
            return androidPrivateRing;
        }

        public boolean isExcludedFromUnreadCount() {
            return excludedFromUnreadCount;
        }

        public boolean isExcludedFromLastMessage() {
            return excludedFromLastMessage;
        }

        public int getAudioRecordMaxTime() {
            return audioRecordMaxTime;
        }
    }
}
