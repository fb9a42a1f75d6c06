/*
 * Fetches a list of popup items and their delays from the topic-action request, then shows the
 * items one at a time through a PopupListener. parseIn adds the tid, and the source when it is
 * non-empty, to the request. parseOut fills the inherited intervalList and items and schedules the
 * first run after the first interval. Each run takes the head of both lists, applies the item's
 * show-count limit kept in shared preferences, passes the item to the listener and schedules the
 * next one. After destory, cur_idx holds a sentinel and the lists are null, so later responses and
 * runs stop at their guards.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.os.Handler;
import android.text.TextUtils;

import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObjParse;
import com.garretra.kshare.requestobjs.RoomActivities;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JX2PopupObject extends RoomActivities implements RequestObjParse, Serializable, Runnable {

    public static interface PopupListener {
        public boolean canShowPopup();
        public void showPopup(GuangChang.Item item);
    }

    /**
     * Sentinel value for cur_idx: any value at or below it marks the object as destroyed, and
     * parseOut checks for it.
     */
    private static final int invalid_idx = -100;
    /**
     * Set while the listener refuses popups; once it accepts again, run waits a full interval
     * through post1 instead of showing the item at once.
     */
    private boolean pop_blocked = false;
    private final Handler handler;
    /**
     * Items are always taken from the head of the lists, so this index stays 0 during normal use,
     * and run's checks on it amount to checking for empty lists.
     */
    private int cur_idx;
    final String source;
    final String tid;
    PopupListener listener;

    public JX2PopupObject(String tid, String source) {
        super("");

        handler = KShareApplication.getInstance().getHandler();
        cur_idx = 0;

        this.source = source;
        this.tid = tid;
    }

    public void setPopupListener(PopupListener listener) {
        this.listener = listener;
    }

    @Override
    public void parseIn(APIKey aKey, List<KURL> urls, Object param) {
        // Only the first URL receives the parameters.
        KURL url = urls.get(0);
        url.getParameter.put("tid", tid);
        if (!TextUtils.isEmpty(source)) url.getParameter.put("action_source", source);
    }

    @Override
    public void parseOut(APIKey aKey, Object param) {
        if (param == null) return;
        // A response that arrives after destory is dropped.
        if (cur_idx <= invalid_idx) return;

        try {
            JSONObject result = new JSONObject(param.toString());
            JSONArray js_interval = result.getJSONArray("interval");
            // intervalList and items are paired by position: interval i is the delay in seconds
            // before item i is shown.
            intervalList.clear();

            for (int i=0; i<js_interval.length(); i++) {
                intervalList.add(js_interval.getInt(i));
            }

            JSONArray items = result.getJSONArray("items");
            this.items.clear();

            for (int i=0; i<items.length(); i++) {
                GuangChang.Item item = new GuangChang.Item();
                item.parseOut(items.getJSONObject(i));
                this.items.add(item);
            }

            cur_idx = 0;
            post1();

        } catch (Exception e) {
            ULog.e("EntryLog", e);
            destory();
        }
    }

    /**
     * Clears the blocked flag and drops any queued run, so at most one run is pending, then waits
     * head-interval seconds; for intervals [5, 10] the first item comes after 5000 ms. An empty
     * list schedules nothing, which ends the sequence.
     */
    private void post1() {
        pop_blocked = false;
        handler.removeCallbacks(this);

        if (!intervalList.isEmpty()) {
            handler.postDelayed(this, intervalList.get(0) * 1000);
        }
    }

    public void destory() {
        cur_idx = invalid_idx;
        handler.removeCallbacks(this);
        intervalList = null;
        items = null;
    }

    @Override
    public void run() {
        // run can queue itself again, so any other pending copy is dropped first.
        handler.removeCallbacks(this);

        if (listener == null) {
            destory();
            return;
        }

        if (intervalList == null || items == null) {
            destory();
            return;
        }

        if (cur_idx < 0) {
            destory();
            return;
        }

        // With cur_idx at 0, this ends the sequence as soon as either list is empty.
        if (cur_idx >= intervalList.size() || cur_idx >= items.size()) {
            destory();
            return;
        }

        // While popups are refused, this polls once a second.
        boolean can_popup = listener.canShowPopup();
        if (!can_popup) {
            pop_blocked = true;
            handler.postDelayed(this, 1000);
            return;
        }

        if (pop_blocked) {
            post1();
            return;
        }

        try {
            // Removing both heads together keeps the intervals aligned with their items.
            intervalList.remove(0);
            GuangChang.Item item = items.remove(0);

            boolean can_show = true;
            // A limit applies only when the item has an aid and a limit type other than LIMIT_NO.
            // LIMIT_DEVICE counts across all topics and LIMIT_TOPIC counts per tid. Any other type
            // leaves the key empty and skips the check.
            if (!TextUtils.isEmpty(item.aid) &&
                    item.showLimitType != null && item.showLimitType != GuangChang.SHOW_LIMIT_TYPE.LIMIT_NO) {
                String key = "";
                switch (item.showLimitType) {
                    case LIMIT_DEVICE:
                        key = String.format("aid_%s_count", item.aid);
                        break;
                    case LIMIT_TOPIC:
                        key = String.format("aid_tid_%s_%s_count", item.aid, tid);
                        break;
                }
                if (!TextUtils.isEmpty(key)) {
                    int count = SharedPreferencesUtil.getSimpleValue(KShareApplication.getInstance(), key, 0);
                    // For showCount 3, stored counts 0, 1 and 2 allow the item and become 1, 2 and
                    // 3; at 3 it is skipped.
                    if (count >= item.showCount) {
                        can_show = false;
                    } else {
                        SharedPreferencesUtil.setSimpleValue(KShareApplication.getInstance(), key, ++count);
                    }
                }
            }
            if (can_show) {
                listener.showPopup(item);
            }

            // The next item is scheduled even when this one was skipped by its limit.
            post1();

        } catch (Exception e) {
            // An exception here is only logged; nothing is rescheduled, so the sequence stops
            // without destory.
            ULog.e("EntryLog", e);
        }
    }

    public void doAPI() {
        this.doAPI(APIKey.APIKEY_WEIBO_TOPIC_ACTION);
    }
}
