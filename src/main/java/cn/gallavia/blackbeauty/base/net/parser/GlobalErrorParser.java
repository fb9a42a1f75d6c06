/*
 * Turns a response body into the library's Error model. The body is read into GallaViaError with
 * Gson, and a code of 21 triggers the banned broadcast. An Error is built when the body carries a
 * message or a positive code; otherwise null is returned and the response is not treated as an
 * error. Any exception along the way yields an Error with code 1000. parseError is an org.json
 * variant that requires both error and code keys.
 */
package cn.gallavia.blackbeauty.base.net.parser;

import android.text.TextUtils;

import cn.gallavia.blackbeauty.base.bean.GallaViaError;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.google.gson.Gson;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.utils.ULog;

import org.json.JSONException;
import org.json.JSONObject;
import org.dortevel.fastapi.i.InterpreterParseError;

public class GlobalErrorParser implements InterpreterParseError {

	@Override
	public org.dortevel.fastapi.model.Error onParseError(String str) throws JSONException  {
		return parseErrorGson(str);
	}
	
	private org.dortevel.fastapi.model.Error parseErrorGson(String str){
		GallaViaError error = null;
		try{
			Gson gson = new Gson();
			// If Gson yields null, for example for an empty body, the getCode call below throws
			// and the catch returns the code-1000 error.
			error = gson.fromJson(str, GallaViaError.class);
			/**
			 * 判断返回码是否是21，如果是，表示封禁了，则发送广播通知frame
			 */
			if (error.getCode() == 21) {
				// 被封，通知app
				BaseFragmentActivity.sendBannedBroadcast(error.getErrmsg());
			}
			
			// The server's own errmsg takes priority. The result field is copied as a raw string
			// through optString, which gives an empty string when it is absent.
			if (!TextUtils.isEmpty(error.getErrmsg())) { // 如果错误信息不为空
				JSONObject json = new JSONObject(str);
				org.dortevel.fastapi.model.Error apiError = new org.dortevel.fastapi.model.Error();

				apiError.setCode(error.getCode());
				apiError.setMsg(error.getErrmsg());
				apiError.setResult(json.optString("result"));

				return apiError;
			} else if (error.getCode() > 0) {
				JSONObject json = new JSONObject(str);
				org.dortevel.fastapi.model.Error apiError = new org.dortevel.fastapi.model.Error();

				apiError.setCode(error.getCode());
				apiError.setMsg(ContextError.errorDict.get(apiError.getCode()));
				apiError.setResult(json.optString("result"));
				
				return apiError;
			} else {
				return null;
			}
		}catch(Exception e){
			// Both JSON syntax errors and failures from a null parse end here and become code 1000
			// with its stored message.
			ULog.out("parseErrorGson.parseErrorGson:" + e.getMessage());
			org.dortevel.fastapi.model.Error apiError = new org.dortevel.fastapi.model.Error();
			apiError.setCode(1000);
			apiError.setMsg(ContextError.getErrorString(1000));
			
			return apiError;
		}
	}

	/**
	 * The message falls back from errmsg, to the dictionary text for the code, to the raw result
	 * string. A missing or non-numeric code becomes -1000.
	 */
	private org.dortevel.fastapi.model.Error parseError(JSONObject json) {
		if (json != null && json.has("error") && json.has("code")) {
			org.dortevel.fastapi.model.Error error = new org.dortevel.fastapi.model.Error();

			error.setCode(json.optInt("code", -1000));
			error.setMsg(json.optString("errmsg", ""));

			if (!TextUtils.isEmpty(error.getMsg()))
				return error;

			error.setMsg(ContextError.errorDict.get(error.getCode()));
			if(!TextUtils.isEmpty(error.getMsg()))
				return error;
			
			error.setMsg(json.optString("result"));

			return error;
		}

		return null;
	}
}
