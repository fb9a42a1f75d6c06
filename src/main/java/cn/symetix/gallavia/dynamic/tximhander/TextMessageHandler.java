/*
 * Shows a plain text message in an emoji text view. It falls back to an "unsupported" string when
 * the summary is null or empty, and reports a long press by posting an SmsEvent carrying the row
 * position on EventBus.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.event.SmsEvent;
import cn.symetix.gallavia.emoji.EmojiTextView;
import cn.symetix.gallavia.message.model.Message;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

import org.greenrobot.eventbus.EventBus;

public class TextMessageHandler extends BaseMessageHandler {

    @BindView(R.id.sms_TextView01)
    EmojiTextView smsText;

    public TextMessageHandler(FragmentActivity activity, ViewGroup rootContainer, View rootContainerClone, ChatInfo chatInfo, boolean isHost) {
        super(activity, rootContainer, rootContainerClone, chatInfo, isHost);
    }

    @Override
    public void handAcOldMessageLocalOrRevdByTx(Message message, Message preMessage, final int position) {
        super.handAcOldMessageLocalOrRevdByTx(message, preMessage, position);
        // The color is applied on every bind, from the theme attribute with the color resource
        // passed alongside.
        smsText.setTextColor(AttrsUtils.getValueOfColorAttrDefault(mContext,R.attr.bb_text_normal_color, R.color.bb_text_normal));
        smsText.isShowGif = true;
        // A null or empty summary shows the unsupported placeholder instead of blank text.
        if (!TextUtils.isEmpty(message.getSummary())) {
            smsText.setText(message.getSummary());
        }else{
            smsText.setText(mContext.getResources().getString(R.string.unsupported));
        }
        // The position is stored as the view tag, so the listener reads the position from the
        // current bind when it fires.
        smsText.setTag(position);
        smsText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Posts code 2 with the tagged position. Returning true consumes the long press,
                // so no regular click follows it.
                EventBus.getDefault().post(new SmsEvent(2, (Integer) view.getTag()));
                return true;
            }
        });
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_message_text;
    }

}
