/*
 * Holds a room's stream addresses: one list of stream URL sets and a separate list for the host,
 * guest or owner mic. parseRtmp fills both from RTMP-style JSON, and parseTRTCAud fills them from
 * a TRTC payload, keeping only entries that have a sid and url. The two update methods copy TRTC
 * data onto the existing lists in place.
 */
package cn.symetix.gallavia.room.message;

import android.text.TextUtils;

import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rtmp implements Serializable {
    private static final long serialVersionUID = 5864034354439894629L;

    /**
     * parseRtmp sets these four from urlaud, urlpub, params and checksum, using empty strings when
     * absent; they stay null until then.
     */
    public String urlaud = null;
    public String urlpub = null;
    public String params = null;
    public String checksum = null;

    /**
     * Starts empty and is only cleared when a parse finds a non-empty urls array, so a payload
     * without urls keeps the previous entries.
     */
    public List<RtmpUrls> urlsList = new ArrayList<RtmpUrls>();
    /**
     * Null until a parse finds a non-empty mic object or updateHostRtmpListToTRTC runs, so readers
     * must handle null.
     */
    public List<RtmpUrls> hostMicUrlsList = null;
    public void parseRtmp(JSONObject json) {
        if (null == json)
            return;
        try {
            urlaud = json.optString("urlaud", "");
            urlpub = json.optString("urlpub", "");
            params = json.optString("params", "");
            checksum = json.optString("checksum", "");
            JSONObject streams = json.optJSONObject("streams");
            JSONArray urls = json.optJSONArray("urls");
            if (null != urls && urls.length() > 0) {
                urlsList.clear();
                // Index i also counts skipped null entries, so a stream's mix flag follows its
                // position in the JSON array, not in urlsList.
                for (int i = 0; i < urls.length(); i++) {
                    // Both Java null and JSONObject.NULL are skipped; an entry that is neither and
                    // not an object makes getJSONObject throw, leaving the lists partly filled.
                    if(urls.get(i) == null || urls.get(i) == JSONObject.NULL){
                        continue;
                    }
                    RtmpUrls rUrls = new RtmpUrls();
                    rUrls.parseUrls(urls.getJSONObject(i));
                    rUrls.isMixStream = getIsMixStream(streams, i);
                    urlsList.add(rUrls);
                }
                ULog.d("SocketRouter", "RtmpUrls=" + urlsList.size());
                if (urlsList.size() > 0) {
                    ULog.d("SocketRouter", "RtmpUrls urlAudio=" + urlsList.get(0).urlAudio);
                    ULog.d("SocketRouter", "RtmpUrls urlVideo=" + urlsList.get(0).urlVideo);
                }
            }
            // 解析hostmic
            JSONObject hostmic = json.optJSONObject("hostmic");
            // The first of hostmic, guestmic and ownermic that is present is used; a present but
            // empty hostmic still stops the fallback and then fails the length check, so nothing
            // is parsed.
            if (null == hostmic) {
            	hostmic = json.optJSONObject("guestmic");
            }
            if (null == hostmic) {
            	hostmic = json.optJSONObject("ownermic");
            }
            // Only a non-empty mic object resets hostMicUrlsList; if none is found the previous
            // mic list is kept.
            if (null != hostmic && hostmic.length() > 0) {
            	if (null == hostMicUrlsList) {
            		hostMicUrlsList = new ArrayList<RtmpUrls>();
            	}
                hostMicUrlsList.clear();
                JSONArray hmUrls = hostmic.optJSONArray("urls");
                if (null != hmUrls) {
                    for (int i = 0; i < hmUrls.length(); i++) {
                        if(hmUrls.get(i) == null || hmUrls.get(i) == JSONObject.NULL){
                            continue;
                        }
                        RtmpUrls rUrls = new RtmpUrls();
                        rUrls.parseUrls(hmUrls.getJSONObject(i));
                        rUrls.isMixStream = getIsMixStream(streams, i);
                        hostMicUrlsList.add(rUrls);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析TRTC推流地址
     * @param json
     */
    public void parseTRTCAud(JSONObject json){
        if (null == json)
            return;
        try {
            JSONArray urls = json.optJSONArray("urls");
            if (null != urls && urls.length() > 0) {
                // Entries without a sid or url are dropped, so urlsList can end up cleared but
                // empty; the entries kept are always flagged as mixed and TRTC.
                urlsList.clear();
                for (int i = 0; i < urls.length(); i++) {
                    if(urls.get(i) == null || urls.get(i) == JSONObject.NULL){
                        continue;
                    }
                    RtmpUrls rUrls = new RtmpUrls();
                    rUrls.parseUrls(urls.getJSONObject(i));
                    //webrtc如果没有返回sid，或者url是空的，就舍弃
                    if (TextUtils.isEmpty(rUrls.sid) || TextUtils.isEmpty(rUrls.webRtcUrl)){
                        continue;
                    }
                    rUrls.isMixStream = true;
                    rUrls.isTRTC = true;//标记为TRTC 用于更新RTMP，如果接到TRTC的信息，就都使用TRTC，反之一样
                    urlsList.add(rUrls);
                }
                ULog.d("SocketRouter", "RtmpUrls=" + urlsList.size());
                if (urlsList.size()>0){
                    ULog.d("SocketRouter", "RtmpUrls urlAudio=" + urlsList.get(0).urlAudio);
                    ULog.d("SocketRouter", "RtmpUrls urlVideo=" + urlsList.get(0).urlVideo);
                }
            }
            // 解析hostmic
            JSONObject hostmic = json.optJSONObject("hostmic");
            if (null == hostmic) {
                hostmic = json.optJSONObject("guestmic");
            }
            if (null == hostmic) {
                hostmic = json.optJSONObject("ownermic");
            }
            if (null != hostmic && hostmic.length() > 0) {
                //如果hostMicUrlsList为null就创建一个，如果不是null就清一下数据
                if (null == hostMicUrlsList) {
                    hostMicUrlsList = new ArrayList<RtmpUrls>();
                }
                hostMicUrlsList.clear();

                RtmpUrls rUrls = new RtmpUrls();
                //判断有没有urls，确认是取第一层还是第二层
                if (hostmic.has("urls")){
                    JSONArray hmUrls = hostmic.optJSONArray("urls");
                    if (null != hmUrls && hmUrls.length() > 0) {
                        rUrls.parseUrls(hmUrls.getJSONObject(0));
                    }
                }else {
                    rUrls.parseUrls(hostmic);
                }
                //webrtc如果没有返回sid，或者url是空的，就舍弃
                if (TextUtils.isEmpty(rUrls.sid) || TextUtils.isEmpty(rUrls.webRtcUrl)){

                }else {
                    rUrls.isMixStream = true;
                    rUrls.isTRTC = true;//标记为TRTC 用于更新RTMP，如果接到TRTC的信息，就都使用TRTC，反之一样
                    hostMicUrlsList.add(rUrls);
                }
                ULog.d("SocketRouter", "02 HostMic RtmpUrls=" + hostMicUrlsList.size());
                if (hostMicUrlsList.size()>0){
                    ULog.d("SocketRouter", "02 HostMic RtmpUrls urlAudio=" + hostMicUrlsList.get(0).urlAudio);
                    ULog.d("SocketRouter", "02 HostMic RtmpUrls urlVideo=" + hostMicUrlsList.get(0).urlVideo);
                    ULog.d("SocketRouter", "02 HostMic RtmpUrls webRtcUrl=" + hostMicUrlsList.get(0).webRtcUrl);
                }
            }
        }catch (Exception e){
            ULog.d("SocketRouter","Exceptino",e);
        }
    }

    /**
     * 这里是TRTC的逻辑，将某些字段存在了用于推流的urlAudio和urlVideo中
     * @param rtmpUrlsList
     */
    public void updateRtmpListToTRTC(List<RtmpUrls> rtmpUrlsList){
        if (rtmpUrlsList==null || rtmpUrlsList.size()==0){
            return;
        }
        // Pads urlsList with blank entries so every input index has a target: 1 existing and 3
        // given gives a diff of 2 and three entries, while a longer urlsList keeps its extra tail
        // untouched.
        int diff = rtmpUrlsList.size() - urlsList.size();
        for(int i=0;i<diff;i++){
            urlsList.add(new RtmpUrls());
        }
        for(int i=0;i<rtmpUrlsList.size();i++){
            RtmpUrls temp = rtmpUrlsList.get(i);
            RtmpUrls rtmpUrls = urlsList.get(i);
            // Existing objects are changed in place, and a null input entry leaves its target as
            // it was. Both urlAudio and urlVideo become the WebRTC URL, and uid and host are not
            // copied.
            if (null!=temp){
                rtmpUrls.isTRTC = true;
                rtmpUrls.urlAudio = temp.webRtcUrl;
                rtmpUrls.urlVideo = temp.webRtcUrl;
                rtmpUrls.media = temp.media;
                rtmpUrls.webRtcUrl = temp.webRtcUrl;
                rtmpUrls.isMixStream = true;
                rtmpUrls.sid = temp.sid;
                rtmpUrls.txUid = temp.txUid;
            }
            urlsList.set(i,rtmpUrls);
        }

    }

    /**
     * 同上
     * @param rtmpUrlsList
     */
    public void updateHostRtmpListToTRTC(List<RtmpUrls> rtmpUrlsList){
        if (rtmpUrlsList==null || rtmpUrlsList.size()==0){
            return;
        }
        // Same padding and in-place copy as updateRtmpListToTRTC, applied to the mic list, which
        // is created here if it was null.
        if (hostMicUrlsList==null){
            hostMicUrlsList = new ArrayList<>();
        }
        int diff = rtmpUrlsList.size() - hostMicUrlsList.size();
        for(int i=0;i<diff;i++){
            hostMicUrlsList.add(new RtmpUrls());
        }
        for(int i=0;i<rtmpUrlsList.size();i++){
            RtmpUrls temp = rtmpUrlsList.get(i);
            RtmpUrls rtmpUrls = hostMicUrlsList.get(i);
            if (null!=temp){
                rtmpUrls.isTRTC = true;
                rtmpUrls.urlAudio = temp.webRtcUrl;
                rtmpUrls.urlVideo = temp.webRtcUrl;
                rtmpUrls.media = temp.media;
                rtmpUrls.webRtcUrl = temp.webRtcUrl;
                rtmpUrls.isMixStream = true;
                rtmpUrls.sid = temp.sid;
                rtmpUrls.txUid = temp.txUid;
            }
            hostMicUrlsList.set(i,rtmpUrls);
        }

    }

    /**
     * Only the first two streams get a mix flag: index 0 reads m1 and index 1 reads m2, each true
     * only when its value is exactly "mix"; other indexes and a null streams give false.
     */
    private boolean getIsMixStream(JSONObject streams, int index) {
        if (null == streams) {
            return false;
        }
        if (index == 0) {
            return "mix".equals(streams.optString("m1"));
        } else if (index == 1) {
            return "mix".equals(streams.optString("m2"));
        }
        return false;
    }

    public static class RtmpUrls implements Cloneable, Serializable {
        public String urlAudio = null;
        public String urlVideo = null;
        public String media = null;
        public String uid = null;
        public String host = null;
        public boolean isMixStream = false;//混流标志
        /**
         * TRTC标志
         */
        public boolean isTRTC = false;
        public String webRtcUrl = null;//WEB RTC 主播推流地址
        public String sid = null;//webRtc参数
        public String txUid = null;//webRtc参数

        /**
         * Treats media "a" or "audio" in any case as audio; parseUrls rewrites only "V" or "v" to
         * "video", so "a" can still reach here.
         */
        public boolean isAudio() {
            return "a".equalsIgnoreCase(media) || "audio".equalsIgnoreCase(media);
        }

        /**
         * json must be non-null. Missing a and v keys give empty strings, media defaults to audio
         * and txuid defaults to sid. Empty audio or video URLs then take the url value, so an
         * entry with only url and sid uses that URL for all three.
         */
        public void parseUrls(JSONObject json) {
            urlAudio = json.optString("a", "");
            urlVideo = json.optString("v", "");
            media = json.optString("media", "audio");
            if (media.equalsIgnoreCase("V")){
                media = "video";
            }
            uid = json.optString("uid", "");
            host = json.optString("host");
            webRtcUrl = json.optString("url");//新增webRtcUrl字段
            sid = json.optString("sid");
            // 没有txuid时使用sid
            txUid = json.optString("txuid", sid);

            if (TextUtils.isEmpty(urlAudio)){
                urlAudio = webRtcUrl;
            }
            if (TextUtils.isEmpty(urlVideo)){
                urlVideo =  webRtcUrl;
            }
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public String toString() {
            return "trtr: "+isTRTC+"; media: " + media + "; uid: " + uid + "; a: " + urlAudio + "; v: " + urlVideo + "; host: " + host + "; isMixStream: " + isMixStream;
        }

        /**
         * rtmpUrls must be non-null. Compares the audio, video and WebRTC URLs, uid and txUid with
         * null-safe TextUtils.equals; media, host, sid and the flags are ignored, so two entries
         * that differ only in media count as equal.
         */
        public boolean equalRtmpUrls(RtmpUrls rtmpUrls){
            if (TextUtils.equals(urlAudio,rtmpUrls.urlAudio)&&TextUtils.equals(urlVideo,rtmpUrls.urlVideo)&&
                    TextUtils.equals(webRtcUrl,rtmpUrls.webRtcUrl)&&TextUtils.equals(uid,rtmpUrls.uid)&&
                    TextUtils.equals(txUid,rtmpUrls.txUid)){
                return true;
            }
            return false;
        }
    }


}
