/*
 * Static helpers for live-room games and user roles. They look up and update a room's list of
 * LiveGame entries by game type, pick selected cards and find card views, and check whether the
 * current user or a given user is owner, host mic or primary streamer. The role checks reach room
 * state through the context and return false or null unless it is an ILiveRoomActivity. The tax
 * helpers act only on the TB game's data, and isGameValid accepts a game only when its version is
 * at most 1.
 */
package cn.symetix.gallavia.room.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment;
import cn.symetix.gallavia.room.card.model.CardItem;
import cn.symetix.gallavia.room.card.view.CardPlayView;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.game.CardGameMessage;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LiveGameUtil {



    /**
     * Callback applied to each game by foreach.
     */
    public interface Each {
        public void foreach(LiveGame game);
    }

    /**
     * A null or empty list, or a null callback, does nothing.
     */
    public static void foreach(List<LiveGame> games, Each each) {
        if (games == null || games.size() == 0) return;
        for (LiveGame game : games) {
            if (each != null) {
                each.foreach(game);
            }
        }
    }

    /**
     * Returns the first game of the given type, or null when the list is null or empty, the type
     * is null, or no entry matches.
     */
    public static LiveGame find(List<LiveGame> games, LiveGameMessage.GameType type) {
        if (games == null || games.size() == 0) return null;
        if (type == null) return null;
        for (LiveGame game : games) {
            if (game.gameType == type) {
                return game;
            }
        }
        return null;
    }

    /**
     * Removes every entry of the same type and then appends the new one, so the list ends with
     * exactly one game of that type, placed last. Example: [BOX, TB, BOX] with a new BOX gives
     * [TB, BOX].
     */
    public static void replace(List<LiveGame> games, LiveGame game) {
        if (game == null) return;
        if (games == null) {
            games = new ArrayList<>();
        }
        Iterator<LiveGame> iterator = games.iterator();
        while (iterator.hasNext()) {
            LiveGame g = iterator.next();
            if (g.gameType == game.gameType) {
                iterator.remove();
            }
        }
        games.add(game);
    }

    /**
     * The limit counts as reached when the tax equals it: tax 100 with limit 100 gives true. No TB
     * game, or no TB data, gives false; room must be non-null.
     */
    public static boolean isTaxOutOfLimit(Room room) {
        LiveGame game = find(room.liveGames, LiveGameMessage.GameType.TB);
        if (game == null || game.dataTb == null) return false;
        return game.dataTb.tax >= game.dataTb.tax_limit;
    }

    /**
     * Does nothing when the room has no TB game or no TB data.
     */
    public static void updateTax(Room room, int tax) {
        LiveGame game = find(room.liveGames, LiveGameMessage.GameType.TB);
        if (game == null || game.dataTb == null) return;
        game.dataTb.tax = tax;
    }
    public static void updateTaxLimit(Room room, int tax_limit) {
        LiveGame game = find(room.liveGames, LiveGameMessage.GameType.TB);
        if (game == null || game.dataTb == null) return;
        game.dataTb.tax_limit = tax_limit;
    }

    /**
     * Returns null rather than an empty list when nothing is selected, so callers must check for
     * null.
     */
    public static List<CardItem> getSelectCards(List<CardItem> cards) {
        if (cards == null || cards.size() == 0) return null;
        List<CardItem> item = new ArrayList<>();
        for (CardItem i : cards) {
            if (i.isSelected()) {
                item.add(i);
            }
        }
        if (item.size() ==0) return null;
        return item;
    }

    /**
     * Returns the first view whose player id equals deskid, or null.
     */
    public static CardPlayView findCardViewByDeskId(List<CardPlayView> plvs, int deskid) {
        if (plvs == null || plvs.size() ==0) return null;
        for (CardPlayView plv : plvs) {
            if (plv.getPlayerId() == deskid) {
                return plv;
            }
        }
        return null;
    }

    /**
     * Case-insensitive comparison with the host micer's uid of the fragment's room; a null uid
     * gives false.
     */
    public static boolean isHostMicForMultiRoom(Context context, String uid) {
        if (!(context instanceof ILiveRoomActivity)) return false;

        LiveRoomAgoraFragment fragment = ((ILiveRoomActivity) context).getLiveRoomAgoraFragment();
        if (fragment == null || fragment.getRoom() == null) return false;
        if (fragment.getRoom().hostMicer == null) return false;
        if (fragment.getRoom().hostMicer.mUid.equalsIgnoreCase(uid)) return true;
        return false;
    }

    /**
     * Case-insensitive comparison with the logged-in account's uid.
     */
    public static boolean isSelf(String uid) {
        return Session.getCurrentAccount().uid.equalsIgnoreCase(uid);
    }

    /**
     * Same test as isHostMicForMultiRoom, but for the logged-in account.
     */
    public static boolean isHostMic(Context context) {
        LiveRoomAgoraFragment fragment = getAgoraLiveFragment(context);
        if (fragment == null) return false;
        if (fragment.getRoom() == null) return false;
        if (fragment.getRoom().hostMicer == null) return false;
        if (Session.getCurrentAccount().uid.equalsIgnoreCase(fragment.getRoom().hostMicer.mUid)) return true;
        return false;
    }

    /**
     * True when the account uid matches the owner or the cp owner; unlike the host-mic checks,
     * this comparison is case-sensitive.
     */
    public static boolean isOwner(Context context) {
        if (Session.getCurrentAccount().uid == null) return false;
        return Session.getCurrentAccount().uid.equals(getOwnerUid(context)) || Session.getCurrentAccount().uid.equals(getCpOwnerUid(context));
    }

    /**
     * The activity's room must be non-null; a missing owner gives null.
     */
    public static String getOwnerUid(Context context) {
        if (!(context instanceof ILiveRoomActivity)) return null;
        ILiveRoomActivity activity = (ILiveRoomActivity) context;

        if (activity.getRoom().owner == null) return null;
        else return activity.getRoom().owner.mUid;
    }

    public static String getCpOwnerUid(Context context){
        if (!(context instanceof ILiveRoomActivity)) return null;
        ILiveRoomActivity activity = (ILiveRoomActivity) context;

        if (activity.getRoom().cpowner == null) return null;
        else return activity.getRoom().cpowner.mUid;
    }

    public static boolean isInMic(Context context, String uid) {
        if (!(context instanceof ILiveRoomActivity)) return false;
        ILiveRoomActivity activity = (ILiveRoomActivity) context;

        return activity.isInMic(uid);
    }

    /**
     * Returns the owner uid only when the primary live object shows that same user. Example: owner
     * "A" with primary user "B" gives null.
     */
    public static String getZhuboId (Context context) {
        if (context == null) return null;

        // 获取用户id，如果没有 说明没有开播
        String uid = LiveGameUtil.getOwnerUid(context);
        if (TextUtils.isEmpty(uid)) return null;

        if (context instanceof ILiveRoomActivity) {
            LiveObject primay = ((ILiveRoomActivity) context).findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
            if (primay == null || primay.getUser() == null) return null;
            if (!uid.equals(primay.getUser().mUid)) return null;
            return uid;
        }
        return null;
    }

    /**
     * True only when getZhuboId finds a non-empty uid.
     */
    public static boolean isZhuboOnPrimary (Context context) {
        String uid = LiveGameUtil.getZhuboId(context);
        return !TextUtils.isEmpty(uid);
    }

    /**
     * Each of these fragment getters returns null when the context is not an ILiveRoomActivity.
     */
    public static LiveRoomAgoraFragment getAgoraLiveFragment (Context context) {
        if (context instanceof ILiveRoomActivity)
            return ((ILiveRoomActivity) context).getLiveRoomAgoraFragment();
        return null;
    }

    public static NormalLiveRoomFragment getSimpleLiveRoomFragment (Context context) {
        if (context instanceof ILiveRoomActivity)
            return ((ILiveRoomActivity) context).getSimpleLiveRoomFragment();
        return null;
    }
    public static FullShowLiveRoomFragment getFullShowLiveRoomFragment (Context context) {
        if (context instanceof  ILiveRoomActivity){
            return  ((ILiveRoomActivity) context).getFullShowLiveRoomFragment();
        }
        return  null;
    }
    /**
     * Keys already in oldMap keep their old values, and newMap only adds keys that are missing.
     * Example: old {1:a} and new {1:b, 2:c} give {1:a, 2:c}. The result is a new HashMap; neither
     * input map is changed.
     */
    public static Map<Integer, CardGameMessage.DataCard.Data> mergeCardMap(Map<Integer, CardGameMessage.DataCard.Data> oldMap,
            Map<Integer, CardGameMessage.DataCard.Data> newMap){
        Map<Integer, CardGameMessage.DataCard.Data> modelMap = new HashMap<>();
        //先将oldMap中数据传入;
        if (oldMap!=null && oldMap.size()>0){
            for (Map.Entry<Integer, CardGameMessage.DataCard.Data> entry : oldMap.entrySet()){
                modelMap.put(entry.getKey(),entry.getValue());
            }
        }
        //将newMap中数据传入
        if (newMap!=null && newMap.size()>0){
            for (Map.Entry<Integer, CardGameMessage.DataCard.Data> entry : newMap.entrySet()){
                if (modelMap.containsKey(entry.getKey())) continue;
                modelMap.put(entry.getKey(),entry.getValue());
            }
        }

        return modelMap;
    }

    /**
     * Versions of 1 or lower are valid; a higher version shows an update toast and returns false.
     * CARD needs only the game entry, while the other three types also need their data; any other
     * type returns false without a toast.
     */
    public static boolean isGameValid(List<LiveGame> games, LiveGameMessage.GameType type) {
        if (type == null) return false;
        switch (type){
        case BOX:
            LiveGame box = find(games, LiveGameMessage.GameType.BOX);
            if(box!=null && box.dataBox != null) {
                if (1 >= box.ver)
                    return true;
                else
                    ToastUtil.showLong(KShareApplication.getInstance().getString(R.string.need_update_box));
            }
            break;
        case BM:
            LiveGame bm = find(games, LiveGameMessage.GameType.BM);
            if(bm!=null && bm.dataBm != null) {
                if (1 >= bm.ver)
                    return true;
                else
                    ToastUtil.showLong(KShareApplication.getInstance().getString(R.string.need_update_bm));
            }
            break;
        case TB:
            LiveGame tb = find(games, LiveGameMessage.GameType.TB);
            if(tb!=null && tb.dataTb != null) {
                if (1 >= tb.ver)
                    return true;
                else
                    ToastUtil.showLong(KShareApplication.getInstance().getString(R.string.need_update_tb));
            }
            break;
        case CARD:
            LiveGame card = find(games, LiveGameMessage.GameType.CARD);
            if(card!=null) {
                if (1 >= card.ver)
                    return true;
                else
                    ToastUtil.showLong(KShareApplication.getInstance().getString(R.string.need_update_card));
            }
            break;
        }
        return false;
    }

}
