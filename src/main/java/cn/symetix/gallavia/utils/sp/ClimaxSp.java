/*
 * Keeps climax tip flags, a click counter and the climax-or-whole play mode in the "climax"
 * preferences file. Play mode can come from three sources: a locally stored ordinal, the room-wide
 * server value, and the logged-in account's own setting. getPlayMode and getSetModeTip check them
 * in that order, and each later source overrides the earlier ones. setPlayMode writes locally only
 * for anonymous accounts.
 */
package cn.symetix.gallavia.utils.sp;

import cn.symetix.gallavia.R;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.PlayModeSetObj;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RoomProperty;
import com.garretra.kshare.requestobjs.SimpleRequestListener;

public class ClimaxSp extends ISp.BaseSp<Object> {

    /**
     * Ordinals are stored as the "mode" value and read back as 0 = OnlyClimax and 1 = Whole, so
     * reordering these constants changes the meaning of saved data.
     */
    public enum MODE {
        OnlyClimax, Whole
    }

    /**
     * Restores first-run state: tip 1 shown, tip 2 hidden and not closed, and a count of zero. The
     * "qipaotag" key is left in place.
     */
    public void reset() {
        putByType("ClimaxTip1",true,boolean.class);
        putByType("ClimaxTip2",false,boolean.class);
        putByType("ClimaxTip2Closed",false,boolean.class);
        putByType("ClimaxPointClickCount",0,int.class);
    }

    /**
     * Reads and then writes, so a stored 3 becomes 4; an absent count starts from 0.
     */
    public void addClimaxPointClickCount(){
        putByType("ClimaxPointClickCount",getClimaxPointClickCount()+1,int.class);
    }

    public int getClimaxPointClickCount(){
     return getByType("ClimaxPointClickCount",0,int.class);
    }

    public void closeClimaxTip1(){
        putByType("ClimaxTip1",false,boolean.class);
    }

    public boolean getClimaxTip1(){
        return getByType("ClimaxTip1",true,boolean.class);
    }
    public void closeClimaxTip2(){
        putByType("ClimaxTip2",false,boolean.class);
        putByType("ClimaxTip2Closed",true,boolean.class);
    }

    public void openClimaxTip2(){
        putByType("ClimaxTip2",true,boolean.class);
    }
    /**
     * The closed flag wins: after closeClimaxTip2, openClimaxTip2 sets "ClimaxTip2" to true but
     * this still returns false until reset() clears the flag.
     */
    public boolean getClimaxTip2(){
        if(getByType("ClimaxTip2Closed",false, boolean.class))
            return false;
        return getByType("ClimaxTip2", false, boolean.class);
    }

    /**
     * For an anonymous account the ordinal is stored and the listener is called at once with a
     * null request. Otherwise a PlayModeSetObj is built, and its listener passes both success and
     * failure on to the caller's listener when one is given.
     */
    public void setPlayMode(MODE mode,final SimpleRequestListener listener) {
        if(Session.getCurrentAccount().isAnonymous()){//未登录时需要本地存储
            putByType("mode", mode.ordinal(), int.class);
            if(listener!=null)
                listener.onRequestFinished(null);
        }else { //真实账号设置
            PlayModeSetObj obj = new PlayModeSetObj();
            obj.setListener(new SimpleRequestListener(){
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    if(listener!=null)
                        listener.onRequestFinished(obj);
                }
                @Override
                public void onRequestFailed(RequestObj obj) {
                    super.onRequestFailed(obj);
                    if(listener!=null)
                        listener.onRequestFailed(obj);
                }
            });
            if (mode == MODE.Whole) {
                obj.enable_play_full_song();
            } else {
                obj.disable_play_full_song();
            }
        }
    }

    /**
     * Example: an anonymous account with a stored 0 gets OnlyClimax. A logged-in account whose
     * extension value is 1 gets Whole whatever is stored locally. Any value other than 0 or 1 also
     * gives Whole.
     */
    public MODE getPlayMode() {
        Integer pm;
//        若本地存有模式配置，取本地，否则取服务端配置
        if(mSp.contains("mode"))
            pm = getByType("mode",MODE.Whole.ordinal(), int.class);
        else
            pm = RoomProperty.roomProperty.play_full_song;
//        若是真实用户，才取用户本人个人设置 有的话就取个人设置
        if(!Session.getCurrentAccount().isAnonymous())
            pm = Session.getCurrentAccount().getExtension().play_full_song;

        switch (pm) {
        case 0:
            return MODE.OnlyClimax;
        case 1:
            return MODE.Whole;
        default:
            // 其他取值按全部播放处理
            return MODE.Whole;
        }
    }

    public void saveQiPaoTag(){
        putByType("qipaotag",true,Boolean.class);
    }

    /**
     * Only the key's presence matters, so one saveQiPaoTag call makes this true; reset() does not
     * remove it.
     */
    public boolean hasShowedClimxTip(){
        return mSp.contains("qipaotag");
    }

    // 返回当前播放模式对应的提示文案
    public String getSetModeTip(){
        Integer pm;
//        若本地存有模式配置，取本地，否则取服务端配置
        if(mSp.contains("mode"))
            pm = getByType("mode",MODE.Whole.ordinal(), int.class);
        else
            pm = RoomProperty.roomProperty.play_full_song;
//        若是真实用户，才取用户本人个人设置 有的话就取个人设置
        if(!Session.getCurrentAccount().isAnonymous())
            pm = Session.getCurrentAccount().getExtension().play_full_song;

        // A resolved 0 returns the climax_set_listen_whole string and 1 returns climax_set_listen.
        // Any other value returns an empty string rather than falling back the way getPlayMode
        // does.
        switch (pm) {
            case 0:
                return KShareApplication.getInstance().getString(R.string.climax_set_listen_whole);
            case 1:
                return KShareApplication.getInstance().getString(R.string.climax_set_listen);
            default:
                // 其他取值不显示提示
                return "";
        }
    }

    @Override
    public String file() {
        return "climax";
    }

}
