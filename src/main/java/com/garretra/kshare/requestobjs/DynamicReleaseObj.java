/*
 * Publishes a post described by a DynamicInfoBean and writes the server reply back into that bean.
 * parseIn adds the token, content and room id, plus the hepai flag and fcid when the local song is
 * a hepai song. parseOut stores the returned tid. For a hepai song whose upload status is 4, it
 * also parses the result as a WeiBo, copies its ids, song URL and cover into the local song, and
 * marks the song uploaded. It then sets the upload progress to complete and pushes the song
 * through Channel.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.gallavia.bean.DynamicInfoBean;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicReleaseObj extends RequestObj implements RequestObjParse {


    private DynamicInfoBean infoBean;

    public DynamicReleaseObj(DynamicInfoBean infoBean){
        this.infoBean = infoBean;
    }

    public void releaseDynamic(){

        doAPI(APIKey.APIKEY_WEIBO_NEWNEWS);

    }

    @Override public void parseIn(APIKey apiKey, List<KURL> klist, Object customParam) {

        KURL kurl = klist.get(0);

        kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
        kurl.getParameter.put("content",infoBean.getContent());
        int resid = infoBean.getRid();
        // Non-positive room ids are sent as an empty "resid"; for example 0 gives "" and 25 gives
        // "25".
        String newResid = resid > 0 ? String.valueOf(resid) : "";
        kurl.getParameter.put("resid",newResid);

        // Both keys are added only for a hepai song; other posts carry neither.
        if (infoBean.local_song != null && infoBean.local_song.isHePai()) {
            kurl.getParameter.put("hepai","1");
            kurl.getParameter.put("fcid",infoBean.local_song.hepai_id);
        }

    }

    @Override public void parseOut(APIKey apiKey, Object object) {

        try {
            JSONObject json;
            if (object instanceof String) {
                json = new JSONObject((String) object);
            } else {
                json = (JSONObject) object;
            }

            if (this.parseError(json)) {
                return;
            }

            JSONObject result = json.optJSONObject("result");
            if (result != null){

                infoBean.setTid(result.optString("tid"));
                if(infoBean.local_song != null &&
                        infoBean.local_song.isHePai() &&
                        4 == infoBean.getUpLoadStatus()) {
                    // 和拍歌曲
                    WeiBo weiBo = new WeiBo();
                    // Runs the weibo parser on the result object, so the song URL, cover and ids
                    // come from the same fields as a refreshed weibo.
                    Session.defaultAPI.weiBoParseOut(APIKey.APIKey_Weibo_Refresh, weiBo, result);

                    infoBean.local_song.tid = weiBo.tid;
                    infoBean.local_song.fcid = weiBo.fcid;
                    infoBean.local_song.baseURL = weiBo.getSongURL();
                    infoBean.local_song.face_small = weiBo.getCoverImageUrl();
                    // The uploaded cover image is set to the same URL as face_small.
                    infoBean.local_song.uploadCoverImg = infoBean.local_song.face_small;
                    infoBean.local_song.mSongStatus = Song.SongStatus.Uploaded;
                    try {
                        weiBo.media_content.get(0);
                    } catch (Exception e) {

                    }

                    // Progress 1.0 marks the upload finished before the song is pushed.
                    Session.getSharedSession().setUploadProgress(infoBean.local_song.uid, 1.0f, true);
                    Channel.pushUploadSong(infoBean.local_song);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
