/*
 * Holds the settings of one face verification in final fields copied from a Builder, so a built
 * config does not change. Callers create a Builder, change the settings they need and call build;
 * the getters then read the values back, and toString prints them all.
 */
package com.chuanglan.sdk.face.api;

import com.chuanglan.sdk.face.constants.RequestConstant;

/** How a face verification runs; made with {@link Builder}. */
public class VerifyConfig {
    private final boolean usePrivacyProtocol;
    private final String actionModel;
    private final int verifyTimeout;
    private final String screenOrientation;
    private final boolean useVideo;
    private final boolean useBitmap;
    private final boolean useMsgBox;
    private final String faceProgressColor;

    private VerifyConfig(Builder b) {
        usePrivacyProtocol = b.usePrivacyProtocol;
        actionModel = b.actionModel;
        verifyTimeout = b.verifyTimeout;
        screenOrientation = b.screenOrientation;
        useVideo = b.useVideo;
        useBitmap = b.useBitmap;
        useMsgBox = b.useMsgBox;
        faceProgressColor = b.faceProgressColor;
    }

    /** Whether the privacy agreement page comes first (until the user has agreed once). */
    public boolean isUsePrivacyProtocol() {
        return usePrivacyProtocol;
    }

    public String getActionModel() {
        return actionModel;
    }

    /** Time (ms) the requests of a verification may take in all. */
    public int getVerifyTimeout() {
        return verifyTimeout;
    }

    public String getScreenOrientation() {
        return screenOrientation;
    }

    public boolean isUseVideo() {
        return useVideo;
    }

    public boolean isUseBitmap() {
        return useBitmap;
    }

    public boolean isUseMsgBox() {
        return useMsgBox;
    }

    public String getFaceProgressColor() {
        return faceProgressColor;
    }

    @Override
    public String toString() {
        return "VerifyConfig{usePrivacyProtocol=" + usePrivacyProtocol + ", actionModel='" + actionModel + "', verifyTimeout="
                + verifyTimeout + ", screenOrientation='" + screenOrientation + "', useVideo=" + useVideo + ", useBitmap="
                + useBitmap + ", useMsgBox=" + useMsgBox + ", faceProgressColor='" + faceProgressColor + "'}";
    }

    public static class Builder {
        private boolean usePrivacyProtocol;
        /**
         * Only usePrivacyProtocol, verifyTimeout and useBitmap have setters in this builder. The
         * other fields keep the values given here, or false and null where no value is given.
         */
        private String actionModel = "LIVENESS";
        /**
         * The default is taken unchanged from RequestConstant, whereas a value passed to
         * setVerifyTimeout is converted from seconds.
         */
        private int verifyTimeout = RequestConstant.REQUEST_TIMEOUT;
        private String screenOrientation = "port";
        private boolean useVideo;
        private boolean useBitmap;
        private boolean useMsgBox = true;
        private String faceProgressColor;

        public Builder setUsePrivacyProtocol(boolean use) {
            usePrivacyProtocol = use;
            return this;
        }

        /** @param seconds the verification's time limit in seconds */
        public Builder setVerifyTimeout(int seconds) {
            // The value is stored in milliseconds, as the getter reports it; for example,
            // setVerifyTimeout(30) keeps 30000.
            verifyTimeout = seconds * 1000;
            return this;
        }

        public Builder setUseBitmap(boolean use) {
            useBitmap = use;
            return this;
        }

        public VerifyConfig build() {
            // Copies the builder's current values, so the builder can be changed and built again
            // without affecting configs built earlier.
            return new VerifyConfig(this);
        }
    }
}
