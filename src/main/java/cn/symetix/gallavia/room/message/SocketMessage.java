/*
 * Represents one socket exchange. Outgoing command parameters are collected with pushCommend and
 * turned into a payload by MessageCommend.messageEncode. An incoming response string is parsed by
 * parseResult (or the createMessage factory) into a MessageResult holding the raw text and a typed
 * BaseMessage, plus a MessageError when the response carries an error key. The error key depends
 * on the message type: LIVE reads "error" and GAME reads "code". The listener and mBeginTime
 * travel with the message so the router can answer the right caller.
 */
package cn.symetix.gallavia.room.message;

import android.text.TextUtils;

import cn.symetix.gallavia.aichangkey.ACkey;
import cn.symetix.gallavia.room.SocketRouter;

import com.garretra.kshare.API.KURL;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketMessage {

	public static final String MSG_ERROR_KEY = "error";
	public static final String MSG_ERROR_KEY_GAME = "code";
	public static final String MSG_RESULE_KEY = "result";
	public static final String MSG_FINGER_KEY = "tag";
	public static final String MSG_ACK_SDAT = "sdat";

	/**
	 * Value of the response's "tag" field, or null when the field is absent.
	 */
	public String mFinger;
	/**
	 * Value of the response's "sdat" field, or null when the field is absent.
	 */
	public String mSdat;

	public MessageCommend mCommend;
	public MessageResult mResult;
	public MessageError mError;

	public Object owner;// 消息归属

	public SocketRouter.OnSocketRouterListener mListener = null;

	public long mBeginTime = 0;

	public SocketMessage() {

	}

	public SocketRouter.OnSocketRouterListener getListener() {
		return mListener;
	}

	public void setListener(SocketRouter.OnSocketRouterListener mListener) {
		this.mListener = mListener;
	}

	public void pushCommend(String key, int value) {
		// The int becomes its decimal text, so 5 is stored as "5".
		pushCommend(key, "" + value);
	}

	public void pushCommend(String key, String value) {
		// The command is created on the first push. Because its map is a LinkedHashMap, the
		// encoded parameters keep push order. Pushing an existing key replaces its value but keeps
		// its original position.
		if (mCommend == null)
			mCommend = new MessageCommend();

		mCommend.parameter.put(key, value);
	}

	/**
	 * An empty or null key leaves any existing mError untouched, and since optString returns ""
	 * for a missing field, an absent error key creates no error. A numeric key such as "403"
	 * becomes the code, with value as the text. A present "0" still creates an error object with
	 * code 0.
	 */
	public void parseError(String key, String value) {
		if (!TextUtils.isEmpty(key)) {
			mError = null;
			mError = new MessageError();
			try {
				mError.setError(Integer.parseInt(key));
				mError.setErrorString(value);
			} catch (Exception e) {
				// For a non-numeric key the code stays 0 and the key itself becomes the error
				// text.
				mError.setErrorString(key);
			}
		}
	}

	public void parseResult(String resultString, SocketRouter.MsgType key) {
		// An empty response returns before mResult exists, so getSocketMessageValue then returns
		// null.
		if (TextUtils.isEmpty(resultString))
			return;

		if (mResult == null)
			mResult = new MessageResult();

		// The raw text is stored before JSON parsing, so it is still available when parsing fails.
		mResult.mResult = resultString;

		try {
			JSONObject obj = new JSONObject(resultString);
			mFinger = obj.optString(MSG_FINGER_KEY, null);
			mSdat = obj.optString(MSG_ACK_SDAT, null);
			String errStr = obj.optString("errstr");
			// Only LIVE and GAME responses can produce an error; every other type leaves mError as
			// it was.
			switch (key) {
			case LIVE:
				parseError(obj.optString(MSG_ERROR_KEY), errStr);
				break;
			case GAME:
				parseError(obj.optString(MSG_ERROR_KEY_GAME), errStr);
				break;
			default:
				break;
			}

			// The typed payload is built by BaseMessage.parseResult for this message type and may
			// be null.
			mResult.mParseResult = BaseMessage.parseResult(obj, key);
			if (mResult.mParseResult != null) {
				ULog.d("SocketRouter", "parseResult: " + mResult.mParseResult);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed response gets an error through the non-numeric path, and its typed
			// result is cleared.
			parseError(MSG_ERROR_KEY, e.getMessage());
			mResult.mParseResult = null;
		}

	}

	@Override
	public String toString() {
		return "SocketMessage{mFinger='" + mFinger + "', mSdat='" + mSdat + "', mCommend=" + mCommend + ", mResult=" + mResult + ", mError="
				+ mError + ", mListener=" + mListener + ", mBeginTime=" + mBeginTime + "}";
	}

	/**
	 * Returns the full raw response text, not the parsed object.
	 */
	public String getSocketMessageValue() {
		if (mResult != null)
			return mResult.getResultValue();
		return null;
	}

	public static SocketMessage createMessage(String msg, SocketRouter.MsgType key) {
		SocketMessage message = new SocketMessage();
		message.parseResult(msg, key);
		return message;
	}

	/**
	 * 返回result
	 * 
	 */
	public static class MessageResult {
		public String mResult = null; // 返回完整字符串
		public BaseMessage mParseResult = null; // parse的返回结果

		public String getResultValue() {
			return mResult;
		}

		@Override
		public String toString() {
			return "MessageResult{, mParseResult=" + mParseResult + "}";
		}
	}

	/**
	 * 返回error
	 */
	public static class MessageError implements Serializable {
		private static final long serialVersionUID = 1L;

		private int mError;
		private String mErrorString;

		public MessageError() {
			mError = 0;
			mErrorString = "";
		}

		public int getError() {
			return mError;
		}

		public void setError(int error) {
			mError = error;
		}

		public String getErrorString() {
			// With no explicit text, the message is looked up from the numeric code through
			// ContextError.
			if (TextUtils.isEmpty(mErrorString))
				return ContextError.getErrorString(mError);

			return mErrorString;
		}

		public void setErrorString(String errorString) {
			mErrorString = errorString;
		}
	}

	public static class MessageCommend {

		public static final String Encoding = "UTF-8";

		public MessageKey mType = MessageKey.Message_Null;
		/**
		 * Insertion-ordered parameters that messageEncode serialises.
		 */
		public Map<String, String> parameter = new LinkedHashMap<String, String>();

		/**
		 * Non-empty parameters are form-encoded as UTF-8, so {a=1, b="x y"} becomes "a=1&b=x+y",
		 * and that string is then passed through ACkey.socketEncode. If socketEncode throws, the
		 * plain form string is returned instead. With no parameters the payload is the literal
		 * "1".
		 */
		public String messageEncode() {
			if (parameter.size() > 0) {
				List<? extends NameValuePair> param = KURL.getParamsList(parameter);
				String paramString = URLEncodedUtils.format(param, Encoding);
				try {
					paramString = ACkey.socketEncode(paramString);
				} catch (Exception e) {
				}
				return paramString;
			}

			return "1";
		}
	}

}
