/*
 * Holds live-room settings and fills them from a parameter JSON object in parseParam. Each of the
 * three request methods issues one API call by its key. parseParam reads flags, intervals, a PK
 * detail item, the mic log and a gift block. Fields keep their initializer values until parseParam
 * runs, and some also keep earlier values when their keys are absent.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.gallavia.room.bean.MicLogBean;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.utils.ULog;

import org.json.JSONObject;

public class LiveConfig extends RequestObj {
    public String addr = "";
    public int port = 0;
    public String mRid = "";
    public String livesig = "";
    public String giftMode = "0";
    public int send_flower_fre_time = 0;// 送花频率时间间隔
    public int gift_value_limit = 100;// 设定一个默认值
    public double send_gift_freq = 1.5;
    public int giftPlayTime = 2; // time

    public int period_userlist_refresh = -1;
    public long giftPlayMinMoney = 2000; // minmoney

    public int enter_room_hold_time = 0;

    public boolean isEnableHostMic = false; // 允许老板连麦
    public boolean isEnableGuestMic = false; // 允许观众连麦
    public boolean movie_mode_enabled = false; // 视频模式是否有效
    public boolean game_mode_enabled = false; // 允许游戏模式
    public boolean recordTRTC = false;

    /**
     * Created with the object and parsed in place, not replaced, when a parameter object carries
     * "mic_log".
     */
    public MicLogBean micLogBean = new MicLogBean();

    /**
     * Stays null until a parameter object carries "pk_bj_detail"; later objects without that key
     * keep the previous item.
     */
    public GuangChang.Item pkBaojiDetail = null;
    
	public int  paiwei_enabled = 0;
	
	public boolean need_auth = false;
	public boolean is_auth = false;

    public LiveConfig() {

    }

    public LiveConfig(String rid) {
        mRid = rid;
    }

    public void getLiveConfig() {
        doAPI(APIKey.APIKey_LiveServer);
    }
    
    public void getLiveHallConfig() {
    	doAPI(APIKey.APIKey_LiveServerHall);
    }

    public void getRoomparam() {
        doAPI(APIKey.APIKey_RoomParam);
    }

    /**
     * Keys read with the field itself as default keep their previous values when absent:
     * need_auth, freegift_freq, enter_room_hold_time, gift mode and minmoney. The mode flags,
     * paiwei_enabled and period_userlist_refresh instead fall back to 0, false or -1 on every
     * call.
     */
    public void parseParam(JSONObject param) {
        if (param == null) {
            return;
        }
        paiwei_enabled = param.optInt("paiwei_enabled", 0);
        ULog.d("LiveRoomActivity", "jsonValue = " +param.toString());
        need_auth = param.optBoolean("need_auth", need_auth);
        // Integer flags count as enabled only when exactly 1, so a value of 2 or a missing key
        // gives false.
        isEnableHostMic = param.optInt("host_mic_enabled", 0) == 1;
        isEnableGuestMic = param.optInt("guest_mic_enabled", 0) == 1;
        send_flower_fre_time = param.optInt("freegift_freq", send_flower_fre_time);
        enter_room_hold_time = param.optInt("enter_room_hold_time", enter_room_hold_time);
        period_userlist_refresh = param.optInt("period_userlist_refresh", -1);
        recordTRTC = param.optInt("record_trtc", 0) == 1;
        movie_mode_enabled = param.optInt("movie_mode_enabled", 0) == 1;
        game_mode_enabled = param.optInt("game_mode_enabled", 0) == 1;
        if (param.has("pk_bj_detail")) {
            pkBaojiDetail = new GuangChang.Item();
            pkBaojiDetail.parseOut(param.optJSONObject("pk_bj_detail"));
        }

        if (param.has("mic_log")) {
            micLogBean.parse(param.optString("mic_log"));
        }
        JSONObject gift = param.optJSONObject("gift");

        ULog.d("LiveRoomActivity", "this.send_flower_fre_time = " + send_flower_fre_time);
        // 如果gift设定成功，是否需要立即改变显示模式呢？
        if (gift != null) {
            giftMode = gift.optString("mode", giftMode);
            // The server gives seconds and this stores milliseconds, e.g. "time": 3 becomes 3000.
            // Without "time" the default of 2 seconds becomes 2000 once; a stored value stays.
            if (gift.has("time") || giftPlayTime < 1000) {
                giftPlayTime = gift.optInt("time", giftPlayTime) * 1000;
            }
            giftPlayMinMoney = gift.optLong("minmoney", giftPlayMinMoney);
        }

    }
}
