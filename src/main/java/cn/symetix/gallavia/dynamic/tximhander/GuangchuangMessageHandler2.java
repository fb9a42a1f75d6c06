/*
 * Shows a message whose nested layout_data JSON holds an image URL and a "WxH" size in dp. It
 * sizes image_iv to that box and loads the image with 8dp rounded corners. Rendering runs after
 * the base class has handled the message. It also stores the message's canforward flag, which
 * isShowShare reads later, so share visibility follows the last message rendered. A click parses
 * the same JSON again and opens the item it carries, and the report option is always off.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.GuangchangMessage;
import cn.symetix.gallavia.message.model.Message;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.GlideRequest;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class GuangchuangMessageHandler2 extends BaseMessageHandler{

    private final static String TAG = GuangchuangMessageHandler1.class.getSimpleName();

    ImageView image_iv;

    /**
     * Starts as "0", so sharing stays hidden until a message sets the flag. Only the exact string
     * "1" turns it on, and a null flag turns it off.
     */
    private String canForWard = "0";
    public GuangchuangMessageHandler2(FragmentActivity activity, ViewGroup parent, View scrollToView, ChatInfo mChatInfo) {
        super(activity, parent, scrollToView, mChatInfo);
    }

    @Override
    public void handAcOldMessageLocalOrRevdByTx(Message localMessage, Message revdMessage, int pos) {
        super.handAcOldMessageLocalOrRevdByTx(localMessage, revdMessage, pos);
        // Only the local message's JSON is rendered here; revdMessage goes only to the base class.
        realHandleMessage(localMessage.getJsonText());
    }

    private void realHandleMessage(String jsonMsg) {
        ULog.d(TAG, "jsonText:" + jsonMsg);
        GuangchangMessage message = new GuangchangMessage().parseOut(jsonMsg);
        // Any failure below is logged and image_iv's image is cleared. That covers bad JSON, a
        // size without "x" and a non-numeric part.
        try {
            // This is set before layout_data is checked, so the flag updates even when there is no
            // layout data. When layout_data is empty, image_iv keeps its earlier size and image.
            canForWard = message.canforward;
            String secondLayoutData = message.layout_data;
            // 解析secondLayoutData
            if (!TextUtils.isEmpty(secondLayoutData)) {
                JSONObject jsonObject = new JSONObject(secondLayoutData);
                String size = jsonObject.optString("size"); // 比如（90x90）
                String image = jsonObject.optString("image");
                // For example "90x90" gives ["90", "90"], and only the first two parts are read. A
                // missing size key yields an empty string, which fails in Integer.valueOf and
                // lands in the catch.
                String[] s = size.split("x");
                int imageWidth = Integer.valueOf(s[0]);
                int imageHeight = Integer.valueOf(s[1]);

                // Both sides are converted from dp to pixels, so a 90x90 size becomes dp2px(90) on
                // each side.
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                        UIUtil.getInstance().dp2px(imageWidth), UIUtil.getInstance().dp2px(imageHeight));

                // 设置尺寸
                image_iv.setLayoutParams(layoutParams);

                GlideRequest<Drawable> request = GlideApp.with(mContext).load(image);
                RequestOptions options = new RequestOptions();
                request.apply(options.bitmapTransform(new RoundedCorners(UIUtil.getInstance().dp2px(8.0F)))).into(image_iv);
            }
        } catch (Exception e) {
            ULog.d(TAG, "layout_data parse failed: " + e);
            // Clearing the Glide request stops an earlier load from filling image_iv after it has
            // been blanked.
            GlideApp.with(mContext).clear(image_iv);
            image_iv.setImageDrawable(null);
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
        return R.layout.ac_message_guangchang2;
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
