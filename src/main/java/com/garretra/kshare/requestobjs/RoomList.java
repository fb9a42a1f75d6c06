/*
 * Pages through a room list whose mType picks the API call, keeping the current page's rooms in
 * mRooms along with paging counters and display fields. getNextPage clears the list before each
 * request, so it holds one page at a time; refreshPage restarts from page_next 1. The CommonSearch
 * methods delegate to these, letting a search screen refresh, page, clear and read the list.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.gallavia.ui.SearchCommonActivity;

import com.garretra.kshare.API.APIKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoomList extends RequestObj implements Serializable, SearchCommonActivity.CommonSearch<Room> {
	private static final long serialVersionUID = -9121509006757625682L;
	private List<Room> mRooms = new ArrayList<Room>();

	public int total = 0;
	public int count = 20;
	public int page_count = 1;
	public int page = 0;
	public int page_next = 1;
	public int page_previous = 0;
	public int offset = 0;
	public int limit = 20;
	public GuangChang.Item item = null;
	public GuangChang guangChangHead = null;
	public String mSearchKey = "";
	public String toptitle="";
	public String roomtitle="";
	public static enum RoomListType {
		LIST, Rank, HOT, Search, Follow, GetMicRoomList,GetFaymilyMicRoomList, JingXuanHot
	}
	public boolean isFirstLoading = true;
	public RoomListType mType = RoomListType.LIST;

	public Room topRoom;
	public RoomList(RoomListType type) {
		mType = type;
	}

	public RoomList(RoomListType type,GuangChang.Item item) {
		mType = type;
		this.item=item;
	}
	
	
	/**
	 * Copies only the paging counters and the two GuangChang references into desc and returns it;
	 * rooms, mType, the search key, titles and topRoom are not copied.
	 */
	public static RoomList copy(RoomList src,RoomList desc)
	{
		desc.total=src.total;
		desc.count=src.count;
		desc.page_count=src.page_count;
		desc.page=src.page;
		desc.page_next=src.page_next;
		desc.page_previous=src.page_previous;
		desc.offset=src.offset;
		desc.limit=src.limit;
		desc.item=src.item;
		desc.guangChangHead=src.guangChangHead;
		return desc;
	}
	
	public void refreshPage() {
		page_next = 1;
		isFirstLoading = true;
		clear();
		getNextPage();
	}

	/**
	 * With the defaults, page_count 1 > page 0 gives true; once page reaches page_count it gives
	 * false.
	 */
	public boolean canDoNext() {
		return page_count > page;
	}

	public void getNextPage() {
		// Clearing here also resets topRoom, so each request starts from an empty list.
		this.clear();
		switch (mType) {
		case LIST: {
			doAPI(APIKey.APIKey_GetRoomList);
			break;
		}
		case HOT: {
			doAPI(APIKey.APIKey_HotRoomList);
			break;
		}
		case Search: {
			doAPI(APIKey.APIKey_SearchRoom);
			break;
		}
		case Follow: {
			doAPI(APIKey.APIKey_FollowRoomList);
			break;
		}
		case Rank: {
			doAPI(APIKey.APIKey_RoomRank);
			break;
		}
		case GetMicRoomList:{
			doAPI(APIKey.APIKey_GetMic_RoomList);
			break;
		}
		
		case GetFaymilyMicRoomList:{
			doAPI(APIKey.APIKey_GetMic_FarmilyRoomList);
			break;
		}
		
		case JingXuanHot:{
			doAPI(APIKey.APIKey_JingXuan_HotRoom);
			break;
		}

		}
	}

	public void add(Room room) {
		mRooms.add(room);
	}

	public void clear() {
		topRoom = null;
		mRooms.clear();
	}

	public List<Room> getList() {
		return mRooms;
	}

	public Room get(int idx) {
		return mRooms.get(idx);
	}

	/**
	 * Throws IndexOutOfBoundsException when the list is empty.
	 */
	public Room getLast() {
		return mRooms.get(mRooms.size() - 1);
	}
	
	public int length() {
		return mRooms.size();
	}

	@Override
	public void commonRefresh() {
		refreshPage();
	}

	@Override
	public boolean commonHasMore() {
		return canDoNext();
	}

	@Override
	public void commonMore() {
		getNextPage();
	}

	@Override
	public void setKey(String key) {
		mSearchKey = key;
	}

	@Override
	public void commonClean() {
		clear();
	}

	@Override
	public List<Room> commonGetList() {
		return getList();
	}

	@Override
	public void commonSetListener(RequestListener listener) {
		setListener(listener);
	}
}
