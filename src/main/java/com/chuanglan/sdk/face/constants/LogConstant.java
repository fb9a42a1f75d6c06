package com.chuanglan.sdk.face.constants;

/** Log switches: console logging, and logging of the requests. */
public class LogConstant {
    public static Boolean IS_DEBUGGABLE = false;
    public static Boolean IS_REQUEST_DEBUGGABLE = false;
}
