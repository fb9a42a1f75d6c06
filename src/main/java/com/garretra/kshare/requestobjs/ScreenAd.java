/*
 * Fetches a full-screen ad and, through showIfNeeded, shows it in a ScreenAdDialog. parseOut reads
 * the ad item and its start and end times straight from the reply object; showIfNeeded issues the
 * request and opens the dialog from the listener once an ad has been parsed.
 */
package com.garretra.kshare.requestobjs;

import android.content.Context;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.dialog.ScreenAdDialog;
import com.garretra.kshare.utils.ULog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenAd extends RequestObj implements RequestObjParse {
	public GuangChang.Item ad;
	public String startTime;
	public String endTime;

	public void getAd() {
		doAPI(APIKey.APIKey_Screen_Ad);
	}

	@Override
	public void parseIn(APIKey ak, List<KURL> urls, Object obj) {

	}

	@Override
	public void parseOut(APIKey ak, Object obj) {
		ULog.out("ScreenAd.parseOut:retValue=" + obj);
		try {
			JSONObject object = null;
			if (obj instanceof String)
				object = new JSONObject((String) obj);
			else
				object = (JSONObject) obj;

			// No parseError check runs here, unlike the other parsers shown, so the ad is built
			// from whatever object comes back.
			if (object != null) {
				ad = new GuangChang.Item();
				ad.parseOut(object);

				startTime = object.optString("starttime", "");
				endTime = object.optString("endtime", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ULog.out("ScreenAd.parseOut:err=" + e.getMessage());
		}
		ULog.out("ScreenAd.parseOut:screenAd=" + this);
	}

	@Override
	public String toString() {
		return "ScreenAd{" +
				"ad=" + ad +
				", startTime='" + startTime + '\'' +
				", endTime='" + endTime + '\'' +
				'}';
	}
	
	public static void showIfNeeded(final Context context) {
		if (context == null) return;
		
		final ScreenAd screenAd = new ScreenAd();
		screenAd.getAd();
		screenAd.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj obj) {
				// If parsing never created ad, no dialog appears.
				if (screenAd.ad != null && context != null) {
					new ScreenAdDialog(context, screenAd).showAfterPrepare(context);
				}
			}
		});
	}

}
