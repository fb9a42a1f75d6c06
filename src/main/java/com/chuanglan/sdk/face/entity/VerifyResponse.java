package com.chuanglan.sdk.face.entity;

/** The result of a face verification: public code and message, the inner (engine or server) ones, and its data. */
public class VerifyResponse {
    public int code;
    public String msg;
    public int innerCode;
    public String innerMsg;
    public String certifyId;
    public String deviceToken;
    public String videoFilePath;
    /** The face picture (image bytes), when the config asks for it. */
    public byte[] bitmap;

    @Override
    public String toString() {
        return "VerifyResponse{code=" + code + ", msg='" + msg + "', innerCode=" + innerCode + ", innerMsg='" + innerMsg
                + "', certifyId='" + certifyId + "', deviceToken='" + deviceToken + "', videoFilePath='" + videoFilePath
                + "', bitmap=" + (bitmap == null ? 0 : bitmap.length) + "}";
    }
}
