/*
 * Carries a shared web link, with image, title, subtitle and URL, as a custom IM message.
 * createTxAcShareWebMsg copies these from a ShareObject and serializes with Gson. Unlike the other
 * share messages here, it writes no room id. onProcessMessage restores webinfo from a received
 * payload.
 */
package cn.symetix.gallavia.message.model;

import cn.symetix.gallavia.share.ShareObject;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.json.JSONObject;

public class TxAcShareWebMsg extends TUIMessageBean {

    private final String businessID = "ac_share_web";


    private WebInfo webinfo;

    public static class WebInfo {
        private String image;
        private String title;
        private String subtitle;
        private String url;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public WebInfo getWebinfo() {
        return webinfo;
    }

    @Override
    public String onGetDisplayString() {
        // Requires onProcessMessage to have set webinfo; the title is read without a null check.
        return webinfo.title;
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        String data = new String(v2TIMMessage.getCustomElem().getData());
        try {
            JSONObject json = new JSONObject(data);
            // The JSON key is lowercase "webinfo", matching the field name Gson writes when
            // creating the message.
            webinfo = new Gson().fromJson(json.optString("webinfo"), WebInfo.class);
        } catch (Exception e) {

        }
    }


    public static String createTxAcShareWebMsg(ShareObject info) {
        TxAcShareWebMsg msg = new TxAcShareWebMsg();
        msg.webinfo = new WebInfo();
        // ShareObject's picUrl, shareTitle, shareContent and shareUrl map to image, title,
        // subtitle and url; info must be non-null.
        msg.webinfo.image = info.picUrl;
        msg.webinfo.title = info.shareTitle;
        msg.webinfo.subtitle = info.shareContent;
        msg.webinfo.url = info.shareUrl;
        return new Gson().toJson(msg);
    }
}
