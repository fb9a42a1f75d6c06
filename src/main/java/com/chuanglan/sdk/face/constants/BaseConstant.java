package com.chuanglan.sdk.face.constants;

/** Names and values shared by the verification steps. */
public class BaseConstant {
    /** Privacy page actions. */
    public static final String FACE_VERIFY_BACK_ACTION = "com.chuanglan.sdk.face.BACK_ACTION";
    public static final String FACE_VERIFY_START_ACTION = "com.chuanglan.sdk.face.START_ACTION";
    /** Local result of a liveness check, as reported to the server. */
    public static final int LOCAL_RESULT_SUCCESS = 1;
    public static final int LOCAL_RESULT_FAILED = 0;
}
