package cn.symetix.gallavia.dynamic.resp;

/**
 * Envelope of the server's JSON answers read with Gson: {"result": ...} on success,
 * {"error": ..., "code": n, "errmsg": ...} on failure.
 */
public class BaseResp {
    protected Object result;
    protected String error;
    protected String errmsg;

    public boolean isSuccess() {
        return error == null && result != null;
    }

    public boolean isError() {
        return error != null;
    }

    public String getErrmsg() {
        return errmsg != null ? errmsg : error;
    }
}
