/*
 * Persists gift state in the "gift" preferences file: selected gift ids, each game's box entry
 * gift with per-user send counters, JSON copies of per-game box and guess settings, and a bag
 * new-gift flag. The box counter depends on call order. saveBoxEntryGift must first record a
 * game's entry gift. addBoxRate then adds to a counter keyed by game and current uid, but only
 * when the sent gift matches that entry gift. getBoxRate and deleteBoxRate read or drop that
 * counter.
 */
package cn.symetix.gallavia.utils.sp;

import android.text.TextUtils;

import cn.symetix.gallavia.room.card.util.JsonUtil;
import cn.symetix.gallavia.room.game.guess.GuessData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.BoxSet;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.utils.ULog;

import java.lang.reflect.Type;
import java.util.List;

public class GiftSp extends ISp.BaseSp<Object> {
    public void save(String key,String val){
        putByType(key,val,String.class);
    }

    public String get(String key){
        return getByType(key,"",String.class);
    }

    public void saveSelectGiftId(String val){
        putByType("SelectGiftId",val,String.class);
    }

    /**
     * Returns null, not an empty string, when no gift has been selected.
     */
    public String getSelectGiftId(){
        return getByType("SelectGiftId",null,String.class);
    }

    public void saveSelectBagGiftId(String val){
        putByType("SelectBagGiftId",val,String.class);
    }

    public String getSelectBagGiftId(){
        return getByType("SelectBagGiftId",null,String.class);
    }

    /**
     * An empty gift id stores nothing. Otherwise the stored value is "giftId_value", so gift "12"
     * with value "5" gives "12_5" under "BoxGameInfo_<gameId>".
     */
    public void saveBoxEntryGift(String gameId,String giftId,String value){
        if(TextUtils.isEmpty(giftId))
            return;
        ULog.out("saveBoxEntryGift.gameId="+gameId+",entryGiftId="+giftId);
        putByType("BoxGameInfo_"+gameId,giftId+"_"+value,String.class);
    }

    private String getBoxEntryGift(String gameId){
        return getByType("BoxGameInfo_"+gameId,null,String.class);
    }

    public void saveHasSelectCurrency(String val){
        putByType("currency",val,String.class);
    }
    public String getHasSelectCurrency(){
        return getByType("currency","",String.class);
    }

    /**
     * 增加赠送吉祥物的数量
     */
    public void addBoxRate(String gameId,String giftId,String extras,int num,boolean hasAll){
        ULog.out("addBoxRate.gameId="+gameId+",sendGiftId="+giftId);
        if(TextUtils.isEmpty(gameId))
            return;
        String info = getBoxEntryGift(gameId);
        if(TextUtils.isEmpty(info))
            return;
        // The stored value is split on "_" and its first part is the entry gift. A value saved
        // with an empty tail, such as "12_", splits into one element because split drops trailing
        // empty strings, so nothing is counted.
        String[] ss = info.split("_");
        if(ss==null||ss.length< 2)
            return;
        String entryId = ss[0];
        if(TextUtils.isEmpty(entryId))
            return;
        // A negative count becomes 1, while 0 adds 0. For example, entry "12", sent gift "12", num
        // 3 and a stored rate of 4 store 7.
        if(num<0)
            num = 1;
        if(entryId.equals(giftId))
            putByType("BoxGameRate_"+gameId+"_"+Session.getCurrentAccount().uid,getBoxRate(gameId)+num,Integer.class);
    }

    /**
     * 获取用户赠送的吉祥物数量
     */
    public int getBoxRate(String gameId){
        if(TextUtils.isEmpty(gameId))
            return 0;
        return getByType("BoxGameRate_"+gameId+"_"+Session.getCurrentAccount().uid,0,Integer.class);
    }

    /**
     * 删除  Key: BoxGameRate_gameId_uid
     */
    public void deleteBoxRate(String gameId){
        if(TextUtils.isEmpty(gameId))
            return;
        // Removes only the current uid's counter for this game; the entry gift record stays.
        mSp.edit().remove("BoxGameRate_"+gameId+"_"+Session.getCurrentAccount().uid).apply();
    }

    public BoxSet getBoxSet(String gameId){
        String value = getByType("BoxSet_"+gameId,null,String.class);
        // A missing value yields a new BoxSet, so callers always get an object. getGuessData does
        // the same, but getGuessDuration returns null instead.
        if(TextUtils.isEmpty(value))
            return new BoxSet();
        return JsonUtil.toObj(value,BoxSet.class);
    }

    public void saveBoxSet(String gameId,BoxSet set){
        if(set==null)
            return;
        String sets = JsonUtil.toJson(set);
        putByType("BoxSet_"+gameId,sets,String.class);
    }

    public GuessData getGuessData(String gameId){
        String value = getByType("GuessData_"+gameId,null,String.class);
        if(TextUtils.isEmpty(value))
            return new GuessData();
        return JsonUtil.toObj(value,GuessData.class);
    }

    public void saveGuessData(String gameId,GuessData data){
        if(data==null)
            return;
        String sets = JsonUtil.toJson(data);
        putByType("GuessData_"+gameId,sets,String.class);
    }

    public void saveGuessDuration(String gameId,List<LiveGame.DataGuess.DurationOption> data){
        if(data==null)
            return;
        String sets = JsonUtil.toJson(data);
        putByType("GuessDuration_"+gameId,sets,String.class);
    }

    public List<LiveGame.DataGuess.DurationOption> getGuessDuration(String gameId){
        String value = getByType("GuessDuration_"+gameId,null,String.class);
        if(TextUtils.isEmpty(value))
            return null;
        Type listType = new TypeToken<List<LiveGame.DataGuess.DurationOption>>() {
        }.getType();

        // Only fields marked with Gson's @Expose annotation are filled from the stored JSON.
        Gson gson =  new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        List<LiveGame.DataGuess.DurationOption> list = gson.fromJson(value, listType);
        return list;
    }

    /**
     * 背包中的红点设置
     */
    public void setBagGiftNotify(List<Gift> gifts){
        if(gifts==null||gifts.size()==0)
            return;
        // This is the highest bag item id seen so far; the flag is raised only when a list
        // contains a larger one.
        int bpid = (int) getByType("BagGiftMaxBpid",0,int.class);
        ULog.out("setBagGiftNotify.old Bpid="+bpid);
        int maxId = 0;
        for(Gift gift:gifts){
            if(gift!=null&&gift.bagItems!=null&&gift.bagItems.size()>0){
                for(Gift.BagItem item:gift.bagItems){
                    int tmpId;
                    try {
                        // An id that is not an integer counts as 0 and never raises the maximum.
                        tmpId = Integer.parseInt(item.id);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        tmpId = 0;
                    }
                    if(tmpId>maxId)
                        maxId = tmpId;
                }
            }
        }
        // Example: with 40 stored, item ids "35", "52" and "x" set the flag and store 52. Passing
        // the same list again changes nothing.
        if(maxId>0&&maxId>bpid){
            putByType("NewBagGift",true,boolean.class);
            putByType("BagGiftMaxBpid",maxId,int.class);
            ULog.out("setBagGiftNotify.new bpid="+maxId);
        }
    }

    public boolean hasNewBagGiftNotify() {
        boolean newGift = getByType("NewBagGift", false, boolean.class);
        ULog.out("!!hasNewBagGiftNotify.newBagGift="+newGift);
        return newGift;
    }

    /**
     * Clears only the flag and keeps the stored maximum id, so items already seen do not raise it
     * again.
     */
    public void resetBagGiftNotify() {
        putByType("NewBagGift",false,boolean.class);
    }

    @Override
    public String file() {
        return "gift";
    }

}
