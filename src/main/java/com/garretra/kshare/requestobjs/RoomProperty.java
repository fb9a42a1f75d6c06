/*
 * Holds app-wide room settings in a static instance filled by initCommentProperty. That method
 * sets a listener on the instance and then requests the common property API; on finish it replaces
 * roomProperty with the returned object and persists the chorus alert message and original music
 * level to CommonProperty preferences.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.gallavia.utils.sp.CommonProperty;
import cn.symetix.gallavia.utils.sp.ISp;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;

import java.util.ArrayList;
import java.util.List;

public class RoomProperty extends RequestObj{

    public static RoomProperty roomProperty = new RoomProperty();
    public String selected_tab_name;
    public int disk_permission;
    public String chorus_alert_msg;
    public String location;
    public List<String> serviceIdList = new ArrayList<>();
	public String log_level = "";
    public int agora_cost_statistics_interval = -1;
	public int privacy_switch = 0;
	public int song_recommend = 0;
    public int original_music_level = 0;
	public int younth_mod_alert = 0;
	public int play_full_song = 0;
	public ArrayList<String> talk_interval = new ArrayList<>();
	public ArrayList<String> flower_interval = new ArrayList<>();
	public ArrayList<String> level_restrict = new ArrayList<>();
    public static void initCommentProperty() {
        roomProperty.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // Only an errno of -1000 is accepted; any other result leaves the static instance
                // and the stored preferences unchanged.
                if (obj.getErrno() == -1000) {
                    // The static field is reassigned here, so code holding an older reference will
                    // not see the new values.
                    roomProperty = (RoomProperty) obj;
                    CommonProperty iCommonProperty = ISp.BaseSp.getSp(KShareApplication.getInstance(), CommonProperty.class);
                    iCommonProperty.saveChorusAlertMsg(roomProperty.chorus_alert_msg);
                    iCommonProperty.saveOriginalMusicLevel(roomProperty.original_music_level);
                }
            }
        });
        roomProperty.getCommonProperty();
    }

    public void getCommonProperty() {
        doAPI(APIKey.APIKey_Common_Property);
    }
}
