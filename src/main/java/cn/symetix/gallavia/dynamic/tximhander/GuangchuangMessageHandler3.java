/*
 * Shows a message whose layout_data JSON holds a cover image URL, a badge image URL and a line of
 * text, and fills room_cover_iv, circle_iv and anchor_name_tv with them. Rendering runs after the
 * base class has handled the message, and it stores the canforward flag that isShowShare reads. A
 * click parses the JSON again and opens the item it carries. The report option is always off, and
 * both bubble sides use a transparent background.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.GuangchangMessage;
import cn.symetix.gallavia.message.model.Message;

import com.garretra.kshare.GlideApp;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class GuangchuangMessageHandler3 extends BaseMessageHandler{

    ImageView room_cover_iv;

    ImageView circle_iv;

    TextView anchor_name_tv;

    /**
     * Null until a message is bound, which isShowShare treats as not shareable.
     */
    private String canForWard;
    public GuangchuangMessageHandler3(FragmentActivity activity, ViewGroup parent, View scrollToView, ChatInfo mChatInfo) {
        super(activity, parent, scrollToView, mChatInfo);
    }

    @Override
    public void handAcOldMessageLocalOrRevdByTx(Message localMessage, Message revdMessage, int pos) {
        super.handAcOldMessageLocalOrRevdByTx(localMessage, revdMessage, pos);
        GuangchangMessage message = new GuangchangMessage().parseOut(localMessage.getJsonText());
        // On a parse failure the cover, badge and text are cleared.
        try {
            // This is set before the layout_data check, so it reflects this message even when
            // layout_data is empty. In that case the views keep their earlier content.
            canForWard = message.canforward;
            String secondLayoutData = message.layout_data;
            // 解析secondLayoutData
            if (!TextUtils.isEmpty(secondLayoutData)) {
                JSONObject jsonObject = new JSONObject(secondLayoutData);
                String topCornerData = jsonObject.optString("top_corner_image"); // 顶部角标
                String bottomCornerData = jsonObject.optString("bottom_corner_image"); // 底部角标
                String roomCover = jsonObject.optString("image");
                String content = jsonObject.optString("content");

                // optString gives an empty string for a missing key. When a load fails, Glide
                // shows default_my in its place.
                GlideApp.with(mContext).load(roomCover).error(R.drawable.default_my).into(room_cover_iv);
                // The badge is taken from bottom_corner_image.
                GlideApp.with(mContext).load(bottomCornerData).error(R.drawable.default_my).into(circle_iv);

                anchor_name_tv.setText(content);
            }
        } catch (Exception e) {
            GlideApp.with(mContext).clear(room_cover_iv);
            GlideApp.with(mContext).clear(circle_iv);
            // Text is reset to empty along with the two images, so no part of an earlier message
            // stays on screen.
            anchor_name_tv.setText("");
        }
    }
    @Override
    protected boolean isShowShare() {
        return "1".equals(canForWard);
    }

    @Override
    protected void onMessageClick(Message mlMessage) {
        GuangchangMessage message = new GuangchangMessage().parseOut(mlMessage.getJsonText());
        gotoGuangchang(message.getChuangChangItem());
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_message_guangchang3;
    }

    @Override
    protected boolean isShowReport() {
        return false;
    }

    @Override
    protected int leftBackground() {
        return R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }
}
