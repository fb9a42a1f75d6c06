/*
 * Requests the host's income and keeps result.balance as a string, using "0" when that field is
 * missing; balance stays unchanged when result is absent.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;

import org.json.JSONObject;

public class GetHostInComeRequest extends RequestObj {

	private String balance;

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void getHostInCome() {
		doAPI(APIKey.APIKEY_GET_HOST_INCOME);
	}

	@Override
	public void parseOut(JSONObject obj) {
		if ( obj == null) {
			return;
		}
		JSONObject jsonItem = obj.optJSONObject("result");
		if (jsonItem != null) {
			balance = jsonItem.optString("balance","0");
		}

	}


}
