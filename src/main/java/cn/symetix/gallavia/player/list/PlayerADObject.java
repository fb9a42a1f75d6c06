/*
 * Fetches player-list ads for an adapter and splices them into the adapter's room list. doAPI
 * skips the request when the list already holds an ADWeibo. parseIn tags the first URL with the
 * session token, ad source and item count. parseOut builds one ADWeibo per recognised entry under
 * "result", inserts them from the highest pos down and notifies the adapter for each insertion.
 * When a topic ad was built, the list without room and web ads is passed to
 * PlayListUtil.addToDefault with the entry currently playing.
 */
package cn.symetix.gallavia.player.list;

import cn.gallavia.blackbeauty.main.jingxuan2.JXItemBean;
import cn.symetix.gallavia.playlist.PlayListUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class PlayerADObject extends RequestObj implements RequestObjParse {
    String from;
    PlayerListAdapter adapter;
    public PlayerADObject(PlayerListAdapter adapter , String from){
        this.adapter = adapter;
        this.from = from;
    }
    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object data) {
        KURL url = urls.get(0);
        url.getParameter.put("sig",Session.getCurrentAccount().mToken);
        // A null source is sent as an empty ad_source value.
        url.getParameter.put("ad_source", from == null ? "" : from);
        url.getParameter.put("topic_count", String.valueOf(adapter.getItemCount()));
    }
    @Override
    public void parseOut(APIKey key, Object data) {
        try {
            List<WeiBo> datasource = adapter.getRooms();
            String result_str = data.toString();
            JSONObject result = JSON.parseObject(result_str).getJSONObject("result");
            boolean hasTopic = false;
            List<ADWeibo> ads = new LinkedList<>();
            // The keys only group entries; each ad's slot comes from its own "pos" field.
            for(String pos : result.keySet()){
                JSONArray pos_adds = result.getJSONArray(pos);
                for(int i = 0; i < pos_adds.size(); i++){
                    JSONObject room_ad = pos_adds.getJSONObject(i);
                    String type = room_ad.getString("type");
                    try{
                        // If "pos" is missing, getInteger yields null and intValue throws, so the
                        // catch below drops just this entry.
                        int auto_pos = room_ad.getInteger("pos").intValue();
                        ADWeibo adwb = null;
                        if ("room_ad".equals(type)) {
                            JSONObject room = room_ad.getJSONObject("room");
                            adwb = new ADWeibo(JXItemBean.JXType.room);
                            adwb.item.room.rid = room.getString("rid");

                        } else if ("web_ad".equals(type)) {
                            String url = room_ad.getString("url");
                            adwb = new ADWeibo(JXItemBean.JXType.web);
                            // For web ads the link is kept in req_type.
                            adwb.item.req_type = room_ad.getString("url");
                        } else if ("topic_ad".equals(type)) {
                            adwb = new ADWeibo(JXItemBean.JXType.topic);
                            // The fastjson entry is re-serialised into an org.json object to be
                            // handed to parse.
                            adwb.parse(new org.json.JSONObject(room_ad.toJSONString()));
                            hasTopic = true;
                        }else {
                            // Entries of any other type are skipped without building an ad.
                            continue;
                        }
                        adwb.pos = auto_pos;
                        ads.add(adwb);

                    }catch (Exception e){
                        continue;
                    }
                }
            }
            // With no usable ads the adapter is left untouched and no play list is updated.
            if(ads.size() == 0) {
                return;
            }
            // Sorts by pos from high to low, so each pos counts against the original rooms; ads at
            // 2 and 5 in a 10-item list end at indices 2 and 6.
            Collections.sort(ads, new Comparator<ADWeibo>() {
                @Override
                public int compare(ADWeibo adWeibo, ADWeibo t1) {
                    if(adWeibo.pos > t1.pos){
                        return -1;
                    }
                    return 1;
                }
            });

            for(int i = 0; i < ads.size(); i++){
                ADWeibo openWeibo = ads.get(i);
                int pos = openWeibo.pos;
                // Clamps pos into the list: negative becomes 0, and past the end becomes the last
                // index, so with 10 items pos 12 inserts at 9, before the last room, not after it.
                pos = pos < 0 ? 0 : pos >= datasource.size() ? Math.max(datasource.size() - 1, 0) : pos;
                datasource.add(pos,openWeibo);
                // Each insertion is reported on its own so the adapter's positions match the list
                // after every step.
                adapter.notifyItemInserted(pos);
            }
            if(hasTopic) {
                try {
                    List<WeiBo> all_topic = new LinkedList<>();
                    // If the static playing index is out of range this throws, the catch logs it,
                    // and the ads already inserted stay in place.
                    WeiBo src_opitem = PlayerListFragmentActivity.playing_list.get(PlayerListFragmentActivity.playing_idx);
                    // Keeps list order, taking every non-ad item plus topic ads only.
                    for(int i = 0; i < datasource.size(); i++){
                        WeiBo wb = datasource.get(i);
                        if(wb instanceof ADWeibo){
                            // only topic ads go into the play list
                            if(((ADWeibo) wb).item.type == JXItemBean.JXType.topic){
                                all_topic.add(wb);
                            }
                        }else{
                            all_topic.add(wb);
                        }
                    }
                    PlayListUtil.addToDefault(src_opitem,all_topic,true);
                }catch (Exception e){
                    ULog.e("EntryLog","",e);
                }
            }

        } catch (Exception e) {
            // A failure here, such as data lacking a "result" object, is only logged.
            ULog.e("EntryLog",e);
        }
    }
    public void doAPI(){
        // Without an adapter there is nothing to read from or insert into, so no request is made.
        if(adapter == null){
            return;
        }
        List<WeiBo> datasource = adapter.getRooms();
        for(WeiBo wb : datasource){
            if(wb instanceof ADWeibo){
                return;
            }
        }
        super.doAPI(APIKey.APIKEY_COMMON_PLAYERLIST_AD);
    }
}
