/*
 * Keeps a paged list of PayOderInfo entries for one user, with type choosing which listing API
 * getNextPage calls. The paging counters are public so request and response handling can update
 * them directly. copy moves only those counters between two lists, not the entries, uid or type.
 * refreshPage sets page_next back to 1, marks first loading and empties the list before fetching,
 * so entries added from the new response start from an empty list.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayOderInfoList extends RequestObj implements Serializable {

	/**
	 * 
	 */
	private static final long serialVersionUID = -9121509006757621122L;
	public int total = 0;
	public int count = 20;
	public int page_count = 1;
	public int page = 0;
	public int page_next = 1;
	public int page_previous = 0;
	public int offset = 0;
	public int limit = 20;
	
	public String uid = "";
    public boolean isFirstLoading = true;
	
	private List<PayOderInfo> mPayOderInfos = new ArrayList<PayOderInfo>();
	
	public static enum PayOderInfoListType {
		Order, Price, EventNotice,DiamondPrice,StarPrice, EXCHANGE_ORDER, DiamondOrder
	};
	public PayOderInfoListType type ;
	
	public static PayOderInfoList copy(PayOderInfoList source, PayOderInfoList dest) {
		dest.total = source.total;
		dest.count = source.count;
		dest.page_count = source.page_count;
		dest.page = source.page;
		dest.page_next = source.page_next;
		dest.page_previous = source.page_previous;
		dest.offset = source.offset;
		dest.limit = source.limit;
		return dest;
	}
	
	public PayOderInfoList(String ruid, PayOderInfoListType t) {
		uid = ruid;
		type = t;
	}

	public void refreshPage() {
		page_next = 1;
		isFirstLoading = true;
		clear();
		getNextPage();
	}

    /**
     * True while more pages remain; with the defaults page_count 1 and page 0, the first call
     * returns true.
     */
    public boolean canDoNext() {
        return page_count > page;
	}
	
	/**
	 * type must be non-null, because switching on a null enum throws NullPointerException; the
	 * constructor is the only place that sets it.
	 */
	public void getNextPage() {
	    switch (type) {
	    case Order:
	        doAPI(APIKey.APIKey_GetAllOrders);
	        break;
	    case Price:
	        doAPI(APIKey.APIKey_GetTradePriceList);
	        break;
	    case EventNotice:
	        doAPI(APIKey.APIKey_GetPayEventNotice);
	        break;
        case DiamondPrice:
            doAPI(APIKey.APIKey_Diamond_Product);
            break;
        case StarPrice:
            doAPI(APIKey.APIKEY_STAR_PRODUCT);
            break;
        case EXCHANGE_ORDER:
            doAPI(APIKey.APIKEY_RECENT_EXCHANGE_ORDER);
            break;
        case DiamondOrder:
            doAPI(APIKey.APIKey_Recent_Diamond_Order);
            break;
        default:
            break;
	    }
	}
	
	public void add(PayOderInfo t) {
		mPayOderInfos.add(t);
	}
	
	public void clear() {
		mPayOderInfos.clear();
	}
	
	/**
	 * Returns the live backing list, so changes made through it show in this object.
	 */
	public List<PayOderInfo> getList() {
		return mPayOderInfos;
	}
	
	public PayOderInfo get(int position) {
		return mPayOderInfos.get(position);
	}
	
	/**
	 * Throws IndexOutOfBoundsException when the list is empty.
	 */
	public PayOderInfo getLast() {
		return mPayOderInfos.get(mPayOderInfos.size() - 1);
	}
	
	public int length() {
		return mPayOderInfos.size();
	}
}
