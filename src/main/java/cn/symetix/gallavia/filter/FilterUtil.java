package cn.symetix.gallavia.filter;

import android.content.Context;
import android.text.TextUtils;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.utils.PreferencesUtils;

import java.util.ArrayList;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * The colour filters of the recorders, rooms and MV screens. Each has an id (also the name of
 * its asset folder, which the face-effect engine loads from the filter directory), a name, and
 * the GL filter of the image pipeline; "10000" is the original picture, with no filter. The
 * FeiDai and TianMei filters stay locked until the account has a bound phone, YueGuang and WeiMei
 * until a song has been shared ("is_share_song", set on a successful WeChat share).
 */
public class FilterUtil {
    public static final String ORIGIN_ID = "10000";
    private static final String PREF_SHARE_SONG = "is_share_song";

    public static class FilterClass {
        public String mFilterId;
        public String mName;
        /** A drawable id of the icon, or 0 when filterImageUrl gives it. */
        public int mIcon;
        public String filterImageUrl;
        /** The pipeline's filter; null for the original picture. */
        public BasicFilter mFilter;
        public boolean isLock;
        public boolean isSelected;

        /** A filter that a theme brings along (shown by its image URL). */
        public FilterClass(String filterId, String name, String filterImageUrl) {
            this.mFilterId = filterId;
            this.mName = name;
            this.filterImageUrl = filterImageUrl;
        }

        FilterClass(String filterId, String name, BasicFilter filter, boolean isLock) {
            this.mFilterId = filterId;
            this.mName = name;
            this.mFilter = filter;
            this.isLock = isLock;
        }
    }

    /** The original picture: no filter. */
    public static FilterClass getNullFilter() {
        return new FilterClass(ORIGIN_ID, "原图", null, false);
    }

    /** All filters, the original picture first. */
    public static ArrayList<FilterClass> getFilterList(Context context) {
        Account account = Session.getCurrentAccount();
        boolean phoneLock = account == null || TextUtils.isEmpty(account.phone);
        boolean shareLock = !PreferencesUtils.loadPrefBoolean(context, PREF_SHARE_SONG, false);

        ArrayList<FilterClass> list = new ArrayList<FilterClass>();
        list.add(getNullFilter());
        list.add(new FilterClass("10001", "粉嫩系", new FenNenXiFilter(context), false));
        list.add(new FilterClass("10002", "经典LOMO", new LomoFilter(context), false));
        list.add(new FilterClass("10003", "哈德逊", new HudsonFilter(context), false));
        list.add(new FilterClass("10004", "哥特", new GeTeFilter(context), false));
        list.add(new FilterClass("10005", "靓红", new LiangHongFilter(context), false));
        list.add(new FilterClass("10006", "清凉", new QingLiangFilter(context), false));
        list.add(new FilterClass("10007", "早鸟", new ZaoNiaoFilter(context), false));
        list.add(new FilterClass("10008", "一周", new FACYiZhouFilter(context), false));
        list.add(new FilterClass("10009", "飞黛", new FeiDaiFilter(), phoneLock));
        list.add(new FilterClass("10010", "甜美", new TianMeiFilter(), phoneLock));
        list.add(new FilterClass("10011", "月光", new YueGuangFilter(), shareLock));
        list.add(new FilterClass("10012", "唯美", new WeiMeiFilter(), shareLock));
        return list;
    }

    /** The filters of the MV screens: the same list. */
    public static ArrayList<FilterClass> getMVFilterList(Context context) {
        return getFilterList(context);
    }

    /** The filter at the given place of the list; the original picture for a place outside it. */
    public static FilterClass getFilter(int index, Context context) {
        ArrayList<FilterClass> list = getFilterList(context);
        if (index < 0 || index >= list.size()) {
            return list.get(0);
        }
        return list.get(index);
    }
}
