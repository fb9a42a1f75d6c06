// Stand-in for the DTF face verification SDK (com.dtf.face, a vendor AAR with native code, not served): faces cannot be checked here, so every verification answers "not verified".
package com.dtf.face.api;


/** The result of a verification: code 1000 passed, anything else not. */
public class DTResponse {
    public static final int CODE_PASSED = 1000;
    public static final int CODE_NOT_VERIFIED = 1003;

    public int code;
    public String msg;
    public String reason;
    public String deviceToken;
    public String videoFilePath;
    /** The face picture (image bytes) when one is returned. */
    public byte[] bitmap;
}
