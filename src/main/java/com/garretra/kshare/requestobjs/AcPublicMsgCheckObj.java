/*
 * Posts a public message to room rid, optionally addressed to one user, and reports success only
 * when the server's result is "ok". sendPublicMsg() stores the fields and wraps the caller's
 * listener, parseIn() copies the fields into the POST, and parseOut() records result.
 */
package com.garretra.kshare.requestobjs;

import android.support.v4.app.FragmentActivity;

import cn.symetix.gallavia.R;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.List;

import org.json.JSONObject;

public class AcPublicMsgCheckObj extends RequestObj implements RequestObjParse {
	private String result;
	private FragmentActivity mActivity;

	public AcPublicMsgCheckObj(FragmentActivity activity) {
		mActivity = activity;
	}

	private String to_uid;
	private String content;
	private String rid;

	/**
	 * The caller's listener runs only when result is "ok". Every failure with an error object is
	 * shown as a dialog, whatever its code, and does not reach the caller.
	 */
	public void sendPublicMsg(String touid, String content, String rid, final SimpleRequestListener listener) {
		this.to_uid = touid;
		this.content = content;
		this.rid = rid;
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

					SimpleDialogFragment
							.createBuilder(
									mActivity,
									mActivity.getSupportFragmentManager())
							.setMessage(mErrobj.mErrorMsg)
							.setPositiveButtonText(R.string.knowed).show();
				}
			}
		});
		this.doAPI(APIKey.APIKey_Live_Public_Msg);
	}

	@Override
	public void parseIn(APIKey key, List<KURL> urls, Object obj) {
		KURL url = urls.get(0);
		url.postParameter.put("sig", Session.getCurrentAccount().mToken);
		// A null or empty target leaves to_uid out, so the message goes to no one in particular.
		// content and rid are always put.
		if(to_uid != null && !to_uid.isEmpty()) {
			url.postParameter.put("to_uid", to_uid);
		}
		url.postParameter.put("content", content);
		url.postParameter.put("rid", rid);
	}

	@Override
	public void parseOut(APIKey key, Object obj) {
		try {
			JSONObject json = null;
			if (obj instanceof String) {
				json = new JSONObject((String) obj);
			} else {
				json = (JSONObject) obj;
			}
			if (parseError(json)) {
				return;
			}
			// result is replaced only when the key is present; otherwise any earlier value stays.
			if (json.has("result")) {
				this.result = json.optString("result");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getResult() {
		return result;
	}

}
