/*
 * Asks the server whether the current account may send a private message to a given user.
 * requestCheck() stores the target uid, wraps the caller's listener and starts the hall-check API
 * call. parseIn() adds the session token and target to the POST body, parseOut() fills result and
 * the alert fields, and the wrapper forwards success only when result is "ok".
 */
package com.garretra.kshare.requestobjs;

import android.support.v4.app.FragmentActivity;

import cn.symetix.gallavia.R;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.Toaster;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.List;

import org.json.JSONObject;

public class AcPrivateMsgCheckObj extends RequestObj implements RequestObjParse {
	/**
	 * Written by parseOut() and read by the wrapping listener once the request finishes.
	 */
	private String result;
	private FragmentActivity mActivity;

	public AcPrivateMsgCheckObj(FragmentActivity activity) {
		mActivity = activity;
	}

	private String to_uid;

	/**
	 * The caller's listener is called only on success with result "ok". It is never called on
	 * failure: error 643 is shown as a dialog with an acknowledge button, and any other error is
	 * shown as a short toast.
	 */
	public void requestCheck(String touid, final SimpleRequestListener listener) {
		// Must be set before doAPI(), because parseIn() reads it while building the request.
		this.to_uid = touid;
		this.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj obj) {
				super.onRequestFinished(obj);
				if ("ok".equals(result)) {   //真正允许发送
					if (listener != null) {
						listener.onRequestFinished(obj);
					}
				}
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
				super.onRequestFailed(obj);
				if (mErrobj != null) {
					if (mErrobj.mError == 643) {
						SimpleDialogFragment
								.createBuilder(
										mActivity,
										mActivity.getSupportFragmentManager())
								.setMessage(mErrobj.mErrorMsg)
								.setPositiveButtonText(R.string.knowed).show();
					} else {
						Toaster.showShort(mActivity, mErrobj.mErrorMsg);
					}

				}
			}
		});
		this.doAPI(APIKey.APIKEY_HALL_CHECK);
	}

	@Override
	public void parseIn(APIKey key, List<KURL> url, Object obj) {
		// Only the first URL gets parameters. This needs a current account to supply the token.
		KURL k = url.get(0);
		k.postParameter.put("sig", Session.getCurrentAccount().mToken);
		k.postParameter.put("to_uid", to_uid);
	}

	@Override
	public void parseOut(APIKey key, Object obj) {
		try {
			JSONObject json = null;
			// The response may arrive as raw text or as an already parsed JSONObject.
			if (obj instanceof String) {
				json = new JSONObject((String) obj);
			} else {
				json = (JSONObject) obj;
			}
			// When the server reports an error, the fields keep their earlier values.
			if (parseError(json)) {
				return;
			}
			// optString yields an empty string for a missing key. Any parse exception is
			// swallowed, which leaves result as it was (null on the first call).
			this.result = json.optString("result");
			this.alert_msg = json.optString("alert_msg");
			this.alert_type = json.optString("alert_type");
			this.alert_code = json.optString("alert_code");
		} catch (Exception e) {

		}
	}

	public String getResult() {
		return result;
	}

	private String alert_msg;
	private String alert_type;
	private String alert_code;

	public String getAlert_msg() {
		return alert_msg;
	}

	public void setAlert_msg(String alert_msg) {
		this.alert_msg = alert_msg;
	}

	public String getAlert_type() {
		return alert_type;
	}

	public void setAlert_type(String alert_type) {
		this.alert_type = alert_type;
	}

	public String getAlert_code() {
		return alert_code;
	}

	public void setAlert_code(String alert_code) {
		this.alert_code = alert_code;
	}

}
