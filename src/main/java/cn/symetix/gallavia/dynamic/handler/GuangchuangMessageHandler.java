/*
 * Shows a message whose JSON text parses into a GuangchangMessage as an optional picture and a
 * body text ending in a coloured action label, and opens the message's item on click. handle runs
 * the base binding first. onMessageClick parses the JSON again on its own, so no parsed state is
 * kept between the two calls. A null parse result leaves both the row and the click untouched.
 */
package cn.symetix.gallavia.dynamic.handler;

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
import cn.symetix.gallavia.dynamic.MessageViewHolder;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.Talk;

import com.garretra.kshare.GlideApp;

public class GuangchuangMessageHandler extends BaseMessageHandler {

    public GuangchuangMessageHandler(FragmentActivity context, ViewGroup rootView, Talk talk) {
        super(context, rootView, talk);
    }

    @Override
    public void handle(ViewGroup container, MessageViewHolder holder, Message message, Message messageOld, int position) {
        super.handle(container, holder, message, messageOld, position);
        ImageView messagePic = (ImageView) holder.getView(R.id.iv_pic);
        TextView content = (TextView) holder.getView(R.id.tv_include_content);
        GuangchangMessage guangchangMessage = new GuangchangMessage().parseOut(message.getJsonText());
        if (guangchangMessage != null) {
            // An empty image URL hides the picture so it takes no space. Otherwise the view is
            // made visible again, since a reused holder may have been hidden by an earlier
            // message.
            if (TextUtils.isEmpty(guangchangMessage.mItem.image)) {
                messagePic.setVisibility(View.GONE);
            } else {
                messagePic.setVisibility(View.VISIBLE);
                GlideApp.with(context).load(guangchangMessage.mItem.image).into(messagePic);
            }

            // Null content becomes an empty string so the concatenation and the length-based span
            // offsets below stay valid.
            if (TextUtils.isEmpty(guangchangMessage.content)) {
                guangchangMessage.content = "";
            }
            content.setTextSize(16);
            content.setMaxLines(99);
            // Example: content "abc" with actionText "Go" gives "abc Go", and both spans cover
            // indices 3 to 6, which is the space plus the label. An empty actionText falls back to
            // the fixed suffix.
            String highLightText = TextUtils.isEmpty(guangchangMessage.actionText) ? " 查看详情>>" : " " + guangchangMessage.actionText;
            String text = guangchangMessage.content + highLightText;
            SpannableStringBuilder style = new SpannableStringBuilder(text);

            style.setSpan(new ForegroundColorSpan(Color.parseColor("#D2691E")), guangchangMessage.content.length(), text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // A URLSpan with an empty URL, redrawn without an underline so the label keeps only
            // its colour.
            style.setSpan(new URLSpan("") {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, guangchangMessage.content.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setText(style);
        }
    }

    @Override
    protected void onMessageClick(Message message) {
        GuangchangMessage guangchangMessage = new GuangchangMessage().parseOut(message.getJsonText());
        if (guangchangMessage != null) {
            gotoGuangchang(guangchangMessage.getChuangChangItem());
        }
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_message_guangchang;
    }
}
