/*
 * Builds the list rows of a live room's gift record as a RoomMessageAdapter subclass, with its own
 * gift-record row layout and its own title styling. getView reuses a row's holder through the view
 * tag, then sends live messages to setMessage and game messages to setGameMessage.
 * parseGiftMessage and resetHolder override hooks of the base adapter and fill or clear the
 * holder's views. A gift message is drawn in one of three ways: anonymously for another faction's
 * attack gift in a "baomai" game, as a gift-box row built from mCustoms, or as an ordinary gift
 * row whose text depends on the gift type. The base class's mItemType and isMsgAdapter flags
 * decide whether the title line and the count are drawn and where the count appears.
 */
package cn.symetix.gallavia.room;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.VerticalImageSpan;
import cn.symetix.gallavia.room.agora.ui.GlideCircleWithBorder;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.message.game.BaseGameMessage;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.SendGiftEvent;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.RadiusBackgroundSpan;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import org.greenrobot.eventbus.EventBus;

public class RoomGiftRecordAdapter extends RoomMessageAdapter {


    /**
     * Java runs this initializer after the superclass constructor, so it reads mContext as that
     * constructor set it; the constructor then overwrites the value from the theme.
     */
    protected int titleColor2 = ContextCompat.getColor(mContext, R.color.bb_text_normal);
    protected int titleSize2 = 16;

    public RoomGiftRecordAdapter(FragmentActivity context, int messageType, Room room) {
        super(context, messageType, room);
        // Takes the colour from the current theme's attribute and falls back to the given colour
        // resource when the attribute is not set.
        titleColor2 = AttrsUtils.getValueOfColorAttr(context, R.attr.bb_text_normal_color, R.color.wb_text_normal);
        // Selects the gift-record row layout in place of the base adapter's layout.
        mResId = R.layout.item_room_gift_record;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view with no tag has no holder to reuse, so it is inflated again as if it
        // were new.
        if(convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(getmResId(), null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        initView(holder);
        Object obj = getItem(position);
        // Stores the position as the avatar's tag so the click handler can find the message. The
        // gift-box and normal gift paths later replace this tag with the sender.
        holder.mUserHead.setTag(Integer.valueOf(position));
        holder.mUserHead.setOnClickListener(this);
        BaseMessage msg = (BaseMessage)obj;

        if(msg instanceof LiveMessage) {
            setMessage((LiveMessage)msg, holder);
        } else if(msg instanceof BaseGameMessage) {
            setGameMessage((BaseGameMessage)msg, holder);
        }
        // Forces the alert line to be visible on every row, whether or not the message set any
        // text on it.
        holder.tv_alert_msg.setVisibility(View.VISIBLE);
        return convertView;
    }

    /**
     * Left empty so gift-record rows keep the layout's own background instead of the per-message
     * background of the base adapter.
     */
    @Override
    public void setBackground(ViewHolder holder, BaseMessage msg) {
    }

    @Override
    protected void setMessage(LiveMessage msg, ViewHolder holder) {
        super.setMessage(msg, holder);

        // Only gift messages get extra handling here. They copy their desc text into the alert
        // line after the base adapter has filled the row. Other keys keep what the base adapter
        // set.
        switch (msg.mKey) {
            case Message_Gift:
                if(msg instanceof GiftMessage){
                    GiftMessage message = (GiftMessage) msg;
                    holder.tv_alert_msg.setText(message.desc);
                }
                break;
        }
    }

    /**
     * Clears the state that parseGiftMessage leaves on a holder, so a recycled row does not carry
     * it into the next message.
     */
    @Override
    protected void resetHolder(ViewHolder holder) {
        // Calls pendant with a null extension to clear whatever pendant an earlier message put on
        // the title.
        TitleController.getInstance("房间(初始化挂件)", holder.mItemView.findViewById(R.id.ll_title))
                .pendant(holder.mItemView.findViewById(R.id.pv), null);
        holder.mUserHead.setOnClickListener(mOnClickListener);
        // The gift-box row turns on LinkMovementMethod for its clickable span. Clearing it here
        // stops a plain text row from keeping link touch handling.
        holder.mMessage.setMovementMethod(null);
    }

    @Override
    protected void parseGiftMessage(LiveMessage msg, ViewHolder holder) {
        if(!(msg instanceof GiftMessage)) {
            return;
        }
        GiftMessage giftMsg = (GiftMessage)msg;
        Gift gift = giftMsg.getGift();
        // Both tests ignore case. The anonymous form is used only when the game is "baomai" and
        // the faction is not "bao".
        boolean isTeamChat = "baomai".equalsIgnoreCase(giftMsg.livegame);
        boolean isOurGift  = "bao".equalsIgnoreCase(giftMsg.faction);
        // In this case the sender is hidden: the avatar is a fixed anonymous image, the title is a
        // fixed label with no pendant, and the text names only the recipient and the gift.
        if (isTeamChat && !isOurGift) {
            // 攻击礼物匿名显示
            String name = "送给 " + (giftMsg.mTo == null ? "" : giftMsg.mTo.getFullName()) + " 攻击礼物" + " " + giftMsg.mName;
            holder.mMessage.setText(name);
            GlideApp.with(context)
                    .load(R.drawable.anonymity_head)
                    .transform(new GlideCircleWithBorder(0,0))
                    .into(holder.mUserHead);

            // 展示礼物图标
            holder.mRightImage.setVisibility(View.VISIBLE);
            // When the gift has no icon URL, the URL is built from the gift-image API address with
            // the gift id and a small size. The two other icon blocks below use the same fallback.
            if(TextUtils.isEmpty(gift.icon)) {
                String icon = UrlConfig.urlForApiKey(APIKey.APIKey_GiftImg);
                String giftIcon = KURL.urlEncode(icon, "gid=" + gift.gid + "&size=s");
                loader.displayImage(giftIcon, holder.mRightImage, optionsGift);
            } else {
                loader.displayImage(gift.icon, holder.mRightImage, optionsGift);
            }

            TitleController.getInstance("房间(保麦礼物消息)", holder.mItemView.findViewById(R.id.ll_title))
                    .roomMsgtitle("匿名用户", titleSize, titleColor); // 匿名不显示任何挂件
        } else {
            // A gift box must carry at least three custom strings, because indexes 0, 1 and 2 are
            // all read below. With fewer strings the message falls through to the normal gift
            // path.
            if(giftMsg.isGiftBox && giftMsg.mCustoms != null && giftMsg.mCustoms.length > 2){
                if(giftMsg.mFrom != null) {
                    loader.displayImage(giftMsg.mFrom.getFace(User.FACE_SIZE.SIM), holder.mUserHead, options);
                }

                // Only GIFT rows get a title line, taken from mCustoms[0] along with the sender's
                // pendant.
                if (mItemType == ITEM_TYPE.GIFT) {
                    TitleController.getInstance("房间(礼物消息)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomGiftRecordTitle(giftMsg.mCustoms[0], titleSize2, titleColor2)
                            .pendant(holder.mItemView.findViewById(R.id.pv), giftMsg.mFrom == null ? null : giftMsg.mFrom.getExtension(), RoomUtils.isVipUser(room, giftMsg.mFrom == null ? null :giftMsg.mFrom.mUid), true);
                }
                holder.mRightImage.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(gift.icon)) {
                    String icon = UrlConfig.urlForApiKey(APIKey.APIKey_GiftImg);
                    String giftIcon = KURL.urlEncode(icon, "gid=" + gift.gid + "&size=s");
                    loader.displayImage(giftIcon, holder.mRightImage, optionsGift);
                } else {
                    loader.displayImage(gift.icon, holder.mRightImage, optionsGift);
                }

                // GIFT rows show only mCustoms[2]. Other item types show a tappable "去试试" action
                // after the concatenated text.
                if (mItemType == ITEM_TYPE.GIFT) {
                    holder.mMessage.setText(giftMsg.mCustoms[2]);
                }else{
                    // These are three prefixes of one string, used to place the spans. If name has
                    // 10 chars, name2 has 15 and name3 has 17. The rounded background then covers
                    // [12,15), which is just "去试试".
                    String name = giftMsg.mCustoms[1]+  giftMsg.mCustoms[2]  ;
                    String name2 = giftMsg.mCustoms[1]+  giftMsg.mCustoms[2]   + "  去试试" ;
                    String name3 = giftMsg.mCustoms[1]+  giftMsg.mCustoms[2]   + "  去试试  ";
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(name3);
                    RadiusBackgroundSpan radiusBackgroundSpan = new RadiusBackgroundSpan(Color.parseColor("#FFFFFF"), Color.parseColor("#FC1E72"), DisplayUtils.sp2px(mContext, ACTION_TEXT_RADIUS));
                    spannableString.setSpan(radiusBackgroundSpan, name.length() + 2, name2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // The click span covers [10,17), so the spaces around the action can also be
                    // tapped. Its paint has no underline and uses a pink text colour.
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(Color.parseColor("#ED6B82"));
                            ds.setUnderlineText(false);

                        }


                        @Override
                        public void onClick(View widget) {
                            // Posts the gift box's gid on the default EventBus, so whatever
                            // subscribes can start sending that gift.
                            EventBus.getDefault().post(new SendGiftEvent(giftMsg.giftboxgid));
                        }
                    },name.length(),name3.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    Drawable drawable = ContextCompat.getDrawable(KShareApplication.getInstance(), R.drawable.shape_trans_bg);
                    // Gives the drawable zero width and a 22dp height, so the span adds height to
                    // the line without taking up width.
                    drawable.setBounds(new Rect(0, 0, 0, UIUtil.getInstance().dp2px(22)));
                    VerticalImageSpan verticalImageSpan;
                    verticalImageSpan = new VerticalImageSpan(drawable);
                    // The image span replaces the last two spaces, [15,17) in the example above.
                    spannableString.setSpan(verticalImageSpan,name2.length(),name3.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    // Without LinkMovementMethod the TextView would not pass taps to the
                    // ClickableSpan.
                    holder.mMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.mMessage.setText(spannableString);
                }
                if(giftMsg.mFrom != null) {
                    holder.mUserHead.setTag(giftMsg.mFrom);
                }
                return;
            }

            // These defaults are shown only when mFrom is null, for example "送礼 <toUid>: <gift>".
            // In that case no title line is drawn either.
            String rtnStr = giftMsg.uid;
            String name = String.format("送礼 %s: %s", giftMsg.toUid, giftMsg.gift);
            if(giftMsg.mFrom != null) {
                // The sender is shown as the room_me string when isMe matches, and otherwise by
                // full name. The recipient below follows the same rule.
                rtnStr = (isMe(giftMsg.mFrom) ? mContext.getResources().getString(R.string.room_me) : giftMsg.mFrom.getFullName());

                loader.displayImage(giftMsg.mFrom.getFace(User.FACE_SIZE.SIM), holder.mUserHead, options);

                name = "送给";
                if(giftMsg.mTo != null) {
                    if(isMe(giftMsg.mTo)) {
                        name = String.format("%s %s", "送给", mContext.getResources().getString(R.string.room_me));
                    } else {
                        name = String.format("%s %s", "送给", giftMsg.mTo.getFullName());
                    }
                }
                // In a "baomai" game a gift from the "bao" faction is marked as a guard gift,
                // giving for example "送给 Amy  守护礼物", with two spaces.
                if(isTeamChat && isOurGift) {
                    name = String.format("%s %s", name, " 守护礼物");
                }

                String lastWords = "";

                // With no Gift object, name keeps the recipient text built above and the right
                // image is left as it was.
                if(gift != null) {
                    ULog.d(TAG, "-type---"+gift.mType);
                    switch (gift.mType) {
                        // GuiBin and HanHua hide the gift icon and show the message's own text.
                        // HanHua also adds "发出一个喊话" to the title.
                        case GuiBin:
                        {
                            holder.mRightImage.setVisibility(View.GONE);
                            name = giftMsg.mText;
                        }
                        break;
                        case HanHua:
                            holder.mRightImage.setVisibility(View.GONE);
                            name = giftMsg.mText;
                            lastWords = "发出一个喊话";

                            break;
                        // The money-scattering types show gift.icon directly, with no fallback
                        // URL, and use the message text.
                        case SaQian:
                        case FamilySaQian:
                            holder.mRightImage.setVisibility(View.VISIBLE);
                            loader.displayImage(gift.icon, holder.mRightImage, optionsGift);
                            name = giftMsg.mText;
                            ULog.d(TAG, "-撒钱---"+giftMsg.toString());
                            break;
                        // All four vehicle types share one branch that adds the display name after
                        // the recipient.
                        case Vehicle_A:
                            // fall-through
                        case Vehicle_B:
                            // fall-through
                        case Vehicle_C:
                            // fall-through
                        case Vehicle_D:
                            holder.mRightImage.setVisibility(View.VISIBLE);
                            loader.displayImage(gift.icon, holder.mRightImage, optionsGift);
                            name = String.format("%s %s", name, giftMsg.display);
                            ULog.d(TAG, "-座驾---"+giftMsg.toString());
                            break;

                        default:
                        {
                            holder.mRightImage.setVisibility(View.VISIBLE);
                            // A count that fails to parse stays 0, so no multiplier is shown.
                            int count = 0;
                            try {
                                count = Integer.parseInt(giftMsg.count);
                            } catch (Exception e) {

                            }
                            // For example, name "送给 Amy", display "Rose" and count "3" with
                            // isMsgAdapter gives "送给 Amy Rose x3". Without isMsgAdapter it gives
                            // "送给 Amy Rose " with a trailing space, and the count goes to its own
                            // view instead.
                            name = String.format("%s %s %s", name, giftMsg.display, (isMsgAdapter && count > 1) ? ("x" + giftMsg.count) : "");

                            if(TextUtils.isEmpty(gift.icon)) {
                                String icon = UrlConfig.urlForApiKey(APIKey.APIKey_GiftImg);

                                String giftIcon = KURL.urlEncode(icon, "gid=" + gift.gid + "&size=s");
                                loader.displayImage(giftIcon, holder.mRightImage, optionsGift);
                            } else {
                                loader.displayImage(gift.icon, holder.mRightImage, optionsGift);
                            }

                            ULog.d(TAG, "-礼物---"+ giftMsg.toString());
                        }
                        break;
                    }
                }

                switch (mItemType) {
                    case GIFT:
                        // This runs only inside the mFrom != null block, so the sender's extension
                        // can be read directly. It supplies the hidden-identity flags, the name,
                        // the shout suffix at size 14 and the pendant.
                        TitleController.getInstance("房间更多(礼物记录)", holder.mItemView.findViewById(R.id.ll_title))
                                .lowKey(giftMsg.mFrom.getExtension().lowkey, giftMsg.mFrom.getExtension().peerage_lowkey, giftMsg.mFrom.getExtension().roomvip_lowkey)
                                .roomMsgtitle(rtnStr, titleSize2, titleColor2)
                                .string(lastWords, 14, titleColor, 5, 0)
                                .pendant(holder.mItemView.findViewById(R.id.pv), giftMsg.mFrom.getExtension(), RoomUtils.isVipUser(room, giftMsg.mFrom == null ? null :giftMsg.mFrom.mUid), true);
                        break;
                    default:
                        break;
                }
            }

            holder.mMessage.setText(name);

            // The avatar tag becomes the sender, or null when there is none, replacing the
            // position set in getView.
            holder.mUserHead.setTag(giftMsg.mFrom);

            // When this is not the message adapter, the count goes into a separate "x<count>"
            // view, shown only when the count is above 1 and hidden otherwise.
            if(!isMsgAdapter) {

                int count = 0;
                try {
                    count = Integer.parseInt(giftMsg.count);
                } catch (Exception e) {

                }

                // Any exception from the count view is caught and ignored, so the row is still
                // returned.
                try {
                    if(count > 1) {
                        holder.gift_record_count_tv.setVisibility(View.VISIBLE);
                        holder.gift_record_count_tv.setText("x" + giftMsg.count);
                    } else {
                        holder.gift_record_count_tv.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

}
