/*
 * Builds the mixed feed for the hot-topic page from five server lists: a banner, a paged topic
 * list, two room lists and a user list. refresh fires all five requests. The banner goes to the
 * view by itself. Each of the other four stores its result in the shared datas map under a fixed
 * key, and each arrival rebuilds the whole feed, so the view gets several lists that fill up step
 * by step rather than one. onCreate must run before refresh, refreshRoomCard, refreshUserCard or
 * nextPage, because it creates the observables they use.
 */
package cn.gallavia.blackbeauty.main.presenter;

import android.content.Context;

import cn.gallavia.blackbeauty.base.bean.GCList;
import cn.gallavia.blackbeauty.base.bean.RoomList;
import cn.gallavia.blackbeauty.base.bean.TopicList;
import cn.gallavia.blackbeauty.base.bean.UserList;
import cn.gallavia.blackbeauty.base.presenter.BasePresenter;
import cn.gallavia.blackbeauty.main.api.HomeAPI;
import cn.gallavia.blackbeauty.main.presenter.view.PickFullUII;

import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dortevel.fastapi.extension.SimpleListObservable;
import org.dortevel.fastapi.extension.SimpleObservable;

public class PickFullPresenter extends BasePresenter<PickFullUII> {


    private SimpleObservable<GCList> bannerObservable;
    private SimpleListObservable<RoomList> roomCardObservable;
    private SimpleListObservable<UserList> userCardObservable;
    private SimpleListObservable<TopicList> topicObservable;
    private SimpleListObservable<RoomList> roomCardObservable2;
    /**
     * Latest result per section, keyed topic, room, room2 and user. assembleData reads only these
     * keys, and a missing key just leaves that section out.
     */
    private Map<String, Object> datas = new HashMap<>();

    public PickFullPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        initObservable();
    }

    /**
     * Each observable is created once here and reused; later calls reset it or page it instead of
     * building a new one.
     */
    private void initObservable() {
        //1:banner 获取
        this.bannerObservable = ((HomeAPI) getApi(HomeAPI.class))
                .getHotToicBanner();
        this.topicObservable = ((HomeAPI) getApi(HomeAPI.class))
                .getHotTopic();
        this.roomCardObservable = ((HomeAPI) getApi(HomeAPI.class))
                .getHotTopicRoom();
        this.roomCardObservable2 = ((HomeAPI) getApi(HomeAPI.class))
                .getHotTopicRoom2();
        this.userCardObservable = ((HomeAPI) getApi(HomeAPI.class))
                .getHotTopicUser();
    }

    public void refresh() {
        // The start time is captured so the banner callback can log how long the banner took.
        long s = System.currentTimeMillis();
        this.bannerObservable.success((GCList list) -> {
            ULog.out("bannerdata:" + list);
            ULog.out("bannerdata.iscache:" + list.isCacheData());
            getUIImpletation().onBannerData(list);
            ULog.out("use time(banner)=" + (System.currentTimeMillis() - s));
        }).faild((e) -> {
            getUIImpletation().onFaild(e);
        });
        // Clearing the map first makes the feed rebuild only from this round's responses.
        datas.clear();
        // A failed section is only logged; the other sections still rebuild the feed without it.
        this.topicObservable.reset()
                .success((TopicList list) -> {
                    datas.put("topic", list);
                    assembleData(datas);
                })
                .faild(e -> ULog.out("error:" + e));
        this.roomCardObservable.reset()
                .success((RoomList list) -> {
                    // The main room block is tagged 1 and the second block 0, so the two carry
                    // different tags when they reach the view. The second block also has its top
                    // room and top title cleared.
                    list.setTag(1);
                    datas.put("room", list);
                    assembleData(datas);
                }).faild(e -> ULog.out("error:" + e));


        this.roomCardObservable2.reset()
                .success((RoomList list) -> {
                    list.setTag(0);
                    list.setTop_room(null);
                    list.setToptitle("");
                    datas.put("room2", list);
                    assembleData(datas);
                }).faild(e -> ULog.out("error:" + e));


        this.userCardObservable.reset()
                .success((UserList list) -> {
                    datas.put("user", list);
                    assembleData(datas);
                }).faild(e -> ULog.out("error:" + e));
    }

    /**
     * Re-requests only the room section. The other sections stay in datas, so the rebuilt feed
     * keeps them.
     */
    public void refreshRoomCard() {
        this.roomCardObservable.reset()
                .success((RoomList list) -> {
                    datas.put("room", list);
                    assembleData(datas);
                }).faild(e -> ULog.out("error:" + e));
    }

    public void refreshUserCard() {
        this.userCardObservable.reset()
                .success((UserList list) -> {
                    datas.put("user", list);
                    assembleData(datas);
                }).faild(e -> ULog.out("error:" + e));
    }

    /**
     * Fetches the next page of topics. Unlike refresh, it skips assembleData and hands the view
     * the bare topics with true as the second argument, where assembleData passes false.
     */
    public void nextPage() {
        this.topicObservable.nextPage()
                .success((TopicList list) -> {
                    // A cached page is reported through onFaild with no error, and nothing is
                    // added.
                    if (list.isCacheData()) {
                        getUIImpletation().onFaild(null);
                        return;
                    }
                    // This local list shadows the datas field; paging leaves the shared map
                    // untouched.
                    List<Object> datas = new ArrayList();
                    if (list.getTopics() != null) {
                        datas.addAll(list.getTopics());
                    }
                    getUIImpletation().onItemData(datas, true, list);

                }).faild(e -> {
            getUIImpletation().onFaild(e);
        });
    }

    /**
     * Worked example: with 30 topics, withrecommend 1 and all sections present, the first topic is
     * dropped (29 items). The room block goes to index 0 (30 items), room2 to 11 (31) and user to
     * 22 (32). With no room block at 0, both offsets drop by one.
     */
    private void assembleData(Map<String, Object> map) {
        List<Object> datas = new ArrayList();
        TopicList topicList = (TopicList) map.get("topic");
        RoomList roomList = (RoomList) map.get("room");
        RoomList roomList2 = (RoomList) map.get("room2");
        UserList userList = (UserList) map.get("user");


        if (topicList != null && topicList.getTopics() != null &&
                topicList.getTopics().size() > 0) {
            // When withrecommend is 1, the first topic is left out of the feed.
            if (topicList.getWithrecommend() == 1) {
                datas.addAll(topicList.getTopics().subList(1, topicList.getTopics().size()));
            } else {
                datas.addAll(topicList.getTopics());
            }
        }
        if (roomList != null && roomList.getRooms() != null) {
            // The room block always goes first, ahead of every topic.
            datas.add(0, roomList);
        }

        if (roomList2 != null && roomList2.getRooms() != null) {
            int position = roomList != null && roomList.getRooms() != null ? 11 : 10;
            // A block is inserted only when the list is longer than the target index. When there
            // are fewer items, for example before the topics have arrived, the block is left out
            // until a later rebuild.
            if (datas.size() > position) {
                datas.add(position, roomList2);
            }
        }

        if (userList != null && userList.getAc_users() != null) {
            int position = roomList != null && roomList.getRooms() != null ? 22 : 21;
            if (datas.size() > position) {
                datas.add(position, userList);
            }
        }

        ULog.out("assembleData:topicList(iscache:" + (topicList != null && topicList.isCacheData()) + ")=" + topicList);
        ULog.out("assembleData:roomList(iscache:" + (roomList != null && roomList.isCacheData()) + ")=" + roomList);
        ULog.out("assembleData:userList(iscache:" + (userList != null && userList.isCacheData()) + ")=" + userList);
        // The view is not called with an empty list.
        if (datas.size() > 0) {
            // topicList here is null if the topics have not arrived yet.
            getUIImpletation().onItemData(datas, false, topicList);
        }
    }
}
