/*
 * Configures and controls a room box. The fields describe the entry gift, the prize and an
 * optional grand prize. start sends them to APIKey_Box_Start, and stop sends only rid to
 * APIKey_Box_Stop. parseIn picks the parameters by key and adds the default API token map to both
 * requests. parseOut only checks the reply for an error and logs it. The @Expose marks are for
 * Gson serialization, and the *Name fields are never posted.
 */
package com.garretra.kshare.requestobjs;

import com.google.gson.annotations.Expose;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.ULog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxSet extends RequestObj implements RequestObjParse {
	@Expose
	public String rid;
	@Expose
	public String entrygift;
	@Expose
	public String entrygiftName;
	/**
	 * Defaults to 10 and is posted as decimal text, for example "10".
	 */
	@Expose
	public int giftcount = 10;
	@Expose
	public String prize;
	@Expose
	public String prizeName;
	@Expose
	public int prizecount = 5;
	/**
	 * Decides whether grandprize is posted; when false, grandprize is left out even if it is set.
	 */
	@Expose
	public boolean hasGrandPrize;
	@Expose
	public String grandprize;
	@Expose
	public String grandprizeName;
	@Expose
	public String gifttype;

	public BoxSet() {
	}

	public void start() {
		doAPI(APIKey.APIKey_Box_Start);
	}

	public void stop() {
		doAPI(APIKey.APIKey_Box_Stop);
	}

	@Override
	public void parseIn(APIKey key, List<KURL> kurls, Object tag) {
		KURL kurl = kurls.get(0);
		// The token entries go in first, so a key-specific put with the same name would replace
		// them.
		kurl.postParameter.putAll(Session.getDefaultAPI().getToken());
		switch (key) {
		case APIKey_Box_Start: {// 开启宝箱接口
			kurl.postParameter.put("rid", rid);
			kurl.postParameter.put("entrygift", entrygift);
			kurl.postParameter.put("giftcount", "" + giftcount);
			kurl.postParameter.put("prize", prize);
			kurl.postParameter.put("prizecount", "" + prizecount);
			kurl.postParameter.put("gifttype", gifttype);
			if (hasGrandPrize) {
				kurl.postParameter.put("grandprize", grandprize);
			}
			break;
		}
		case APIKey_Box_Stop: {// 停止宝箱
			kurl.postParameter.put("rid", rid);
			break;
		}
		}
	}

	@Override
	public void parseOut(APIKey key, Object retValue) {
		ULog.out("parseOut:retValue=" + retValue);
		try {
			JSONObject jobject;
			if (retValue instanceof String) {
				jobject = new JSONObject((String) retValue);
			} else {
				jobject = (JSONObject) retValue;
			}
			// No data is read from a successful reply; the fields stay exactly as they were sent.
			if (parseError(jobject)) {
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ULog.out("parseOut:err=" + e.getMessage());
		}
		ULog.out("parseOut:obj=" + this);
	}

	@Override
	public String toString() {
		// Omits gifttype, so two boxes that differ only in that field log the same text.
		return "BoxSet{" + "rid='" + rid + '\'' + ", entrygift='" + entrygift + '\'' + ", entrygiftName='"
			+ entrygiftName + '\'' + ", giftcount=" + giftcount + ", prize='" + prize + '\''
			+ ", prizeName='" + prizeName + '\'' + ", prizecount=" + prizecount + ", hasGrandPrize="
			+ hasGrandPrize + ", grandprize='" + grandprize + '\'' + ", grandprizeName='"
			+ grandprizeName + '\'' + '}';
	}
}
