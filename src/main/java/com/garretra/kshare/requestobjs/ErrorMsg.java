/*
 * Holds an error code and message, plus a result string that starts empty and is set separately
 * through setResult.
 */
package com.garretra.kshare.requestobjs;

public class ErrorMsg {
	public int mError;
	public String mErrorMsg = "";
	public String result = "";

	public ErrorMsg(int error, String errorMsg) {
		mError = error;
		mErrorMsg = errorMsg;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "ErrorMsg{" +
				"mError=" + mError +
				", mErrorMsg='" + mErrorMsg + '\'' +
				",result='" + result + '\'' +
				'}';
	}
}
