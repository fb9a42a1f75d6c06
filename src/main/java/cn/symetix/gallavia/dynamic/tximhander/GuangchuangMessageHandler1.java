/*
 * Renders a card message whose GuangchangMessage carries a layout_data JSON string with image,
 * content, subcontent and center_icon fields. Binding first records the canforward flag, which
 * decides whether sharing is offered. It then fills the picture, title, subtitle and center icon,
 * hiding each piece that is empty. The bubble background is transparent on both sides, reporting
 * is never offered, and a click parses the message again and passes its item to gotoGuangchang.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.GuangchangMessage;
import cn.symetix.gallavia.message.model.Message;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.utils.ULog;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

import org.json.JSONObject;

public class GuangchuangMessageHandler1 extends BaseMessageHandler {
    private final static String TAG = "GuangchuangMessageHandler1";
    ImageView iv_pic;
    TextView title_tv;
    TextView sub_title_tv;
    View itemLayout;
    ImageView playStatus;
    /**
     * Copied from the last bound message. Only "1" enables sharing, and the default "0" holds
     * until a message is bound.
     */
    private String canForWard = "0";

    public GuangchuangMessageHandler1(FragmentActivity mContext, ViewGroup parent, View itemView, ChatInfo info) {
        super(mContext, parent, itemView, info);
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_message_guangchang1;
    }

    @Override
    public void handAcOldMessageLocalOrRevdByTx(Message message, Message lastMessage, int position) {
        super.handAcOldMessageLocalOrRevdByTx(message, lastMessage, position);
        realHandleMessage(message.getJsonText());
    }

    /**
     * Fills the card from the message's layout_data: image, title/subtitle and center icon.
     *
     * @param jsonText
     */
    private void realHandleMessage(String jsonText) {
        ULog.d(TAG, "jsonText:" + jsonText);
        GuangchangMessage rly = new GuangchangMessage().parseOut(jsonText);
        // canForWard is taken before layout_data is checked, so the share flag follows the message
        // even when it carries no card data.
        canForWard = rly.canforward;
        String layout_data = rly.layout_data;
        // With empty layout_data nothing below runs, so all four views keep the visibility and
        // content of the message previously bound to this holder.
        if (!TextUtils.isEmpty(layout_data)) {
            try {
                JSONObject itemJson = new JSONObject(layout_data);
                // optString returns an empty string for a missing key, and the emptiness checks
                // below treat that as absent.
                String content = itemJson.optString("content");
                String sub_content = itemJson.optString("subcontent");
                String pic = itemJson.optString("image");
                String center_icon = itemJson.optString("center_icon");
                if (TextUtils.isEmpty(pic)) {
                    iv_pic.setVisibility(View.GONE);
                } else {
                    iv_pic.setVisibility(View.VISIBLE);
                    GlideApp.with(mContext).load(pic).into(iv_pic);
                }
                boolean hascontent = !TextUtils.isEmpty(content);
                boolean hasSubContent = !TextUtils.isEmpty(sub_content);
                // With both texts, the title gets 2 lines and the subtitle 1. With only one text,
                // that one gets unlimited lines and the other is hidden. With neither, both are
                // hidden.
                if (hascontent && hasSubContent) {
                    title_tv.setVisibility(View.VISIBLE);
                    sub_title_tv.setVisibility(View.VISIBLE);
                    title_tv.setMaxLines(2);
                    sub_title_tv.setMaxLines(1);
                    title_tv.setText(content);
                    sub_title_tv.setText(sub_content);
                } else if (hascontent) {
                    title_tv.setVisibility(View.VISIBLE);
                    sub_title_tv.setVisibility(View.GONE);
                    // Integer.MAX_VALUE lifts the two-line limit that an earlier two-text message
                    // may have set on this reused view.
                    title_tv.setMaxLines(Integer.MAX_VALUE);
                    title_tv.setText(content);
                } else if (hasSubContent) {
                    title_tv.setVisibility(View.GONE);
                    sub_title_tv.setVisibility(View.VISIBLE);
                    sub_title_tv.setMaxLines(Integer.MAX_VALUE);
                    sub_title_tv.setText(sub_content);
                } else {
                    title_tv.setVisibility(View.GONE);
                    sub_title_tv.setVisibility(View.GONE);
                }
                // The center icon is shown only when layout_data names one.
                if (!TextUtils.isEmpty(center_icon)) {
                    playStatus.setVisibility(View.VISIBLE);
                    GlideApp.with(mContext).load(center_icon).into(playStatus);
                } else {
                    playStatus.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                ULog.d(TAG, "layout_data parse failed: " + e);
                iv_pic.setVisibility(View.GONE);
                title_tv.setVisibility(View.GONE);
                sub_title_tv.setVisibility(View.GONE);
                playStatus.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }

    @Override
    protected int leftBackground() {
        return R.color.transparent;
    }

    @Override
    protected boolean isShowShare() {
        return "1".equals(canForWard);
    }

    @Override
    protected boolean isShowReport() {
        return false;
    }

    /**
     * Like binding, this parses the JSON again, so the click path does not depend on fields set
     * during binding.
     */
    @Override
    protected void onMessageClick(Message message) {
        GuangchangMessage rly = new GuangchangMessage().parseOut(
                message.getJsonText());
        gotoGuangchang(rly.getChuangChangItem());
    }

}
