/*
 * Holds one paged list of WeiBo items together with the cursors used to fetch it, and turns the
 * list type into an API request. The fetch helpers (getNew, getNextPage, getPreviousPage and
 * refreshRecorder) set isMore, isPrevious and nextpage, then call refresh. refresh empties the
 * list and calls doAPI with the key chosen by type. Items arrive through add and are read through
 * get, getList and the filtering helpers. Apart from reset and copy, this class never writes
 * total, page or page_count; the hasMore checks only read them.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.gallavia.bean.WebUrlBean;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeiBoList extends RequestObj implements Serializable {

    private static final long serialVersionUID = -723287172609881234L;
    public int total = 0;
    public int page = 0;
    public int page_count = 0;
    public int withrecommend = -1;
    /**
     * Page size: 20 unless a constructor passes another value. hasMoreData compares total against
     * it.
     */
    public int limit = 20;
    public ArrayList<String> tids = new ArrayList<String>();
    public String uid = "";
    /**
     * A null id means no id cursor. reset nulls both ids, getNew(rid) sets id_min, and refresh
     * nulls id_min for WeiBoForward.
     */
    public String id_max = null;
    public String id_min = null;
    /**
     * true asks for the following page and false for newer items; isNew returns the inverse.
     */
    public boolean isMore = true;
    public boolean isPrevious = false;
    public boolean isNewRegion = false;
    public String bzid = null;
    public String yqid = null;
    public String mTitle = "";
    public WeiBoFilter mFilter = WeiBoFilter.FIRST;
    public Map<String, String> tidToName = new HashMap<String, String>();
    public GuangChang.Item item = null;
    public GuangChang guangChangHead = null;
    public String region = "";
    /**
     * Must be non-null before refresh or isPageGet is called, because a switch on a null enum
     * throws NullPointerException.
     */
    public WeiBoListType type;
    public int topCount = 0;
    /**
     * getList returns this same instance, so changes made through it show up here. refresh, reset
     * and clear all empty it.
     */
    private List<WeiBo> mWeiBoList = new ArrayList<WeiBo>();
    /**
     * Starts at 1 and is put back to 1 by refreshRecorder, both getNew overloads and reset;
     * getNextPage leaves it unchanged.
     */
    public int nextpage = 1;
    public int page_previous;// 上一页page index
    public String tid;

    public WeiBoList(WeiBoListType type) {
        this.type = type;
    }

    public WeiBoList(WeiBoListType type, int limit) {
        this.type = type;
        this.limit = limit;
    }

    public WeiBoList(WeiBoListType type, int limit, GuangChang.Item item) {
        this.type = type;
        this.limit = limit;
        this.item = item;
    }

    public static enum WeiBoFilter {
        FIRST, FORWARD, REPLY,
    }

    /**
     * Copies the paging cursors, item, guangChangHead and the cache policy from pre into target
     * and returns target. The WeiBo items, type, uid, isPrevious, page_previous and topCount are
     * not copied. After the copy, item and guangChangHead refer to the same objects in both lists.
     */
    public static WeiBoList copy(WeiBoList pre, WeiBoList target) {
        target.id_max = pre.id_max;
        target.id_min = pre.id_min;
        target.total = pre.total;
        target.page = pre.page;
        target.page_count = pre.page_count;
        target.limit = pre.limit;
        target.isMore = pre.isMore;
        target.nextpage = pre.nextpage;
        target.item = pre.item;
        target.guangChangHead = pre.guangChangHead;
        target.setCachePolicy(pre.getCachePlicy());
        return target;
    }

    public static enum WeiBoListType {
        MyRelease, MyFriends, MyFriends_Original, Public, MyFavorite, MyFavoriteShort, WeiBoReply, AtMe, CommentMe, Like, MyComment, HotRecord, HotRecordToday, ListHeChang, ListPeopleHeChang, WeiBoRank, WeiBoRankNew, WeiBoForward, TodaySelected, Farmily, FriendsHechang, HotRecordHistory, WeekTopics, HistoryYaoqing, MyRelease2, MyForward, MyDynamicAndForward, DynamicMySelf

    }

    /**
     * True while page_count exceeds page: page 2 with page_count 5 gives true, and page 5 of 5
     * gives false.
     */
    public boolean isMoreRecorder() {
        return this.page_count > this.page;
    }

    /**
     * Reloads from the top: isMore becomes false and nextpage becomes 1, then refresh empties the
     * list and sends the request.
     */
    public void refreshRecorder() {
        this.isMore = false;
        nextpage = 1;
        this.refresh();
    }

    /**
     * Returns true for the nine types in the first group and false for every other type. A null
     * type throws before any case is tested.
     */
    public boolean isPageGet() {
        switch (type) {

            case HotRecord:
            case WeiBoRank:
            case WeiBoRankNew:
            case HotRecordHistory:
            case WeekTopics:
            case HistoryYaoqing:
            case MyFavorite:
            case MyFavoriteShort:
            case HotRecordToday:
                return true;
            case MyRelease:
            case Public:
            case WeiBoReply:
            case WeiBoForward:
            case AtMe:
            case CommentMe:
            case MyComment:
            case Like:
            case ListHeChang:
            case ListPeopleHeChang:
            case TodaySelected:
            case Farmily:
            case FriendsHechang:
            case MyRelease2:
            case MyForward:
            case MyDynamicAndForward:
            case DynamicMySelf:
            case MyFriends:
            case MyFriends_Original:
                return false;
            default:
                return false;
        }
    }

    public void refresh() {
        // The list is emptied before the switch, so it ends up empty even when no request follows.
        this.clear();
        switch (type) {
            case HotRecord:

                doAPI(APIKey.APIKey_WeiboList_Top);
                break;
            case ListPeopleHeChang:
                doAPI(APIKey.APIKey_ListPeopleHeChang);
                break;
            case WeiBoRank:

                doAPI(APIKey.APIKey_WeiBoRank);
                break;
            case WeiBoRankNew:

                doAPI(APIKey.APIKey_WeiBoRank_NEW);
                break;
            case HotRecordHistory:

                doAPI(APIKey.APIKey_WeiboList_HotRecordHistory);
                break;
            case WeekTopics:
                doAPI(APIKey.APIKEY_WEEK_TOPICS);
                break;
            case HistoryYaoqing:// 往期邀请曲
                doAPI(APIKey.APIKEY_HISTORY_YAOQING);
                break;
            case MyFavorite:

                doAPI(APIKey.APIKey_WeiboList_Favorite);
                break;
            case MyFavoriteShort:
                doAPI(APIKey.APIKey_WeiboList_Favorite_Short);
                break;
            case HotRecordToday:

                doAPI(APIKey.APIKey_WeiboList_HotRecordToday);
                break;
            case MyRelease:

                doAPI(APIKey.APIKey_WeiboList_Post);
                break;
            case Farmily:

                doAPI(APIKey.APIKey_WeiboList_Farmily);
                break;
            case MyFriends:

                doAPI(APIKey.APIKey_WeiboList_Friends);
                break;
            case MyFriends_Original:

                doAPI(APIKey.APIKey_WeiboList_Friends_Original);
                break;
            case Public:

                doAPI(APIKey.APIKey_WeiboList_Public);
                break;
            case WeiBoReply:

                ULog.d("debug111", " weiboList 获取评论");
                doAPI(APIKey.APIKey_WeiboList_Reply);
                break;
            case WeiBoForward:
                // WeiBoForward always drops id_min, so a value set earlier (for example by
                // getNew(rid)) is discarded for this type.
                this.id_min = null;
                doAPI(APIKey.APIKey_WeiboList_Forward);
                break;
            case AtMe:

                doAPI(APIKey.APIKey_WeiboList_AtMe);
                break;
            case CommentMe:

                doAPI(APIKey.APIKey_WeiboList_CommentMe);
                break;
            case MyComment:

                doAPI(APIKey.APIKey_WeiboList_MyComment);
                break;
            case ListHeChang:

                doAPI(APIKey.APIkey_ListHeChang);
                break;
            case FriendsHechang:
                doAPI(APIKey.APIKey_FriendsHechang);
                break;
            case TodaySelected:
                doAPI(APIKey.APIKey_Hot_Today_Selected);
                break;
            case MyRelease2:
                doAPI(APIKey.APIKey_WeiboList_Post2);

                break;
            case MyForward:
                doAPI(APIKey.APIKey_WeiboList_Topic_Forward);

                break;
            case MyDynamicAndForward:
                doAPI(APIKey.APIKEY_RECENT_NEWS);
                break;
            case DynamicMySelf:
                doAPI(APIKey.APIKET_USER_RECENT_DAILY);
                break;
            // Like has no case, so for that type refresh only empties the list.
            default:
                break;
        }
    }

    /**
     * Zeroes every counter and id cursor and empties the list without sending a request.
     * isPrevious, page_previous and type are kept.
     */
    public void reset() {
        this.isMore = true;
        this.id_max = null;
        this.id_min = null;
        this.total = 0;
        this.topCount = 0;
        this.page = 0;
        this.nextpage = 1;
        this.page_count = 0;
        this.clear();
    }

    /**
     * Starts false, and becomes true once getNew, getPreviousPage or refreshRecorder sets isMore
     * to false.
     */
    public boolean isNew() {
        return !this.isMore;
    }

    /**
     * Requests the following page; page, nextpage and the id cursors are left as they are.
     */
    public void getNextPage() {
        this.isMore = true;
        this.isPrevious = false;
        this.refresh();
    }

    public void getPreviousPage() {
        // isPrevious true together with isMore false marks a backward fetch.
        this.isPrevious = true;
        this.isMore = false;
        this.refresh();
    }

    public void getNew() {
        ULog.d("debug111", " getNEW 获取评论");
        this.isMore = false;
        this.isPrevious = false;
        this.nextpage = 1;
        this.refresh();

    }

    /**
     * rid is parsed as an int. If parsing fails or yields 0, id_min becomes an empty string;
     * otherwise id_min is ten below rid, e.g. rid "125" gives id_min "115".
     */
    public void getNew(String rid) {
        int frid = 0;
        try {
            frid = Integer.valueOf(rid);
        } catch (Exception e) {
        }
        this.isMore = false;
        this.isPrevious = false;
        nextpage = 1;
        this.id_min = frid == 0 ? "" : String.valueOf(frid - 10);
        this.refresh();
    }

    public boolean hasMoreDataForZone() {
        ULog.out("!!!!!!!!!!!!!!!!!!!!!!hasMoreData:" + "page:" + page + "---nextpage:" + nextpage + "---page_count:" + page_count + "---limit:" + limit
                + "---total:" + total);

        // True while page is below page_count, e.g. page 3 with page_count 4 gives true. The log
        // line does not affect the result.
        return page < page_count;
    }

    public boolean hasPreviousDataForZone() {
        ULog.out("!!!!!!!!!!!!!!!!!!!!!!hasMoreData:" + "page:" + page + "---nextpage:" + nextpage + "---page_count:" + page_count + "---limit:" + limit + "---total:" + total);
        // page_previous is not assigned anywhere in this class, so at its default of 0 this
        // returns false.
        return page_previous > 1;
    }

    public boolean hasMoreData() {
        ULog.d(WebUrlBean.class.getSimpleName(), "!!!!!!!!!!!!!!!!!!!!!!hasMoreData:" + "page:" + page + "---nextpage:" + nextpage
                + "---page_count:" + page_count + "---limit:" + limit
                + "---total:" + total);
        // Both conditions must hold: total 45, limit 20, page 1 and nextpage 2 gives true, while
        // total 15 gives false whatever the page values.
        return (total > limit) && page < nextpage;
    }

    public void add(WeiBo weibo) {
        this.mWeiBoList.add(weibo);
    }

    public void clear() {
        this.mWeiBoList.clear();
    }

    public List<WeiBo> getList() {
        return this.mWeiBoList;
    }

    public List<WeiBo> getMySendList() {
        // Builds a new list of the items whose replyTo is null, keeping their order; the backing
        // list is not changed.
        List<WeiBo> list = new ArrayList<WeiBo>();
        for (WeiBo weibo : this.mWeiBoList) {
            if (weibo.replyTo == null)
                list.add(weibo);
        }
        return list;
    }

    public List<WeiBoLiuBean> getMySendList2() {
        // Uses the same filter as getMySendList. The list is typed as WeiBoLiuBean, which WeiBo
        // items must extend for the add to compile.
        List<WeiBoLiuBean> list = new ArrayList<WeiBoLiuBean>();
        for (WeiBo weibo : this.mWeiBoList) {
            if (weibo.replyTo == null)
                list.add(weibo);
        }
        return list;
    }

    public WeiBo get(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to length()-1.
        return this.mWeiBoList.get(position);
    }

    /**
     * Returns the last item whose isTop is false, or null if there is none. For [A with isTop, B,
     * C] it returns C.
     */
    public WeiBo getLast() {
        List<WeiBo> list = new ArrayList<WeiBo>();
        for (WeiBo t : this.mWeiBoList) {
            if (t.isTop == false)
                list.add(t);
        }
        return list.size() == 0 ? null : list.get(list.size() - 1);
    }

    /**
     * Returns the first item whose isTop is false: B for [A with isTop, B, C]. Returns null if the
     * list is empty or every item has isTop set.
     */
    public WeiBo getFirst() {
        List<WeiBo> list = new ArrayList<WeiBo>();
        for (WeiBo t : this.mWeiBoList) {
            if (t.isTop == false)
                list.add(t);
        }
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * Counts every item, including those with isTop set.
     */
    public int length() {
        return this.mWeiBoList.size();
    }


}
