/*
 * Pages through lists of user accounts for many screens, such as fans, follows, search results,
 * the black list and club members, and exposes them through the common search interface. type
 * selects which API getNextPage calls, and refreshPage resets page_next and reloads. canDoNext
 * compares page with page_count to tell whether more pages exist. add appends accounts to
 * mUserList, which is cleared before every request; getList and the hot-list helpers read it.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.gallavia.ui.SearchCommonActivity;

import com.garretra.kshare.API.APIKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserList extends RequestObj implements Serializable, SearchCommonActivity.CommonSearch<Account> {
	private static final long serialVersionUID = -652387172609888612L;

	public static enum UserListType {
        Fans,
        Follows,
        Top,
        Search, // 搜索用户
        RecentLike, // 聊天最近联系人
        Rank,
        FRIENDS, // 我的好友
        SearchByThird, // 从第三方搜索用户
        BlackList, // 黑名单
        SearchBySina, //通过新浪微博
        SearchByQQWeibo, //通过腾讯微博
        GetMicsWhiteList, // 获取上麦白名单
        Club_Apply_List, // 入会申请列表
        Club_User_List, // 俱乐部已加入用户
        User_Subscription, // 个人订阅
        SearchFriendsByUids, // 搜索指定的好友，参数为 uids
    };

    /**
     * Cleared at the start of every getNextPage, so it only holds accounts added since the last
     * request.
     */
    public List<Account> mUserList = new ArrayList<Account>();
    public int total = 0;
    public int count = 20;
    public int page_count = 1;
    public int page = 0;
    public int page_next = 1;
    public int page_previous = 0;
    public int offset = 0;
    public int limit = 20;
    public UserList.UserListType type = UserListType.Fans;
    public String searchName = null;
    public String uid = "0";
    public String id_max = null;
    public String thirdType = null; //第三方登录的 type
    public boolean isFirstLoading = true;
    
    public String mTitle = "";//标题
	public GuangChang.Item item = null;
	public GuangChang guangChangHead = null;//头部
	public boolean isStartForResult = false; // 是否是startActivityForResult来的
	
	public String roomid = "";
	public String clubId = "";
	public String uids = "";
	
    public UserList(UserList.UserListType type) {
        this.type = type;
    }
    
    public UserList(UserList.UserListType type,GuangChang.Item item){
    	this.type = type;
    	this.item = item;
    }

    /**
     * Copies only the paging state and the GuangChang item and head into dst and returns dst.
     * type, list contents, searchName, uid and the other query fields of dst are left alone.
     */
    public static UserList copy(UserList src, UserList dst) {
    	dst.id_max = src.id_max ;
    	dst.total = src.total;
    	dst.count = src.count;
    	dst.page_count = src.page_count;
    	dst.page = src.page;
    	dst.page_next = src.page_next;
    	dst.page_previous = src.page_previous;
    	dst.offset = src.offset;
    	dst.limit = src.limit;
    	dst.item = src.item;
    	dst.guangChangHead = src.guangChangHead;
        return dst;
    }



    /**
     * True while pages remain: page 2 with page_count 3 gives true, and page 3 of 3 gives false.
     */
    public boolean canDoNext() {
        return (page_count > page);
    }

    public void getNextPage() {
    	clear();
        // Each list type maps to one API key; a type with no case makes no request, but the list
        // has already been cleared.
        switch (type) {
            case Top:
                this.doAPI(APIKey.APIKey_UserTop);
                break;
            case Fans:
            	this.doAPI(APIKey.APIKey_UserFans);
                break;
            case Follows:
            	this.doAPI(APIKey.APIKey_UserFollowers);
                break;
            case Rank:
            	doAPI(APIKey.APIKey_UserRank);
                break;
            case Search:
            	this.doAPI(APIKey.APIKey_SearchUser);
                break;
            case RecentLike:
            	this.doAPI(APIKey.APIKey_RecentLike);
                break;
            case FRIENDS:
            	this.doAPI(APIKey.APIKey_USER_FRIENDS);
                break;
            case SearchByThird:
            	this.doAPI(APIKey.APIKey_Search_From_Third);
            	break;
            case SearchBySina:
        		this.doAPI(APIKey.APIKey_Search_From_Sina);
        		break;
            case SearchByQQWeibo:
            	this.doAPI(APIKey.APIKey_Search_From_QQ_Weibo);
            	break;
            case BlackList:
            	this.doAPI(APIKey.APIKey_UserBlack_List);
            	break;
            case GetMicsWhiteList:
            	this.doAPI(APIKey.APIKey_Room_GetMicesWhiteList);
                break;
            case Club_Apply_List:
            	doAPI(APIKey.APIKey_Club_Apply_List);
            	break;
            case Club_User_List:
            	doAPI(APIKey.APIKey_Club_User_List);
                break;
            case User_Subscription:
            	doAPI(APIKey.APIKey_USER_SUBSCRIPTION);
            	break;
            case SearchFriendsByUids:
            	doAPI(APIKey.APIKey_Search_Friends_By_Uids);
            	break;
            default:
                break;
        }
    }

    public void refreshPage() {
        // Marks the load as first so the hot-list helpers split the fresh results; getNextPage
        // clears the list again.
        page_next = 1;
        isFirstLoading = true;
        clear();
        this.getNextPage();
    }

    public void add(Account info) {
        mUserList.add(info);
    }

    public void clear() {
        mUserList.clear();
    }

    public List<Account> getList() {
        return mUserList;
    }
    
    /**
     * On a first load, returns the first ten accounts only when more than ten are present, and an
     * empty list otherwise; after the first load it returns null.
     */
    public List<Account> getHotList() {
    	if (isFirstLoading) {
    		List<Account> hotList = new ArrayList<Account>();
    		if (mUserList.size() > 10) {
    			for (int i = 0; i < 10; i++) {
    				hotList.add(mUserList.get(i));
    			}
    		}
    		return hotList;
    	}
    	return null;
    }

    public List<Account> getHotUser() {
        List<Account> hotlist;

        // On a first load, returns accounts 10 to 19 only when exactly twenty are present, or an
        // empty list otherwise, and clears the first-load flag. Later calls return mUserList
        // itself, and getHotList returns null from then on, so call it first.
        if (isFirstLoading) {
            hotlist = new ArrayList<Account>();
            if (mUserList.size() == 20) {
                for (int i = 10; i < 20; i++) {
                    hotlist.add(mUserList.get(i));
                }
            }
            isFirstLoading = false;
        } else {
            hotlist = mUserList;
        }
        return hotlist;
    }

    public Account get(int position) {
        return mUserList.get(position);
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty.
     */
    public Account getLast() {
        return mUserList.get(mUserList.size() - 1);
    }

    public int length() {
        return mUserList.size();
    }

    @Override
    public void commonRefresh() {
        this.refreshPage();
    }

    @Override
    public boolean commonHasMore() {
        return this.canDoNext();
    }

    @Override
    public void commonMore() {
        this.getNextPage();
    }

    /**
     * Only stores the key in searchName; no request starts until the next refresh or more.
     */
    @Override
    public void setKey(String key) {
        searchName = key;
    }

    @Override
    public void commonClean() {
        clear();
    }

    @Override
    public List<Account> commonGetList() {
        return this.getList();
    }

    @Override
    public void commonSetListener(RequestListener listener) {
        this.setListener(listener);
    }
}
