/*
 * Renders a message whose JSON parses into a GuangchangMessage, showing an optional image plus
 * body text that ends in a coloured action phrase. Binding parses the JSON through parseOut and
 * fills the views. A click parses the same JSON again and passes its item to gotoGuangchang.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.GuangchangMessage;
import cn.symetix.gallavia.message.model.Message;

import com.garretra.kshare.GlideApp;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

public class GuangchuangMessageHandler extends BaseMessageHandler {
    ImageView iv_pic;
    TextView tvIncludeContent;


    public GuangchuangMessageHandler(FragmentActivity mContext, ViewGroup parent, View itemView, ChatInfo info) {
        super(mContext, parent, itemView, info);
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_message_guangchang;
    }

    @Override
    public void handAcOldMessageLocalOrRevdByTx(Message message, Message lastMessage, int position) {
        super.handAcOldMessageLocalOrRevdByTx(message, lastMessage, position);
        realHandleMessage(message.getJsonText());
    }


    private void realHandleMessage(String jsonText) {
        GuangchangMessage rly = new GuangchangMessage().parseOut(jsonText);
        // When parseOut returns null, the views keep whatever the previously bound message left in
        // them.
        if (rly != null) {
            if (TextUtils.isEmpty(rly.mItem.image)) {
                iv_pic.setVisibility(View.GONE);
            } else {
                iv_pic.setVisibility(View.VISIBLE);
                String url = rly.mItem.image;
                GlideApp.with(mContext).load(url).into(iv_pic);
            }
            // Null content is replaced with an empty string, so the span start below becomes 0
            // instead of failing on length().
            if (TextUtils.isEmpty(rly.content)) {
                rly.content = "";
            }
            String buttonText = rly.actionText;

            tvIncludeContent.setTextSize(16);
            tvIncludeContent.setMaxLines(99);
            // The action part is a space plus actionText, or a fixed default phrase when
            // actionText is empty. For example, content "Hi" and actionText "Go" give "Hi Go", and
            // characters 2 to 5 are styled.
            String actionText = rly.content + (TextUtils.isEmpty(buttonText) ? " 查看详情>>" : " " + buttonText);
            SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder(actionText);
            ForegroundColorSpan colorSpan;
            colorSpan = new ForegroundColorSpan(Color.parseColor("#D2691E"));
            // The colour span and the link span cover the same range, from the end of content to
            // the end of the string.
            spanStrBuilder.setSpan(colorSpan, rly.content.length(), actionText.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // The URLSpan has an empty URL and serves only as link styling. updateDrawState
            // removes the underline that the link styling would otherwise draw.
            URLSpan urlSpan = new URLSpan("") {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };
            spanStrBuilder.setSpan(urlSpan, rly.content.length(), actionText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvIncludeContent.setText(spanStrBuilder);
        }
    }

    /**
     * Does not call super, and parses the stored JSON again instead of reusing the result from
     * binding.
     */
    @Override
    protected void onMessageClick(Message message) {
        GuangchangMessage rly = new GuangchangMessage().parseOut(
                message.getJsonText());
        gotoGuangchang(rly.getChuangChangItem());
    }
}
