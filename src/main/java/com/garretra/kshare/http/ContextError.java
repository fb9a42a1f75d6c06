package com.garretra.kshare.http;

import android.text.TextUtils;

import com.garretra.kshare.requestobjs.ErrorMsg;

import java.util.HashMap;
import java.util.Map;

/**
 * Text for the error numbers of requests: the transport's own (KHttpRequest: -1000 nothing answered yet,
 * 500 network failure, 501 bad answer) and the server's errno values. A message the server sent with
 * the error wins over the table.
 */
public class ContextError {
    /** No local copy of a file that should have been there. */
    public static final int LOAD_LOCAL_UNFIND = -1001;
    /** The HTTP load failed. */
    public static final int LOAD_HTTP_FAIL = -1002;

    public static final Map<Integer, String> errorDict = new HashMap<>();

    static {
        errorDict.put(-1000, "网络连接失败，请检查网络");
        errorDict.put(LOAD_LOCAL_UNFIND, "本地文件不存在");
        errorDict.put(LOAD_HTTP_FAIL, "网络加载失败");
        errorDict.put(500, "网络连接失败，请检查网络");
        errorDict.put(501, "网络请求超时");
        errorDict.put(1000, "数据解析失败");
        errorDict.put(1, "参数错误");
        errorDict.put(2, "用户不存在");
        errorDict.put(3, "密码错误");
        errorDict.put(21, "操作失败");
        errorDict.put(23, "登录已过期，请重新登录");
        errorDict.put(24, "账号需要验证，请重新验证");
    }

    public static String getErrorString(int errno) {
        String s = errorDict.get(errno);
        return s != null ? s : "请求失败(" + errno + ")";
    }

    public static String getErrorString(int errno, ErrorMsg errObj) {
        if (errObj != null && !TextUtils.isEmpty(errObj.mErrorMsg)) return errObj.mErrorMsg;
        return getErrorString(errno);
    }
}
