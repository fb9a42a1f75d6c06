/*
 * Models a paged list of gifts whose request endpoint is chosen by a GiftListType. refresh empties
 * both result lists and maps the type to an APIKey for the inherited doAPI; getNextPage, getNew
 * and getNew2 set the paging flags first and then call refresh. The paging state lives in public
 * fields that reset restores and hasMoreData reads. Results collect in mGiftList and
 * mExpiredGiftList through add and addExpired. The car-setting calls reuse the same object and
 * clear it before each request.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftList extends RequestObj implements Serializable {
	private static final long serialVersionUID = 451287172609888123L;
	
	public enum GiftListType {
		GiftListGroup,
		UserGiftList,
		UserGiftListByUser,
		UserGiftListGroup,
		FanChangGiftTopUser,
		RoomVip,
		RoomGiftSpendTop,
		UserBoughtCarList,
		SettingUserCar,
		UserBoughtCarHistoryList,
		SettingUnUserCar,
		GiftHouseList,
		GiftListGroupBox,
		GiftListGroupBoxEntry,
		GiftListGroupBag,
		RoomTopGiftUserList,
		RoomWishGift,
	}
	
	public int total = 0;
	public int page = 0;
	public int nextpage = 1;
	public int page_count = 0;
	public int limit = 20;
	public String id_max = null;
	public String id_min = null;
	public boolean isMore = true;
	public String uid = "";
	public List<Gift> mGiftList = new ArrayList<Gift>();
	public List<Gift> mExpiredGiftList = new ArrayList<Gift>();
	public String tag = "";
	public String mRoomid = "";
	public String tid = "";
	public String fcid = "";
	public GiftCountConf giftcount_conf;
	public String rid = "";
	public String gid = "";
	public String toUid = "";
	public long lastTime = 0;
	public GiftListType mType = GiftListType.GiftListGroup;
	public String gifticon;
	public String gifttype;
	public String livegame;
	public GuangChang.Item mAd;
	public GuangChang mGuangChang;
	public String brief;
	public String gifticon_b;
	public Gift mTopVip;

	public GiftList(GiftListType type) {
		mType = type;
	}
	
	public GiftList(GiftListType type, String rid) {
		mType = type;
		this.mRoomid = rid;
	}
	
	/**
	 * Clearing first keeps results from the previous request out of the new ones. SettingUserCar
	 * and UserBoughtCarHistoryList differ here: SettingUserCar has no case and falls to default,
	 * so no request is sent, and setUserCar is the path for that key.
	 */
	public void refresh() {
		clear();
		switch (mType) {
		case GiftListGroup:
			doAPI(APIKey.APIKey_GiftListGroup);
			break;
		case GiftListGroupBox:
			doAPI(APIKey.APIKey_GiftListGroupBox);
			break;
		case GiftListGroupBoxEntry:
			doAPI(APIKey.APIKey_GiftListGroupBoxEntry);
			break;
		case GiftListGroupBag:
			doAPI(APIKey.APIKey_GiftListGroupBag);
			break;
		case UserGiftList:
			doAPI(APIKey.APIKey_UserGift);
			break;
		case UserGiftListByUser:
			doAPI(APIKey.APIKey_MyGiftByUser);
			break;
		case UserGiftListGroup:
			doAPI(APIKey.APIKey_MyGiftGroup);
			break;
		case FanChangGiftTopUser:
			doAPI(APIKey.APIKey_Get_Super_Gift_Fans);
			break;
		case RoomVip:
			doAPI(APIKey.APIKey_RoomVipList);
			break;
		case RoomGiftSpendTop:
			doAPI(APIKey.APIKey_RoomGiftSpendTop);
			break;
		case UserBoughtCarList:
			doAPI(APIKey.APIKey_LIVE_CURRENTVEHICLE);
			break;
		case SettingUnUserCar:
			doAPI(APIKey.APIKey_LIVE_SETUNUSEVEHICLE);
			break;
		case UserBoughtCarHistoryList:
			doAPI(APIKey.APIKey_LIVE_HISTORYVEHICLE);
			break;
		case GiftHouseList:
			doAPI(APIKey.APIKey_LIVE_VEHICLESTORE);
			break;
		case RoomTopGiftUserList:
			doAPI(APIKey.APIKey_RoomTopUserList_Short);
			break;
		case RoomWishGift:
			doAPI(APIKey.APIKEY_GET_WISH_GIFT);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Clears the results, records gid, then issues APIKey_LIVE_SETINUSEVEHICLE, a key that no
	 * GiftListType reaches through refresh.
	 */
	public void setUserCar(String gid) {
		clear();
		this.gid = gid;
		doAPI(APIKey.APIKey_LIVE_SETINUSEVEHICLE);
	}
	
	public void setUnUserCar() {
		clear();
		doAPI(APIKey.APIKey_LIVE_SETUNUSEVEHICLE);
	}
	
	/**
	 * Puts every paging field back to its initial value (isMore true, nextpage 1, the counters
	 * zero, the ids null) and empties both lists, without sending a request.
	 */
	public void reset() {
		isMore = true;
		id_max = null;
		id_min = null;
		total = 0;
		page = 0;
		nextpage = 1;
		page_count = 0;
		clear();
	}
	
	/**
	 * True after getNew or getNew2 set isMore to false, and false again after getNextPage or
	 * reset.
	 */
	public boolean isNew() {
		return !isMore;
	}
	
	public void getNextPage() {
		isMore = true;
		refresh();
	}
	
	public void getNew() {
		isMore = false;
		nextpage = 1;
		refresh();
	}
	
	/**
	 * Works the same as getNew but also overwrites id_min instead of keeping its previous value.
	 */
	public void getNew2() {
		isMore = false;
		nextpage = 1;
		id_min = "";
		refresh();
	}
	
	/**
	 * Needs both more gifts than one page holds and a later page number. For example, total 45,
	 * limit 20, page 2 and nextpage 3 give true, while total 15 gives false whatever the page
	 * numbers are.
	 */
	public boolean hasMoreData() {
		ULog.d("luolei", "total: " + total + "; limit: " + limit + "; page: " + page + "; nextPage: " + nextpage);
		return total > limit && page < nextpage;
	}
	
	/**
	 * Compares only the page numbers, so it can report more data even when total does not exceed
	 * limit.
	 */
	public boolean hasMoreData2() {
		ULog.d("luolei", "total: " + total + "; limit: " + limit + "; page: " + page + "; nextPage: " + nextpage);
		return page < nextpage;
	}
	
	public void add(Gift g) {
		mGiftList.add(g);
	}
	
	public void addExpired(Gift g) {
		mExpiredGiftList.add(g);
	}

	public void setTopVipUser(Gift topVip){
		this.mTopVip = topVip;
	}

	public void clear() {
		mGiftList.clear();
		mExpiredGiftList.clear();
	}
	
	public List<Gift> getList() {
		return mGiftList;
	}
	
	public List<Gift> getExpiredList() {
		return mExpiredGiftList;
	}
	
	public Gift get(int position) {
		return mGiftList.get(position);
	}
	
	/**
	 * Throws IndexOutOfBoundsException on an empty list, just as get does for a position outside
	 * 0..length()-1.
	 */
	public Gift getLast() {
		return mGiftList.get(mGiftList.size() - 1);
	}
	
	public int length() {
		return mGiftList.size();
	}

	/**
	 * Replaces giftcount_conf on every call, and max_count becomes 0 when absent. The text list is
	 * assigned only when giftcount_text_array is present, so otherwise the new config keeps its
	 * own default list. A missing count or count_text in an entry becomes 0 or an empty string.
	 */
	public void parseGiftConfig(JSONObject json){
		this.giftcount_conf = new GiftCountConf();
		this.giftcount_conf.max_count = json.optInt("max_count");
		List<GiftCountConf.CountDesc> giftcount_text_list = new ArrayList<GiftCountConf.CountDesc>();
		JSONArray giftcount_text_array = json.optJSONArray("giftcount_text_list");
		if(giftcount_text_array!=null){
			for (int i =0;i<giftcount_text_array.length();i++){
				JSONObject j = giftcount_text_array.optJSONObject(i);
				GiftCountConf.CountDesc desc = new GiftCountConf.CountDesc();
				desc.setCount(j.optInt("count"));
				desc.setCount_text(j.optString("count_text"));
				giftcount_text_list.add(desc);
			}
			this.giftcount_conf.giftcount_text_list = giftcount_text_list;
		}
	}
}
