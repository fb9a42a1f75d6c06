/*
 * Renders a plain text bubble, or, for a message whose local custom data marks it as a
 * trial-singing tip, a rich card with a title, body and button. The old-format path only sets the
 * bubble text. The new-format path switches between the bubble and the rich card. Before the first
 * rich bind zeroes the margins and padding of the content and body views, it saves their original
 * spacing. Later plain binds on the same recycled holder restore that spacing from the saved copy.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.EmojiTextView;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.room.agora.event.UIEvent;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.greenrobot.eventbus.EventBus;

public class TxTextMessageHandler extends BaseMessageHandler {

    @BindView(R.id.sms_text)
    EmojiTextView smsText;

    @BindView(R.id.title_tv)
    TextView title_tv;

    @BindView(R.id.content_tv)
    TextView content_tv;

    @BindView(R.id.bt_tv)
    TextView bt_tv;

    @BindView(R.id.item_message_rich_layout)
    View item_message_rich_layout;

    @BindView(R.id.message_item_content)
    View message_item_content;

    @BindView(R.id.message_item_body)
    View message_item_body;

    /**
     * Set once, on the first rich bind, so the captured spacing is the original layout spacing and
     * never the zeroed one.
     */
    private boolean mSpacingSaved;
    /**
     * Both arrays hold left, top, right, bottom margins at indexes 0 to 3, then left, top, right,
     * bottom padding at 4 to 7.
     */
    private int[] mContentSpacing;
    private int[] mBodySpacing;

    /**
     * Reads the margins from the layout params cast to MarginLayoutParams, so the view's parent
     * must supply margin params or the cast throws.
     */
    private static int[] spacingOf(View v) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        return new int[]{lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin,
                v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom()};
    }

    /**
     * Margins are always written back. Padding is written back only when padding is true, using
     * indexes 4 to 7.
     */
    private static void applySpacing(View v, int[] s, boolean padding) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.leftMargin = s[0];
        lp.topMargin = s[1];
        lp.rightMargin = s[2];
        lp.bottomMargin = s[3];
        v.setLayoutParams(lp);
        if (padding) v.setPadding(s[4], s[5], s[6], s[7]);
    }


    public TxTextMessageHandler(FragmentActivity context, ViewGroup parentView, View containerView, ChatInfo chatInfo, boolean isAcOldStyle) {
        super(context, parentView, containerView, chatInfo,isAcOldStyle);
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_message_text;
    }

    @Override
    protected boolean isShowShare() {
        return true;
    }

    @Override
    protected boolean isShowCopy() {
        return true;
    }

    @Override
    public void handAcOldMessageLocalOrRevdByTx(Message msg, Message pre, int position) {
        super.handAcOldMessageLocalOrRevdByTx(msg, pre, position);
        // The color comes from the bb_text_normal_color theme attribute, falling back to the
        // bb_text_normal color.
        smsText.setTextColor(AttrsUtils.getValueOfColorAttrDefault(mContext, R.attr.bb_text_normal_color, R.color.bb_text_normal));
        smsText.isShowGif = true;
        String message = msg.getSummary();
        // A null or empty summary shows the unsupported string instead of a blank bubble.
        if (!TextUtils.isEmpty(message)) {
            smsText.setText(message);
        } else {
            smsText.setText(mContext.getResources().getString(R.string.unsupported));
        }
        // The row position is stored as the tag on the text view.
        smsText.setTag(position);
    }


    @Override
    public void handTxAcNewStyleMessage(TUIMessageBean msg, Object object, int position) {
        super.handTxAcNewStyleMessage(msg, object, position);

        boolean is_shichang = false;
        try {
            // Comparing against the literal handles null custom data. Any exception, such as a
            // null V2TIMMessage, leaves the flag false and falls through to the plain bubble.
            is_shichang = "is_shichang".equals(msg.getV2TIMMessage().getLocalCustomData());
        } catch (Exception ignore) {
        }

        if (is_shichang) {
            smsText.setVisibility(View.GONE);
            item_message_rich_layout.setVisibility(View.VISIBLE);
            smsText.setVisibility(View.GONE);

            title_tv.setText(R.string.txt_tip_yinxiao1);
            content_tv.setText(R.string.txt_tip_yinxiao2);
            bt_tv.setText("试唱调音");

            bt_tv.setOnClickListener(view -> {
                // The button posts a UIEvent built with the value 11 on the default EventBus, and
                // leaves handling to subscribers.
                EventBus.getDefault().post(new UIEvent(11));
            });

            // The spacing must be captured before the zeroing below, or the restore branch would
            // put back zeros.
            if (!mSpacingSaved) {
                mContentSpacing = spacingOf(message_item_content);
                mBodySpacing = spacingOf(message_item_body);
                mSpacingSaved = true;
            }
            // Removing the background and zeroing margins and padding on both views lets the rich
            // card sit without the bubble frame.
            message_item_content.setBackgroundResource(0);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) message_item_content.getLayoutParams();
            layoutParams.bottomMargin = layoutParams.topMargin = layoutParams.rightMargin = layoutParams.leftMargin = 0;
            message_item_content.setLayoutParams(layoutParams);
            message_item_content.setPadding(0, 0, 0, 0);

            ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) message_item_body.getLayoutParams();
            layoutParams1.bottomMargin = layoutParams1.topMargin = layoutParams1.rightMargin = layoutParams1.leftMargin = 0;
            message_item_body.setLayoutParams(layoutParams1);
            message_item_body.setPadding(0, 0, 0, 0);

        } else {
            item_message_rich_layout.setVisibility(View.GONE);
            smsText.setVisibility(View.VISIBLE);
            // The bubble background, with its padding, is set again by the base bind.
            if (mSpacingSaved) {
                applySpacing(message_item_content, mContentSpacing, false);
                // Only the body gets its padding back here; the content view receives margins
                // alone.
                applySpacing(message_item_body, mBodySpacing, true);
            }

            // Uses the bean's display string, and like the old path, falls back to the unsupported
            // text when it is empty.
            String message = msg.onGetDisplayString();
            smsText.setTextColor(AttrsUtils.getValueOfColorAttrDefault(mContext, R.attr.bb_text_normal_color, R.color.bb_text_normal));
            smsText.isShowGif = true;
            if (!TextUtils.isEmpty(message)) {
                smsText.setText(message);
            } else {
                smsText.setText(mContext.getResources().getString(R.string.unsupported));
            }
            smsText.setTag(position);
        }

    }
}
