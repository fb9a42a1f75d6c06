/*
 * Binds a message whose JSON is parsed by RegionBillboardMessage into a BillboardMessage: a cover
 * image, the content, and a coloured, link-styled suffix. It uses the same billboard layout as
 * JingxuanMessageHandler and differs from it only in the parser. A click re-parses the JSON,
 * copies tid and zone onto the derived item and opens it through gotoGuangchang. A null parse
 * result leaves both the row and the click untouched.
 */
package cn.symetix.gallavia.dynamic.handler;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.BillboardMessage;
import cn.symetix.gallavia.dynamic.MessageViewHolder;
import cn.symetix.gallavia.dynamic.RegionBillboardMessage;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.garretra.kshare.requestobjs.GuangChang;

public class RegionBillboardMessageHandler extends BaseMessageHandler {

    public RegionBillboardMessageHandler(FragmentActivity context, ViewGroup rootView, Talk talk) {
        super(context, rootView, talk);
    }

    @Override
    public void handle(ViewGroup container, MessageViewHolder holder, Message message, Message messageOld, int position) {
        super.handle(container, holder, message, messageOld, position);
        ImageView messagePic = (ImageView) holder.getView(R.id.iv_include_song_pic);
        TextView content = (TextView) holder.getView(R.id.tv_include_content);
        BillboardMessage billboardMessage = new RegionBillboardMessage().parseOut(message.getJsonText());
        if (billboardMessage != null) {
            // The placeholder is shown first and then replaced by the loader with the cover from
            // the payload.
            messagePic.setImageResource(R.drawable.song_default);
            ImageLoaderUtil.getInstance().displayImage(billboardMessage.cover, messagePic);

            content.setTextSize(16);
            content.setMaxLines(99);
            // Span offsets come from content.length(). For content of length 10, the coloured,
            // underline-free link span covers indices 10 up to text.length(), which is exactly the
            // appended suffix.
            String text = billboardMessage.content + " 查看详情>>";
            SpannableStringBuilder style = new SpannableStringBuilder(text);

            // The colour span is inclusive at its start while the link span is exclusive at both
            // ends. This only affects text later inserted at the span boundaries, not the string
            // set here.
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#D2691E")), billboardMessage.content.length(), text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            style.setSpan(new URLSpan("") {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, billboardMessage.content.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setText(style);
        }
    }

    @Override
    protected void onMessageClick(Message message) {
        BillboardMessage billboardMessage = new RegionBillboardMessage().parseOut(message.getJsonText());
        if (billboardMessage != null) {
            GuangChang.Item bbItem = billboardMessage.getChuangChangItem();
            bbItem.tid = billboardMessage.tid;
            bbItem.zone = billboardMessage.zone;
            gotoGuangchang(bbItem);
        }
    }


    @Override
    public int getContentResId() {
        return R.layout.ac_message_billboard;
    }

}
