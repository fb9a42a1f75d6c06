/*
 * Static helpers that answer role and mic questions about a Room and a user id, plus number
 * formatting, background detection and a check for pausing room audio. The owner and mic checks
 * return false for a null room or uid instead of throwing, compare ids with equalsIgnoreCase, and
 * treat an empty stored uid as no match. Single-argument overloads read the current room from
 * LiveRoomShareObject, and some checks compare against the account from Session.
 */
package cn.symetix.gallavia.room.test;

import android.app.Activity;
import android.text.TextUtils;

import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;

public class RoomUtils {
    public static final int      ERROR                    = 2;
    public static final int      MESSAGE                  = 1;
    public static final int      ANI_UPDATE_UI            = 3;
    public static final int      Event                    = 4;
    public static final float    FLOAT_HEIGHT_WIDTH       = 0.8888889F;
    public static final int      FULL_VIDEO_HEAD_SPACE_DP = 44;
    public static final String   ROOM                     = "room";
    public static final String   ROOM_ID                  = "room_id";

    public static final int      SEND_MESSAGE_HANHUA      = 104;

    public RoomUtils() {
    }

    // 是否是达人
    public static boolean isAdminUser(Room room, String uid, boolean direct) {
        return isAdminUser(room, uid, direct, false);
    }

    /**
     * 用户权限设置
     */
    public static boolean isAdminUser(Room room, String uid, boolean direct, boolean super_direct) {
        // Resolution order: owner or co-owner first, and direct=true returns that answer even when
        // it is false. Super admin comes next, with super_direct stopping there in the same way.
        // Otherwise the vice-admin flag decides. Example: a vice admin who is neither owner nor
        // super admin, with both flags false, gets true from the last line.
        boolean normal = isAdminUser(room, uid);
        boolean super_admin = isSuperAdmin(room, uid);
        if (normal || direct) return normal;
        if (super_admin || super_direct) return super_admin;
        return room != null ? room.isViceAdmin(uid) : false;
    }

    // 是否是VIP
    public static boolean isVipUser(Room room, String uid) {
        return room != null ? room.isVip(uid) : false;
    }

    // 是否是副房管
    public static boolean isViceUser(Room room, String uid) {
        return room != null ? room.isViceAdmin(uid) : false;
    }

    // 是否是超级达人
    public static boolean isSuperAdmin(Room room, String uid) {
        return room != null ? room.isSuperAdmin(uid) : false;
    }

    // 是否是 cpRoom 达人
    public static boolean isCpRoomAdminUser(Room room, String uid) {
        // Matches only the co-owner (cpowner), not the owner.
        if (null != room && null != uid && null != room.cpowner && !TextUtils.isEmpty(room.cpowner.mUid)
                && room.cpowner.mUid.equalsIgnoreCase(uid)) {
            return true;
        }
        return false;
    }

    // 是否是明星达人
    public static boolean isAdminUser(Room room, String uid) {
        // True for either the owner or the co-owner.
        if (null != room && null != uid & null != room.owner) {
            if (!TextUtils.isEmpty(room.owner.mUid) && room.owner.mUid.equalsIgnoreCase(uid)) {
                return true;
            }

            if (null != room.cpowner && !TextUtils.isEmpty(room.cpowner.mUid) && room.cpowner.mUid.equalsIgnoreCase(uid)) {
                return true;
            }
        }
        return false;
    }

    // 用户否有用连麦权限
    public static boolean canDoConnectMic(Room room) {
        if (null == room) {
            return false;
        }

        User user = LiveRoomShareObject.getInstance().getMicUser();
        if (null == user) {
            return false;
        }
        // Needs a long-mic room and the current mic user to be the logged-in account.
        if (room.isLongMic() && LiveRoomShareObject.getInstance().getMicUser().mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
            return true;
        }

        return false;
    }

    // 是否支持主麦
    public static boolean isSupportHostMic(Room room) {
        return null != room && room.isSupportHostMic();
    }

    // 是否支持VIP麦
    public static boolean isSupportGuestMic(Room room) {
        return null != room && room.isSupportGuestMic();
    }

    // 是否主麦在麦
    public static boolean isHostMic(String uid) {
        return isHostMic(LiveRoomShareObject.getInstance().getRoom(), uid);
    }

    // 是否主麦在麦
    public static boolean isHostMic(Room room, String uid) {
        // Checks only who is assigned to the host mic; unlike isHostOrVipMic it ignores the
        // isOnHostMic flag.
        if (null != room && null != room.hostMicer && null != uid && !TextUtils.isEmpty(room.hostMicer.mUid)
                && room.hostMicer.mUid.equalsIgnoreCase(uid)) {
            return true;
        }
        return false;
    }

    // 是否主播或VIP在麦
    public static boolean isHostOrVipMic(Room room, String uid) {
        if (null != room && null != uid) {
            // Host, guest and owner micers are tried in that order. A slot matches only if its
            // user is present, flagged isOnHostMic and has this uid; null slots are skipped.
            User[] users = new User[] { room.hostMicer, room.guestMicer, room.ownerMicer };

            int offset = 0;
            User user = null;
            while (offset < 3) {
                user = users[offset];
                if (null != user && user.isOnHostMic && null != uid && !TextUtils.isEmpty(user.mUid)
                        && user.mUid.equalsIgnoreCase(uid)) {
                    return true;
                }
                offset++;
            }
        }
        return false;
    }

    // 是否是VIP麦
    public static boolean isVipMic(String uid) {
        return isVipMic(LiveRoomShareObject.getInstance().getRoom(), uid);
    }

    // 是否是VIP麦
    public static boolean isVipMic(Room room, String uid) {
        if (null != room && null != room.guestMicer && null != uid && !TextUtils.isEmpty(room.guestMicer.mUid)
                && room.guestMicer.mUid.equalsIgnoreCase(uid)) {
            return true;
        }
        return false;
    }

    // 是否是VIP或明星麦在麦
    public static boolean isGuestOrOnwerMicOnline(Room room, String uid) {
        if (null != room && null != uid) {
            // Owner or guest micer, each counted only while it is flagged isOnHostMic.
            if (null != room.ownerMicer && null != uid && !TextUtils.isEmpty(room.ownerMicer.mUid) && room.ownerMicer.isOnHostMic
                    && room.ownerMicer.mUid.equalsIgnoreCase(uid) || null != room.guestMicer && !TextUtils.isEmpty(room.guestMicer.mUid)
                    && room.guestMicer.isOnHostMic && room.guestMicer.mUid.equalsIgnoreCase(uid)) {
                return true;
            }
        }

        return false;
    }

    // 明星麦是否在线
    public static boolean isOnwerMicOnline(Room room, String uid) {

        return null != room && null != uid && null != room.ownerMicer && !TextUtils.isEmpty(room.ownerMicer.mUid) && room.ownerMicer.isOnHostMic
                && room.ownerMicer.mUid.equalsIgnoreCase(uid);
    }

    // 是否为明星
    public static boolean isOnwerMic(Room room, String uid) {
        // Compares against the room owner, not the owner mic, and needs no on-mic flag.
        return null != room && null != uid && null != room.owner && !TextUtils.isEmpty(room.owner.mUid) && room.owner.mUid.equalsIgnoreCase(uid);
    }

    // 获取显示数量
    public static String getDisplayNumber(long num) {
        // Below 10,000 the plain number is returned, negative values included. Up to 10^8 it is
        // shown in units of 10,000 with one truncated decimal: 12,999 / 1000 = 12, and a dot
        // before the last digit gives "1.2". An exact multiple such as 50,000 gives "5". Larger
        // values use units of 10^8 the same way, so 150,000,000 gives "1.5".
        if (num < 10000) return "" + num;
        if (num < 100000000) {
            if (num % 10000 == 0) {
                String number = (num / 10000) + "";
                return number + "万";
            }

            String rs = (num / 1000) + "";
            StringBuffer buffer = new StringBuffer(rs);
            buffer.insert(buffer.length() - 1, '.');
            return (buffer.toString() + "万");
        }
        else {
            if (num % 100000000 == 0) {
                String number = (num / 100000000) + "";
                return number + "亿";
            }
            String rs = (num / 10000000) + "";
            StringBuffer buffer = new StringBuffer(rs);
            buffer.insert(buffer.length() - 1, '.');
            return (buffer.toString() + "亿");
        }
    }

    /**
     * 是否暂停后台音频
     */
    public static boolean pauseRoomAudio() {
        // True only when the room activity exists and is not the top activity, and is either
        // paused or covered by a player activity.
        ILiveRoomActivity liveRoomAc = LiveRoomShareObject.getRoomRef();
        if (null == liveRoomAc) {
            return false;
        }
        Activity top_ac = BaseActivity.getTopAct();
        boolean isTop = top_ac == liveRoomAc;
        if (isTop) {
            return false;
        }

        boolean isPlayer = liveRoomAc.isPaused() || PlayerFragmentActivity.isPlayerActivity(top_ac);

        return isPlayer;
    }

    /**
     * 判断房间是否有背景
     */
    public static boolean hasRoomBg(Room room) {
        if (null == room) {
            return false;
        }
        // Background settings are looked up by the room class value; either a video entry or an
        // image entry counts.
        String bg_mp4_conf = room.bg_mp4_conf.get(room.getRoomClass().getValue());
        String bg_img_conf = room.bg_img_conf.get(room.getRoomClass().getValue());
        return !TextUtils.isEmpty(bg_mp4_conf) || !TextUtils.isEmpty(bg_img_conf);
    }

}
