/*
 * Holds one payment order or price entry and sends the payment API calls for it. Each action
 * method passes a different APIKey to the inherited doAPI, and all of them share this object's
 * fields. Two parsers fill those fields from JSON. parsePayOderInfo reads a full order record and
 * overwrites every field it touches. parsePrice copies only the fields that belong to the listing
 * the APIKey names. When a response has no "text", the display text falls back to a string built
 * from amount and price, so both must be set before text is read.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;

import java.io.Serializable;

import org.json.JSONObject;

public class PayOderInfo extends RequestObj implements Serializable {

	/**
     * 
     */
    private static final long serialVersionUID = 2684030268962541021L;
	public  String uid = ""; 
	public String touid = ""; 
	/**
	 * Until a parser replaces them, price "1" and amount "2000" feed the fallback display text.
	 */
	public String price = "1";
	public  String payPlatform = ""; // 支付平台
	public long payTime = 0;
	public int payStatus = 1;
	
	public long diamond;
	public long money;
    public String amount = "2000";
	public String text = "";
    public String subject = "爱唱币";
    public String body = "测试";
	/**
	 * -1 marks a balance the server did not report; parsePayOderInfo also falls back to -1 when
	 * "balance" is missing.
	 */
	public long balance = -1; //余额 

	public long tm; 
	
    
    public String orderId = "";
    public String orderStr = "";
    
    public String ratio_txt = "";
    
    public GuangChang.Item mAd;
    
    public String diamond_desc;
    public String money_desc;
    
    public long star;
    public String star_desc;
    
    public String desc = "";

    public String payType = "";
    
    public PayOderInfo(String id) {
		uid = id;
	}
    
    public void getOrderInfo() {
        doAPI(APIKey.APIKey_GetOrderInfo);
    }
    
    public void getOrderInfoCustomer() {
        doAPI(APIKey.APIKey_GetOrderInfoCustomer);
    }
    
    public void getOrderInfoVip() {
        doAPI(APIKey.APIKey_GetOrderInfoVip);
    }

    public void convertRMBToAiBi() {
        doAPI(APIKey.APIKey_Convert_RMB_To_AiBi);
    }

    public void getAd(){
        doAPI(APIKey.APIKey_Charge_Ad);
    }
    
    public void getOrderStatus() {
        doAPI(APIKey.APIKey_GetOrderStatus);
    }
    
    public void getOrderStatusVip() {
        doAPI(APIKey.APIKey_GetOrderStatusVip);
    }
	
    public void parsePayOderInfo(JSONObject item) {
        
        // A null item leaves every field as it was.
        if (item == null) {
            return ;
        }
        
        // 用户ID
        uid = item.optString("uid", "");
        // Every field read here is overwritten, even when the key is missing, so a record without
        // total_fee turns the initial "1" into "".
        price = item.optString("total_fee", "");// 交易金额
        payPlatform = item.optString("pay_platform", "");// 支付平台
        payTime = item.optLong("time", 0);
        // A missing status reads as 0 here, although the field starts at 1.
        payStatus = item.optInt("status", 0);
        balance = item.optLong("balance", -1);
        subject = item.optString("subject", "");
        body = item.optString("body", "");
        
        orderId = item.optString("id", "");
        amount = item.optString("amount", "");
        // This runs after price and amount are read, so the fallback uses this record's values.
        // For example, amount "600" and total_fee "6" with no "text" give "600爱唱币（6元）".
        text = item.optString("text", amount+"爱唱币（"+price+"元）");
        desc = item.optString("desc", "");
        
        
        diamond = item.optLong("diamond", 0);
        money = item.optLong("money", 0);

        tm = item.optLong("tm", 0); 


    }

    public void buyDiamond() {
        doAPI(APIKey.APIKey_Buy_Diamond);
    }
    
    public void exchangeStar() {
        doAPI(APIKey.APIKEY_EXCHANGE_STAR);
    }
	
	/**
	 * Fields not listed under the given key keep their values, and an unrecognised key changes
	 * nothing.
	 */
	public void parsePrice(JSONObject item, APIKey apiKey) {
		
		if (item == null) {
			return;
		}
		
		// Event notices map content to subject and title to amount. Price is not read here, so the
		// fallback text uses whatever price already holds, initially "1".
		if (APIKey.APIKey_GetPayEventNotice == apiKey) {
		    subject = item.optString("content", "");
		    amount = item.optString("title", "2000");
		    text = item.optString("text", amount+"爱唱币（"+price+"元）");
		} else if (APIKey.APIKey_GetTradePriceList == apiKey) {
		    price = item.optString("total_fee", "1");
		    amount = item.optString("amount", "2000");
		    ratio_txt = item.optString("ratio_txt", "");
            text = item.optString("text", amount+"爱唱币（"+price+"元）");
		} else if (APIKey.APIKey_Diamond_Product == apiKey) {
		    diamond = item.optLong("diamond", 0);
            money = item.optLong("money", 0);
            diamond_desc = item.optString("diamond_desc", "");
            money_desc = item.optString("money_desc", "");
		} else if (APIKey.APIKEY_STAR_PRODUCT == apiKey) {
		    star = item.optLong("star", 0);
            money = item.optLong("money", 0);
            star_desc = item.optString("star_desc", "");
            money_desc = item.optString("money_desc", "");
		}
	}

    @Override
    public String toString() {
        return "PayOderInfo{" +
                "uid='" + uid + '\'' +
                ", price='" + price + '\'' +
                ", subject='" + subject + '\'' +
                ", body='" + body + '\'' +
                ", amount='" + amount + '\'' +
                ", payType='" + payType + '\'' +
                '}';
    }
}
