/*
 * Issues the two requests of the change-phone check: sending an SMS code, and validating the code
 * the user typed. parseIn fills the URL parameters for both, and reading the responses is left to
 * subclasses through parseOut.
 */
package cn.symetix.gallavia.login.phone_number;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;

import java.io.Serializable;
import java.util.List;

public abstract class ChangePhoneObject extends RequestObj implements RequestObjParse, Serializable
{
	String smssid, smscode;

	public void sendSMS()
	{
		cancel();
		smscode = null;
		smssid = null;
		doAPI(APIKey.APIKEY_COMMON_SMSCODE_V3);
	}

	public void checkSMS(String smssid, String smscode)
	{
		cancel();
		// These are stored before doAPI because parseIn reads them while it builds the validate
		// request.
		this.smssid = smssid;
		this.smscode = smscode;
		doAPI(APIKey.APIKEY_COMMON_VALIDATESMS);
	}

	@Override
	public void parseIn(APIKey key, List<KURL> urlList, Object input)
	{
		KURL kurl = urlList.get(0);
		// Both requests are signed with the current account's token, so parseIn needs a current
		// account.
		kurl.getParameter.put("sig", Session.getCurrentAccount().mToken);
		if (key == APIKey.APIKEY_COMMON_SMSCODE_V3)
			kurl.getParameter.put("purpose", "changephone");
		else if (key == APIKey.APIKEY_COMMON_VALIDATESMS) {
			kurl.getParameter.put("smscode", smscode);
			kurl.getParameter.put("smssid", smssid);
		}
	}
}
