/*
 * Gatekeeper for opening the gift challenge settings screen: invalid callers are ignored, rooms
 * for which isNormalOrMatch is true go straight in, and every other room, including a null one,
 * must first confirm a tip dialog.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.app.Activity;
import android.text.TextUtils;

import cn.symetix.gallavia.R;

import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.widget.MMAlert;

/** 礼物挑战设置入口校验：非点歌房需确认后才进入设置。 */
public final class GiftChallengeEntryHelper {

    private GiftChallengeEntryHelper() {
    }

    public static boolean isSongRequestRoomMode(Room room) {
        // A null room counts as false, so launchSetting takes the dialog path.
        return room != null && room.isNormalOrMatch();
    }

    /**
     * 启动设置；非点歌房时弹出提示，点「确定」再进入。
     */
    public static void launchSetting(Activity activity, Room room, String rid,
            GiftChallengeSettingData seedData) {
        // An empty rid or a finishing activity returns without showing any UI.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(rid)) {
            return;
        }
        if (isSongRequestRoomMode(room)) {
            GiftChallengeSettingActivity.launch(activity, rid, seedData);
            return;
        }
        // The dialog has an empty title and uses the tip string as its message.
        MMAlert.showAlertDialog(
                activity,
                "",
                activity.getString(R.string.gift_challenge_switch_song_room_tip),
                R.string.ok,
                R.string.cancel,
                which -> {
                    // Only MMAlertOK opens the settings page; any other result just
                    // closes the dialog.
                    if (which == MMAlert.MMAlertOK) {
                        GiftChallengeSettingActivity.launch(activity, rid, seedData);
                    }
                },
                true, true, true);
    }
}
