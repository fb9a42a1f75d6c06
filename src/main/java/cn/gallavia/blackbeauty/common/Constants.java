/*
 * Holds shared app constants and decides whether room gift effects are shown. It reads a stored
 * preference and lets the live room state veto it.
 */
package cn.gallavia.blackbeauty.common;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.PreferencesUtils;

public class Constants {
    public static final String APLICATION_RUNNING = "aplication_running";
    //是否显示房间礼物效果

    public static boolean showRoomGift() {
        boolean showRoomGift;

        showRoomGift = PreferencesUtils.loadPrefBoolean(KShareApplication.getInstance(), "isShowGift", true);
        // A true preference is forced to false whenever LiveRoomManager reports isZhuYe; a false
        // preference stays false.
        if (showRoomGift && LiveRoomManager.get().isZhuYe())
            showRoomGift = false;
        return showRoomGift;
    }

    //自动切歌时间

    public final static int auto_next_interval = 30 * 1000;
}
