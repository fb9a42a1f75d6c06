/*
 * Shows a region billboard entry in a chat row: a cover image, then the content text followed by a
 * coloured, non-underlined fixed suffix. On click it opens the matching square item. The bind path
 * and the click path each parse the message's JSON with RegionBillboardMessage and do nothing when
 * parsing returns null. RegionBillboardMessageHandler_ViewBinding fills the two view fields.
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
import cn.symetix.gallavia.dynamic.RegionBillboardMessage;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.garretra.kshare.requestobjs.GuangChang;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

public class RegionBillboardMessageHandler extends BaseMessageHandler {

    ImageView ivIncludeSongPic;

    TextView tvIncludeContent;

    public RegionBillboardMessageHandler(FragmentActivity context, ViewGroup parent,View view, ChatInfo chatInfo) {
        super(context, parent, view, chatInfo);
    }

    @Override
    public void handAcOldMessageLocalOrRevdByTx(Message msg ,Message nextMsg, int position) {
        super.handAcOldMessageLocalOrRevdByTx(msg,nextMsg, position);
        // Base handling runs first, then the billboard views are filled from the message's JSON.
        reealHandleMessage(msg.getJsonText());
    }

    private void reealHandleMessage(String json){
        BillboardMessage billboardMessage = new RegionBillboardMessage().parseOut(json);
        // A null parse leaves both views as they were.
        if(billboardMessage != null){
            // The default drawable is set first, so it shows while the cover loads or if the cover
            // never loads.
            ivIncludeSongPic.setImageResource(R.drawable.song_default);
            ImageLoaderUtil.getInstance().displayImage(billboardMessage.cover, ivIncludeSongPic);
            tvIncludeContent.setTextSize(16);
            tvIncludeContent.setMaxLines(99);
            // Example: content "Sale" has length 4, so both spans cover index 4 to the end. That
            // is the space and the suffix, never the content itself.
            String content = billboardMessage.content + " 查看详情>>";
            SpannableStringBuilder style = new SpannableStringBuilder(content);
            int contentLength = billboardMessage.content.length();
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#D2691E")), contentLength, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // super.updateDrawState applies the link styling and then the underline is switched
            // off, over the same range as the colour span.
            style.setSpan(new URLSpan(""){
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);//去掉底部的下划线
                }
            }, contentLength, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvIncludeContent.setText(style);
        }
    }

    @Override
    protected void onMessageClick(Message message) {
        // The JSON is parsed again on click, and tid and zone are copied onto the item from
        // getChuangChangItem before gotoGuangchang uses it.
        BillboardMessage billboardMessage = new RegionBillboardMessage().parseOut(message.getJsonText());
        if(billboardMessage != null){
            GuangChang.Item item = billboardMessage.getChuangChangItem();
            item.tid = billboardMessage.tid;
            item.zone = billboardMessage.zone;
            gotoGuangchang(item);
        }
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_message_billboard;
    }
}
