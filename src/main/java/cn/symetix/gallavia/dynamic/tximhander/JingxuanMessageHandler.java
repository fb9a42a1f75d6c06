/*
 * Renders a message parsed as a billboard message: a cover picture, then the content followed by a
 * coloured " 查看详情>>" suffix styled as a link. A click parses the JSON again, copies tid and zone
 * onto the carried item and opens it. When parsing yields null, nothing is rendered or opened.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.BillboardMessage;
import cn.symetix.gallavia.dynamic.JingxuanMessage;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.garretra.kshare.requestobjs.GuangChang;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

public class JingxuanMessageHandler extends BaseMessageHandler {

    ImageView ivIncludeSongPic;
    TextView tvIncludeContent;

    public JingxuanMessageHandler(FragmentActivity activity, ViewGroup parent, View scrollToView, ChatInfo mChatInfo) {
        super(activity, parent, scrollToView, mChatInfo);
    }

    @Override
    public void handAcOldMessageLocalOrRevdByTx(Message localMessage, Message revdMessage, int pos) {
        super.handAcOldMessageLocalOrRevdByTx(localMessage, revdMessage, pos);
        realHandleMessage(localMessage.getJsonText());
    }

    private void realHandleMessage(String jsonText) {
        final BillboardMessage usm = new JingxuanMessage().parseOut(jsonText);
        if (null != usm) {
            ivIncludeSongPic.setImageResource(R.drawable.song_default);
            ImageLoaderUtil.getInstance().displayImage(usm.cover, ivIncludeSongPic);
            // setTextSize(float) uses sp units, and the 99-line cap lets long content wrap across
            // many lines.
            tvIncludeContent.setTextSize(16);
            tvIncludeContent.setMaxLines(99);
            String original = usm.content + " 查看详情>>";
            SpannableStringBuilder builder = new SpannableStringBuilder(original);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#D2691E"));
            // The range starts where the content ends, so only the suffix is coloured. For content
            // "abc" (length 3), original has length 10, giving the range 3 to 10, which includes
            // the suffix's leading space.
            builder.setSpan(
                    foregroundColorSpan,
                    usm.content.length(),
                    original.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );

            // An anonymous URLSpan with an empty URL styles the suffix as a link. Overriding
            // updateDrawState after super turns off the underline the span would otherwise draw.
            builder.setSpan(new URLSpan("") {
                @Override public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, usm.content.length(), original.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvIncludeContent.setText(builder);
        }
    }

    @Override
    protected void onMessageClick(Message mlMessage) {
        BillboardMessage usm = new JingxuanMessage().parseOut(mlMessage.getJsonText());
        if (null != usm) {
            GuangChang.Item item = usm.getChuangChangItem();
            // tid and zone from the parsed message overwrite the item's own values before it is
            // opened.
            item.tid = usm.tid;
            item.zone = usm.zone;
            gotoGuangchang(item);
        }
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_message_billboard;
    }
}
