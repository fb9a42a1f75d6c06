package org.dortevel.fastapi.model;

/**
 * Why a request failed. Errors that the server reported (parsed by the setting's InterpreterParseError)
 * are "customer" errors and carry the server's code, message and result; the others carry one of
 * {@link Code}.
 */
public class Error {

    /** Failures found by the library itself; the codes are negative so they never meet a server code. */
    public enum Code {
        NO_NET(-1, "no network"),
        HTTP_ERROR(-2, "http error"),
        PARSE_ERROR(-3, "parse error"),
        NO_MORE_DATA(-4, "no more data"),
        NO_PREVIOUS_DATA(-5, "no previous data"),
        UNKNOWN(-6, "unknown error");

        public final int code;
        public final String msg;

        Code(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public Error toError() {
            Error error = new Error();
            error.setCode(code);
            error.setMsg(msg);
            return error;
        }
    }

    private int code;
    private String msg;
    private String result;
    private boolean customer;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public boolean isCustomer() {
        return customer;
    }

    public void setCustomer(boolean customer) {
        this.customer = customer;
    }

    @Override
    public String toString() {
        return "Error(code=" + code + ", msg=" + msg + ", result=" + result + ", customer=" + customer + ")";
    }
}
