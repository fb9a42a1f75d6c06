/*
 * Turns a feed post into a daily-share chat message. createTxAcShareDailyMsg picks either the
 * forwarded original or the post itself, takes its first media item, and records author name,
 * avatar, media type, preview image and tid in DailyInfo. The result is serialized with Gson.
 * onProcessMessage restores only dailyinfo from a received payload.
 */
package cn.symetix.gallavia.message.model;

import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.google.gson.Gson;
import com.garretra.kshare.bean.DynamicMediaBean;
import com.garretra.kshare.requestobjs.WeiBo;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.json.JSONObject;

public class TxAcShareDailyMsg extends TUIMessageBean {

    private String rid;

    private final String businessID = "ac_share_daily";


    /**
     * The lowercase name dailyinfo is the JSON key written by Gson and read back in
     * onProcessMessage, so the two must stay in step.
     */
    private DailyInfo dailyinfo;

    /**
     * Field names double as JSON keys. uid and text are never set by the creator, so they only
     * appear if a received payload carries them.
     */
    public static class DailyInfo {
        private String type;
        public String tid;
        private String uid;
        private String nickname;
        private String photo;
        private String text;
        private String image;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }

    public DailyInfo getDailyInfo() {
        return dailyinfo;
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        String data = new String(v2TIMMessage.getCustomElem().getData());
        try {
            JSONObject json = new JSONObject(data);
            // An absent dailyinfo key gives Gson an empty string, which leaves dailyinfo null for
            // getDailyInfo callers.
            dailyinfo = new Gson().fromJson(json.optString("dailyinfo"), DailyInfo.class);
        } catch (Exception e) {

        }
    }

    public static String createTxAcShareDailyMsg(WeiBo weibo) {

        TxAcShareDailyMsg msg = new TxAcShareDailyMsg();
        msg.dailyinfo = new DailyInfo();
        // Both the FORWARD and BOTH post types count as forwards, so the shared content describes
        // the post being replied to rather than the sharer's own post.
        boolean isForward = weibo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD || weibo.getWeiBoType() == WeiBo.TypeWeibo.BOTH;

        // A forward with no replyTo falls through to the else branch and shares the forwarding
        // post itself.
        if (isForward && weibo.replyTo != null) {//转发，且被转发的内容不为空
            // With no media there is nothing to preview, so an empty string is returned instead of
            // JSON. Callers get "" for a forward whose original has no media, and likewise for a
            // plain post with no media.
            if (weibo.replyTo.mediaContent == null || weibo.replyTo.mediaContent.size() <= 0) {
                return "";
            }
            // Only the first media item is used; for example, a post with three images shares the
            // URL of the first.
            DynamicMediaBean mediaBean = weibo.replyTo.mediaContent.get(0);

            msg.dailyinfo.setNickname(weibo.replyTo.getFullName());
            msg.dailyinfo.setPhoto(weibo.replyTo.getFace());


            // Videos use their cover frame and images use their own URL. Any other type leaves
            // image null, so Gson omits it.
            if ("video".equals(mediaBean.getType())) {
                msg.dailyinfo.setImage(mediaBean.getCover());
            } else if ("image".equals(mediaBean.getType())) {
                msg.dailyinfo.setImage(mediaBean.getUrl());
            }

            // The raw media type string is stored so the receiver can tell a video share from an
            // image share.
            msg.dailyinfo.setType(mediaBean.getType());
            msg.dailyinfo.setTid(weibo.replyTo.tid);
        } else {
            if (weibo.mediaContent == null || weibo.mediaContent.size() <= 0) {
                return "";
            }
            DynamicMediaBean mediaBean = weibo.mediaContent.get(0);

            msg.dailyinfo.setNickname(weibo.getFullName());
            msg.dailyinfo.setPhoto(weibo.getFace());


            if ("video".equals(mediaBean.getType())) {
                msg.dailyinfo.setImage(mediaBean.getCover());
            } else if ("image".equals(mediaBean.getType())) {
                msg.dailyinfo.setImage(mediaBean.getUrl());
            }

            msg.dailyinfo.setType(mediaBean.getType());
            msg.dailyinfo.setTid(weibo.tid);
        }

        if (LiveRoomShareObject.getInstance().isInRoom() && LiveRoomShareObject.getInstance().getRoom() != null) {
            msg.rid = LiveRoomShareObject.getInstance().getRoom().rid;
        }
        return new Gson().toJson(msg);
    }

    @Override
    public String onGetDisplayString() {
        // The display text is fixed regardless of the parsed content.
        return "日常分享";
    }
}
