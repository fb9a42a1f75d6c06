/*
 * Binds a text message in one of two forms. When message.isShiChangMsg() is true it shows a fixed
 * prompt card whose button posts UIEvent(11); otherwise it shows the message summary in an
 * emoji-capable text view. handle runs the base binding first, then toggles the two views so
 * exactly one is visible. The card form strips background, margins and padding from the
 * surrounding content frame and body. Long-pressing the plain form posts an SmsEvent carrying the
 * row position.
 */
package cn.symetix.gallavia.dynamic.handler;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MessageViewHolder;
import cn.symetix.gallavia.dynamic.event.SmsEvent;
import cn.symetix.gallavia.emoji.EmojiTextView;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.room.agora.event.UIEvent;

import org.greenrobot.eventbus.EventBus;

public class TextMessageHandler extends BaseMessageHandler {

    public TextMessageHandler(FragmentActivity context, ViewGroup rootView, Talk talk, boolean isMine) {
        super(context, rootView, talk, isMine);
    }

    @Override
    public void handle(ViewGroup container, MessageViewHolder holder, Message message, Message messageOld, int position) {
        super.handle(container, holder, message, messageOld, position);
        boolean isShiChangMsg = message.isShiChangMsg();
        EmojiTextView emojiTextView = (EmojiTextView) holder.getView(R.id.sms_TextView01);
        View yinxiaoLayout = holder.getView(R.id.item_message_rich_layout);
        if (isShiChangMsg) {
            yinxiaoLayout.setVisibility(View.VISIBLE);
            emojiTextView.setVisibility(View.GONE);

            ((TextView) holder.getView(R.id.title_tv)).setText(R.string.txt_tip_yinxiao1);
            ((TextView) holder.getView(R.id.content_tv)).setText(R.string.txt_tip_yinxiao2);
            TextView btTv = (TextView) holder.getView(R.id.bt_tv);
            btTv.setText("试唱调音");
            btTv.setOnClickListener((v) -> EventBus.getDefault().post(new UIEvent(11)));

            FrameLayout frameLayout = (FrameLayout) holder.getView(R.id.message_item_content);
            // Resource id 0 removes the background, so the card is drawn without the frame's
            // background drawable.
            frameLayout.setBackgroundResource(0);
            // Margins and padding of both the content frame and the body are zeroed, so the card
            // sits flush against the row's own bounds.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) frameLayout.getLayoutParams();
            lp.bottomMargin = 0;
            lp.topMargin = 0;
            lp.rightMargin = 0;
            lp.leftMargin = 0;
            frameLayout.setLayoutParams(lp);
            frameLayout.setPadding(0, 0, 0, 0);

            LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.message_item_body);
            ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
            lp2.bottomMargin = 0;
            lp2.topMargin = 0;
            lp2.rightMargin = 0;
            lp2.leftMargin = 0;
            linearLayout.setLayoutParams(lp2);
            linearLayout.setPadding(0, 0, 0, 0);
        } else {
            yinxiaoLayout.setVisibility(View.GONE);
            emojiTextView.setVisibility(View.VISIBLE);
            // The colour comes from the theme attribute bb_text_normal_color, falling back to the
            // bb_text_normal colour resource.
            emojiTextView.setTextColor(AttrsUtils.getValueOfColorAttrDefault(container.getContext(), R.attr.bb_text_normal_color, R.color.bb_text_normal));
            emojiTextView.isShowGif = true;
            // An empty or null summary shows the unsupported string instead, so the text view
            // never renders blank.
            if (!TextUtils.isEmpty(message.getSummary())) {
                emojiTextView.setText(message.getSummary());
            } else {
                emojiTextView.setText(context.getResources().getString(R.string.unsupported));
            }
            // The position is stored on the view and read back at long-press time, so the posted
            // SmsEvent carries the index from the latest bind of this view.
            emojiTextView.setTag(Integer.valueOf(position));
            emojiTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    EventBus.getDefault().post(new SmsEvent(2, (Integer) v.getTag()));
                    return true;
                }
            });
        }

    }

    @Override
    public int getContentResId() {
        return R.layout.ac_message_text;
    }
}
