/*
 * Carries a shared family, identified by fid and shown with a name and image, as a custom IM
 * message. createTxAcShareDailyMsg builds and serializes it with Gson, adding rid when inside a
 * room. onProcessMessage restores familyinfo from a received payload.
 */
package cn.symetix.gallavia.message.model;

import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.json.JSONObject;

public class TxAcShareFamilyMsg  extends TUIMessageBean {

    private String rid;

    private final String businessID = "ac_share_family";

    /**
     * Its field name is the JSON key "familyinfo" used by both serialization and onProcessMessage.
     */
    private FamilyInfo familyinfo;

    public static class FamilyInfo {
        private String fid;
        private String fname;
        private String image;

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getFname() {
            return fname;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        String data = new String(v2TIMMessage.getCustomElem().getData());
        try {
            JSONObject json = new JSONObject(data);
            // On a missing key or a parse error, familyinfo keeps its previous value, which is
            // null on a fresh instance.
            familyinfo = new Gson().fromJson(json.optString("familyinfo"), FamilyInfo.class);
        } catch (Exception e) {

        }
    }

    public FamilyInfo getFamilyinfo() {
        return familyinfo;
    }

    public void setFamilyinfo(FamilyInfo familyinfo) {
        this.familyinfo = familyinfo;
    }

    /**
     * Despite the name, this builds the family-share payload from the three given values; null
     * arguments are simply left out of the JSON.
     */
    public static String createTxAcShareDailyMsg(String fid,String fname,String image) {


        TxAcShareFamilyMsg msg = new TxAcShareFamilyMsg();
        msg.familyinfo = new FamilyInfo();
        msg.familyinfo.fid = fid;
        msg.familyinfo.fname = fname;
        msg.familyinfo.image = image;

        if (LiveRoomShareObject.getInstance().isInRoom() && LiveRoomShareObject.getInstance().getRoom() != null) {
            msg.rid = LiveRoomShareObject.getInstance().getRoom().rid;
        }
        return new Gson().toJson(msg);
    }

    @Override
    public String onGetDisplayString() {
        return "家族分享";
    }

    /**
     * businessID is also written into the serialized JSON, since Gson includes private final
     * instance fields.
     */
    public String getBusinessID() {
        return businessID;
    }
}
