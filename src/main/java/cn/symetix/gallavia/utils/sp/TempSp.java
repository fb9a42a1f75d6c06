/*
 * Keeps assorted UI and playback flags in the "temp" preferences file, which RegionSp shares, so
 * key names must stay distinct across both. Most entries are boolean, int or string values with a
 * matching save and get. Some translate enums to stored integers, and the tab-name savers remove
 * their key when given null.
 */
package cn.symetix.gallavia.utils.sp;

import android.text.TextUtils;

import cn.symetix.gallavia.playlist.PlayListContorller;

import com.garretra.kshare.requestobjs.WeiBoLiuResponse;

public class TempSp extends ISp.BaseSp<Object> {
    public void saveHeadPhone(boolean isHeadPhone){
        putByType("isHeadPhone",isHeadPhone,boolean.class);
    }
    public boolean getHeadPhone(){
        // Reads false until a headphone state has been saved.
        return getByType("isHeadPhone",false,boolean.class);
    }

    /**
     * 第一次用的时候显示tips
     * 在首页我的本地作品列表。
     */
    public void closeLocalZuopingTipInMainTab(){
        // Tips default to shown (true) until their close method stores false.
        putByType("LocalZuopingTipInMainTab",false,boolean.class);
    }
    public boolean getLocalZuopingTipInMainTab(){
        return getByType("LocalZuopingTipInMainTab",true,boolean.class);
    }

    /**
     * 第一次用的时候显示tips
     * 在动态页面我的本地作品列表。
     */
    public void closeLocalZuopingTipInZone(){
        putByType("LocalZuopingTipInZone",false,boolean.class);
    }
    public boolean getLocalZuopingTipInZone(){
        return getByType("LocalZuopingTipInZone",true,boolean.class);
    }

    /**
     * 设置播放模式
     */
    public void savePlayMode(PlayListContorller.PlayMode mode){
        // Stored codes are REPEAT 1, REPEAT_SINGLE 2 and RANDOM 3. Any other mode keeps the
        // initial 1 and so reads back as REPEAT.
        int playMode = 1;
        switch (mode){
            case REPEAT:
                playMode=1;
                break;
            case REPEAT_SINGLE:
                playMode=2;
                break;
            case RANDOM:
                playMode=3;
                break;
        }
        putByType("PlayMode",playMode,Integer.class);
    }

    /**
     * 获取播放模式
     */
    public PlayListContorller.PlayMode loadPlayMode(){
        // An absent key or an unknown code gives REPEAT. Code 0 maps to NORMOR, which savePlayMode
        // does not write.
        int mode = getByType("PlayMode",1,Integer.class);
        switch (mode){
            case 1:
                return PlayListContorller.PlayMode.REPEAT;
            case 2:
                return PlayListContorller.PlayMode.REPEAT_SINGLE;
            case 3:
                return PlayListContorller.PlayMode.RANDOM;
            case 0:
                return PlayListContorller.PlayMode.NORMOR;
            default:
                return PlayListContorller.PlayMode.REPEAT;
        }
    }

    //标识录唱退出后需要跳转到作品列表
    public void setQuitTurnToWorkList(){
        putByType("RecordingQuitNeedTurnToWorks",true,boolean.class);
    }
    public boolean isQuitTurnToWorkList(){
        return getByType("RecordingQuitNeedTurnToWorks",false,boolean.class);
    }

    //移除录唱退出后跳转到作品列表的标识
    public void removeQuitTurnToWorkList(){
        // Removing the key makes isQuitTurnToWorkList return false again.
        remove("RecordingQuitNeedTurnToWorks");
    }

    /**
     * 设置动态页面选择的内容类型
     */
    public void setDynimicContentType(WeiBoLiuResponse.Type type){
        // Stores the enum ordinal, which getDynamicContentType maps back, so reordering the enum
        // changes what saved values mean.
        putByType("DynimicContentType",type.ordinal(),Integer.class);
    }

    /**
     * 获取动态页面选择的内容类型
     */
    public WeiBoLiuResponse.Type getDynamicContentType(){
        // The setter stores the type's ordinal: only Friend's (3) reads back as Friend; absence, All's (2)
        // and any other value give All.
        int ordinal = getByType("DynimicContentType",1,Integer.class);
        WeiBoLiuResponse.Type type = WeiBoLiuResponse.Type.All;
        switch (ordinal){
            case 2:
                type = WeiBoLiuResponse.Type.All;
                break;
            case 3:
                type = WeiBoLiuResponse.Type.Friend;
        }
        return type;
    }
//    设置弹幕和礼物效果开关状态
    public void saveDanmuState(boolean isOpen){
        putByType("DanmuAndGiftAnimState",isOpen,boolean.class);
    }
    public boolean isDanmuOpen(){
        // Defaults to open (true) when nothing has been saved.
        return getByType("DanmuAndGiftAnimState",true,boolean.class);
    }

    public void saveScreenAdShow(String id){
        // Each id gets its own flag, so id "42" uses "ScreenAdIsShow42"; an absent flag reads as
        // false.
        putByType("ScreenAdIsShow"+id,true,boolean.class);
    }

    public boolean isScreenAdShow(String id){
        return getByType("ScreenAdIsShow"+id,false,boolean.class);
    }

    public void saveChargeEnter(int type){
        putByType("RechargePromotion",type,Integer.class);
    }

    public boolean isChargeEnter(int type){
        // True only when the stored code equals type. An absent key reads as 0, so
        // isChargeEnter(0) is true before anything is saved.
        return getByType("RechargePromotion",0,Integer.class)==type;
    }

    public void selectMv(String mv){
        putByType("MvSelect",mv,String.class);
    }

    public void deleteMv(){
        remove("MvSelect");
    }

    public boolean hasSelectMv(){
        // Empty and absent selections both count as none; deleteMv removes the key.
        String mvStr = getByType("MvSelect","",String.class);
        return !TextUtils.isEmpty(mvStr);
    }

    /**
     * 获取选择的主题
     */
    public String getSelectMv(){
        return getByType("MvSelect","",String.class);
    }

    /**
     * 保存主题的tab选择
     */
    public void saveLastMvThemeTabPos(int pos){
        putByType("MvSelectTabPos",pos,int.class);
    }

    /**
     * 获取上次选择的主题tab
     */
    public int getLsatMvThemeTabPos(){
        // Defaults to tab 1 when nothing has been saved.
        return getByType("MvSelectTabPos",1,int.class);
    }

    public void saveLastMvFilterId(String filterId){
        putByType("MvFilterPos",filterId,String.class);
    }

    public String getLastMvFilterId(){
        return getByType("MvFilterPos","",String.class);
    }

    public void saveLastKeyboardHeight(int height){
        putByType("KeyboardHeight",height,int.class);
    }

    public int getLastKeyboardHeight(){
        return getByType("KeyboardHeight",0,int.class);
    }

    public void savePhizGameUrl(String url,String name) {
        // The url forms part of the key, so each url keeps its own name; an unknown url gives
        // null.
        putByType("PhizGameUrl_Name_"+url,name,String.class);
    }
    public String getPhizGameUrl(String url) {
        return getByType("PhizGameUrl_Name_"+url,null,String.class);
    }

    public boolean isModifyZonePic(){
        return getByType("ModifyZonePic",false,boolean.class);
    }
    /**
     * Clears the flag that setModifyZonePic raises.
     */
    public void retModifyZonePic(){
        putByType("ModifyZonePic",false,boolean.class);
    }

    public void setModifyZonePic(){
        putByType("ModifyZonePic",true,boolean.class);
    }

    public void saveRoomId(String roomId){
        putByType("LastRoomId",roomId,String.class);
    }

    public String getRoomId(){
        return getByType("LastRoomId",null,String.class);
    }

// ============== 房间 tab =============
    public void saveLiveRoomTabName(String tabName){
        // For null, the key is removed and the putByType call that follows ignores the null, so
        // null clears the saved name. The other two tab-name savers work the same way.
        if(tabName==null)
            remove("LiveRoomTabName");
        putByType("LiveRoomTabName",tabName,String.class);
    }

    public String getLiveRoomTabName(){
        return getByType("LiveRoomTabName",null,String.class);
    }
    public void saveSongRoomTabName(String tabName){
        if(tabName==null)
            remove("SongRoomTabName");
        putByType("SongRoomTabName",tabName,String.class);
    }

    public String getSongRoomTabName(){
        return getByType("SongRoomTabName",null,String.class);
    }

    /**
     * 修改此字段可动态的控制进入到aichang动态、专辑、圈子、社区的时候显示那一个选项卡
     */
    public void saveHomeInnerTabName(String tabName){
        if(tabName==null)
            remove("HomeInnerTabName");
        putByType("HomeInnerTabName",tabName,String.class);
    }

    public String getHomeInnerTabName(){
        return getByType("HomeInnerTabName",null,String.class);
    }

    public Long getLastRequestFriendTime(){
        // Returns 0 when no time has been saved; passing a null time to setLastRequestFriendTime
        // stores nothing.
        return getByType("lastrequestfriendtime",0l,Long.class);
    }

    public void setLastRequestFriendTime(Long time){
        putByType("lastrequestfriendtime",time,Long.class);
    }

    // 是否已展示过 tx 红点
    public boolean hasShowedTxRedDot(){
        // Reads false until recordTxRedDotShowed stores true.
        return getByType("txreddot",false,Boolean.class);
    }
    // 记录 tx 红点已展示
    public void recordTxRedDotShowed(){
        putByType("txreddot",true,Boolean.class);
    }


    @Override
    public String file() {
        return "temp";
    }
}
