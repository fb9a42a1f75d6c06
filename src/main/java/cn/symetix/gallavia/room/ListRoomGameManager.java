/*
 * Tracks preloaded game controllers for rooms in a scrolling list, keyed by room id, and creates
 * or destroys them as the current position moves. preLoadWebGame is the entry point: it first
 * destroys controllers whose rooms have left the list. On a game room it then keeps only the
 * current room and the next room below and preloads that one; elsewhere it keeps the nearest
 * controller on each side and preloads the side that lacks one. getPreLoadRoomManager hands a
 * matching preloaded controller to a room, and clarAllManager destroys them all; every method
 * works on the one mRoomGameManagers map.
 */
package cn.symetix.gallavia.room;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.gallavia.blackbeauty.main.jingxuan2.JXItemBean;

import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomGameResInfoObj;
import com.garretra.kshare.utils.ULog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ListRoomGameManager {
    private static final String TAG = "ListRoomGameManager";

    public static ListRoomGameManager instance = new ListRoomGameManager();
    /**
     * Room id to its preloaded controller; within this class each removal from the map comes right
     * after destory() on that controller.
     */
    public HashMap<String, RoomGameManager> mRoomGameManagers = new HashMap<>();

    // 获取预加载的游戏控制器
    public RoomGameManager getPreLoadRoomManager(Room.RoomGame rgame, String tag) {
        // Returns the controller stored under tag only when its game has the same game_res_url as
        // rgame (two null urls count as equal); otherwise returns null and leaves the controller
        // in the map.
        RoomGameManager ret = mRoomGameManagers.get(tag);
        if (ret != null) {
            Room.RoomGame loadGame = ret.getRoomGame();
            if (loadGame != null && TextUtils.equals(rgame.game_res_url, loadGame.game_res_url))
                return ret;
        }
        return null;
    }

    // 根据当前滚动位置预加载和释放游戏
    public void preLoadWebGame(Context context, ViewGroup container, int current, List<JXItemBean> entrys) {
        ULog.d(TAG, "*******************preLoadWebGame \u5f00\u59cb\u9884\u52a0\u8f7d*************************");
        if (entrys == null || entrys.isEmpty()) return;
        // A negative position is treated as 0; current must still be below entrys.size(), or get
        // throws.
        if (current < 0) current = 0;

        // 判断是否为游戏房间
        JXItemBean current_entry = entrys.get(current);
        // A room counts as a game room when its game_mode is non-empty.
        boolean bIsGameRoom = current_entry.room != null && !TextUtils.isEmpty(current_entry.room.game_mode);
        // 新建房间位置坐标
        HashMap<String, Integer> roomPosi = new HashMap<>();
        HashMap<String, Integer> gameRoomPosi = new HashMap<>();

        // 根据新的房间列表生成房间坐标映射
        for (int i = 0; i < entrys.size(); ++i) {
            JXItemBean entry = entrys.get(i);
            if (entry.room != null)
                roomPosi.put(entry.room.rid, i);
            if (entry.room != null && !TextUtils.isEmpty(entry.room.game_mode))
                gameRoomPosi.put(entry.room.rid, i);
        }

        ULog.d(TAG, "roomPosi:" + roomPosi.toString());
        ULog.d(TAG, "gameRoomPosi:" + gameRoomPosi.toString());
        ULog.d(TAG, "managerGame 1:" + mRoomGameManagers.keySet().toString());
        // 根据房间列表重新生成控制器列表
        TreeMap<Integer, String> managerGame = new TreeMap<>();

        Iterator<Map.Entry<String, RoomGameManager>> it = mRoomGameManagers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, RoomGameManager> entry = it.next();
            String manager_rid = entry.getKey();

            // Controllers whose rooms are gone are destroyed first, so every later step only sees
            // rooms still in the list.
            Integer manager_index = roomPosi.get(manager_rid);
            // 已经没有的房间色游戏马上销毁
            if (manager_index == null) {
                ULog.d(TAG, "manager_rid:" + manager_rid);
                entry.getValue().destory();
                it.remove();
                continue;
            }

            // The TreeMap orders the surviving controllers by list position, which findTwoClosest
            // needs.
            managerGame.put(manager_index, manager_rid);
        }
        ULog.d(TAG, "managerGame 2:" + mRoomGameManagers.keySet().toString());
        // On a game room, only the room below is preloaded and everything above or further below
        // is destroyed. The controller at the current index itself is kept.
        if (bIsGameRoom) {
            clearRoomsAbove(current, roomPosi);
            // Example: current 3, entry 4 has no room and entry 5 does, so next is 5; controllers
            // at indexes below 3 or above 5 are destroyed, those at 3 and 5 survive, and
            // loadLastRoom preloads room 5 if it has no controller.
            int next = current + 1;
            while (next < entrys.size() && entrys.get(next).room == null) ++next;
            clearRoomsBelow(next, roomPosi);
            loadLastRoom(context, container, current, entrys);
        } else {
            // 查找当前位置附近的最近邻房间游戏
            HashMap<String, Integer> nears = findTwoClosest(managerGame, current);
            // 没有预加载游戏就直接预加载上下两个游戏
            if (nears.size() == 0) {
                loadLastRoom(context, container, current, entrys);
                loadPreRoom(context, container, current, entrys);
            }
            // 有一个预加载就预加载相邻的
            else if (nears.size() == 1) {
                clearExtraRoom(nears);
                // With one neighbour only the missing side is preloaded: a neighbour above means
                // the nearest room below is loaded, and vice versa.
                int pos = nears.values().iterator().next();
                if (pos < current) // 已加载的在上方
                    loadLastRoom(context, container, current, entrys);
                else if (pos > current) // 已加载的在下方
                    loadPreRoom(context, container, current, entrys);
            }
            // 有两个就清除其余的
            else if (nears.size() == 2) {
                clearExtraRoom(nears);
            }
        }
    }

    /**
     * Destroys each controller whose room index is smaller than current.
     */
    private void clearRoomsAbove(int current, HashMap<String, Integer> roomPosi) {
        Iterator<Map.Entry<String, RoomGameManager>> it = mRoomGameManagers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, RoomGameManager> entry = it.next();
            String manager_rid = entry.getKey();

            Integer manager_index = roomPosi.get(manager_rid);

            if (manager_index != null && manager_index < current) {
                entry.getValue().destory();
                it.remove();
            }
        }
    }

    /**
     * Destroys each controller whose index is greater than next, so the one at next survives.
     */
    private void clearRoomsBelow(int next, HashMap<String, Integer> roomPosi) {
        Iterator<Map.Entry<String, RoomGameManager>> it = mRoomGameManagers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, RoomGameManager> entry = it.next();
            Integer manager_index = roomPosi.get(entry.getKey());
            if (manager_index != null && manager_index > next) {
                entry.getValue().destory();
                it.remove();
            }
        }
    }

    /**
     * Destroys each controller whose rid is not a key of nears.
     */
    public void clearExtraRoom(HashMap<String, Integer> nears) {
        Iterator<Map.Entry<String, RoomGameManager>> it = mRoomGameManagers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, RoomGameManager> entry = it.next();
            if (!nears.containsKey(entry.getKey())) {
                entry.getValue().destory();
                it.remove();
            }
        }
    }

    // 预加载上一个房间
    public void loadPreRoom(Context context, ViewGroup container, int current, List<JXItemBean> entrys) {
        // Stops at the nearest entry above that has a room, whether or not anything is created; an
        // unknown game_mode, a null rid or an existing controller means no load, and rooms further
        // up are not tried.
        for (int i = current - 1; i >= 0; --i) {
            JXItemBean entry = entrys.get(i);
            if (entry.room != null) {
                Room.RoomGame roomGame = RoomGameResInfoObj.getInstance().getRoomGame(entry.room.game_mode);
                String rid = entry.getRoomID();
                if (roomGame != null && rid != null && !mRoomGameManagers.containsKey(rid)) {
                    ULog.d(TAG, "\u9884\u52a0\u8f7d\u6700\u8fd1\u4e0a\u4e00\u4e2a\u623f\u95f4\u6e38\u620f: \u4f4d\u7f6e " + i + ", rid: " + rid + ", game: " + roomGame.game_name);

                    RoomGameManager managerGame = new RoomGameManager(context, container, rid);
                    managerGame.init(roomGame, true);
                    mRoomGameManagers.put(rid, managerGame);
                }
                break;
            }
        }
    }

    // 预加载下一个房间
    public void loadLastRoom(Context context, ViewGroup container, int current, List<JXItemBean> entrys) {
        // Same rule as loadPreRoom, walking down from current+1 to the end of the list.
        for (int i = current + 1; i < entrys.size(); ++i) {
            JXItemBean entry = entrys.get(i);
            if (entry.room != null) {
                Room.RoomGame roomGame = RoomGameResInfoObj.getInstance().getRoomGame(entry.room.game_mode);
                String rid = entry.getRoomID();
                if (roomGame != null && rid != null && !mRoomGameManagers.containsKey(rid)) {
                    ULog.d(TAG, "\u9884\u52a0\u8f7d\u6700\u8fd1\u4e0b\u4e00\u4e2a\u623f\u95f4\u6e38\u620f: \u4f4d\u7f6e " + i + ", rid: " + rid + ", game: " + roomGame.game_name);

                    RoomGameManager managerGame = new RoomGameManager(context, container, rid);
                    managerGame.init(roomGame, true);
                    mRoomGameManagers.put(rid, managerGame);
                }
                break;
            }
        }
    }

    // 接近的两个房间
    public HashMap<String, Integer> findTwoClosest(TreeMap<Integer, String> map, int position) {
        // Holds rid to index for the nearest tracked index strictly below and strictly above
        // position, so zero, one or two entries; keys {2, 5, 9} with position 5 give 2 and 9.
        HashMap<String, Integer> ret = new HashMap<>();
        Integer lowerKey = map.lowerKey(position);  // 小于position的最大键值[或为null]
        Integer higherKey = map.higherKey(position); // 大于position的最小键值[或为null]

        if (lowerKey != null) {
            ret.put(map.get(lowerKey), lowerKey);
        }

        if (higherKey != null) {
            ret.put(map.get(higherKey), higherKey);
        }

        return ret;
    }

    public void clarAllManager() {
        // Destroys every tracked controller, then empties the map so later preloads start from
        // nothing.
        Iterator<RoomGameManager> values = mRoomGameManagers.values().iterator();
        if (values != null) {
            while (values.hasNext()) {
                RoomGameManager manager = values.next();
                manager.destory();
            }
        }
        mRoomGameManagers.clear();
    }
}
