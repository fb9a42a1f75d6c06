/*
 * Binds the messages of one Talk into chat rows, drawing each either as a rich card parsed from
 * the message's JSON or as a plain bubble on the sender's side. getView reuses a tag-stored holder
 * and dispatches by broadcast type, passing the previous message so the plain row's time header
 * appears only after a gap. Head, text and item clicks first notify the optional
 * OnMessageTouchListener. Failed-icon clicks and text long clicks go to the owning MessageActivity
 * with the row position as tag. A message still sending after six seconds is marked failed on
 * screen and in the database.
 */
package cn.symetix.gallavia.dynamic;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.emoji.EmojiTextView;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends ArrayListAdapter<Message> implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    
    /**
     * One minute in milliseconds; a plain row shows its send time only when it is more than this
     * far from the previous message.
     */
    private static final long MIN_SHOW_TIME = 1 * 60 * 1000l;

    /**
     * Kept as MessageActivity because it is registered as the failed-icon click listener and the
     * text long-click listener.
     */
    private MessageActivity context;

    /**
     * Current account uid, read once at construction; messages from this uid are drawn on the self
     * side.
     */
    private String mUid;

    /**
     * The talk's broadcast type decides whether head clicks open a profile, and its face URL
     * supplies the other side's head image.
     */
    private Talk talk;

    private DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
    /**
     * options draws the heads; options2 is used for the rich-card image.
     */
    private DisplayImageOptions options2 = ImageUtil.getDefaultOptionForBanner();
    private ImageLoader imgLoader = ImageLoaderUtil.getInstance();

    public OnMessageTouchListener mOnMessageTouchListener;
    
    public MessageAdapter(MessageActivity context, Talk talk) {
        super(context);
        this.context = context;
        mUid = Session.getCurrentAccount().uid;
        this.talk = talk;
    }

    /**
     * Listeners are attached once per inflated row, so recycled rows keep them and binding only
     * has to refresh the tags.
     */
    private ViewHolder initHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.itemOtherLayout =
                (RelativeLayout) convertView.findViewById(R.id.sms_item_other_layout);
        holder.itemSelfLayout =
                (RelativeLayout) convertView.findViewById(R.id.sms_item_self_layout);

        holder.textOtherView =
                (EmojiTextView) convertView.findViewById(R.id.sms_TextView01);
        holder.textOtherView.isShowGif = true;
        holder.textSelfView =
                (EmojiTextView) convertView.findViewById(R.id.sms_TextView02);
        holder.textSelfView.isShowGif = true;
        holder.textOtherView.setOnClickListener(this);
        holder.textSelfView.setOnClickListener(this);

        holder.otherHead = (ImageView) convertView.findViewById(R.id.sms_UserHead01);
        holder.selfHead = (ImageView) convertView.findViewById(R.id.sms_UserHead02);
        holder.sms_send_time =
                (TextView) convertView.findViewById(R.id.sms_send_time);
        holder.failIcon = (ImageView) convertView.findViewById(R.id.sms_fail);
        holder.sendingBar = (ProgressBar) convertView.findViewById(R.id.sms_sending);

        holder.otherHead.setOnClickListener(this);
        holder.selfHead.setOnClickListener(this);

        holder.text = (TextView) convertView.findViewById(R.id.message_text);
        holder.title = (TextView) convertView.findViewById(R.id.message_title);
        holder.textTime = (TextView) convertView.findViewById(R.id.message_time);
        holder.image = (ImageView) convertView.findViewById(R.id.message_image);
        holder.messageType =
                (TextView) convertView.findViewById(R.id.message_type);
        holder.item_message_layout =
                convertView.findViewById(R.id.item_message_layout);
        holder.item_message_rich_layout =
                convertView.findViewById(R.id.item_message_rich_layout);
        
        return holder;
    }

    /**
     * Every click, including one on message text, first asks the listener to hide its message
     * view; only the two head views go on to open a profile.
     */
    @Override
    public void onClick(View v) {
        
        if (mOnMessageTouchListener != null) {
            mOnMessageTouchListener.onHideMessageView();
        }

        switch (v.getId()) {
        case R.id.sms_UserHead01:
        case R.id.sms_UserHead02:
            // Heads in FAMILY and SYSTEM talks do nothing beyond the hide call.
            switch (talk.getBroadcastType()) {
            case FAMILY:
                return;
            case SYSTEM:
                return;

            default:
                break;
            }
            // The tag is the sender id set in initDefaultData, so the profile opened belongs to
            // that row's sender; one fixed id is excluded from opening.
            String uid = (String) v.getTag();
            Account account = new Account();
            account.uid = uid;
            if (!"1452915".equals(account.uid)) {
                ZoneActivity.launch(mContext, account);
            }

            break;

        default:
            break;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The previous message is null for the first row, which makes initDefaultData always show
        // the time header there.
        final Message prev_message;

        if (position > 0) {
            prev_message = mList.get(position - 1);
        } else {
            prev_message = null;
        }

        final Message message = mList.get(position);

        ViewHolder holder;
        // Rows are reused only when they carry a holder; otherwise a new smsitem layout is
        // inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.smsitem, null);
            holder = initHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Both layouts exist in every row, so each branch shows one and hides the other to undo
        // whatever a recycled row last showed.
        switch (message.getBroadcastType()) {
        case EXPRESS:
            holder.item_message_rich_layout.setVisibility(View.VISIBLE);
            holder.item_message_layout.setVisibility(View.GONE);
            initRichMediaData(holder, position, message, prev_message);
            break;

        default:
            holder.item_message_rich_layout.setVisibility(View.GONE);
            holder.item_message_layout.setVisibility(View.VISIBLE);
            initDefaultData(holder, position, message, prev_message);
            break;
        }

        return convertView;
    }
    
    private void initRichMediaData(ViewHolder holder, int position,
            Message message, Message prev_message) {
        
        // Rich cards show their time on every row, with no one-minute gap check.
        holder.textTime.setVisibility(View.VISIBLE);
        holder.textTime.setText(DateUtil.convertTimeTime(message.getCreatedAt() / 1000));

        // The view may be recycled, so the card fields are cleared before the JSON is read.
        imgLoader.displayImage("", holder.image, options2);
        holder.title.setText("");
        holder.text.setText("");
        holder.messageType.setVisibility(View.GONE);
        
        if (!TextUtils.isEmpty(message.getJsonText())) {
            try {
                JSONObject json = new JSONObject(message.getJsonText());
                ViewGroup.LayoutParams layout =
                        holder.image.getLayoutParams();
                // The image height is 322/580 of the screen width less 29 dp; at width 1080 and
                // density 3 that is (1080 - 87) * 322 / 580 = 551 pixels after truncation.
                layout.height =
                        (int) ((UIUtil.getInstance().getmScreenWidth() - 29 * UIUtil
                                .getInstance().getDensity()) * 322 / 580);
                holder.image.setLayoutParams(layout);
                // Missing keys fall back to empty strings, so a card without an image or title
                // shows blanks rather than stale content.
                imgLoader.displayImage(json.optString("image", ""),holder.image, options2);
                holder.title.setText(json.optString("title", ""));
                holder.text.setText(json.optString("content", ""));

                // Only a data_type of 14 shows the type label; an absent key yields an empty
                // string and keeps it hidden.
                if (json.optString("data_type", "").equalsIgnoreCase("14")) {
                    holder.messageType.setVisibility(View.VISIBLE);
                } else {
                    holder.messageType.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                // On malformed JSON the fields cleared above stay blank and the row still renders.
                e.printStackTrace();
            }
        }
    }

    private void initDefaultData(ViewHolder holder, final int position,
            Message message, Message prev_message) {
        holder.sms_send_time.setVisibility(View.GONE);
        // The gap is taken as an absolute value, so message order does not matter; previous at 0
        // ms and this one at 90000 ms passes the 60000 ms limit and shows the time, while 40000 ms
        // would not.
        if (prev_message != null) {
            long prev_time = prev_message.getCreatedAt();
            long time = message.getCreatedAt();
            if (Math.abs(prev_time - time) > MIN_SHOW_TIME) {
                holder.sms_send_time.setVisibility(View.VISIBLE);
                holder.sms_send_time.setText(DateUtil.convertTimeTime(message
                        .getCreatedAt() / 1000));
            }
        } else {
            holder.sms_send_time.setVisibility(View.VISIBLE);
            holder.sms_send_time.setText(DateUtil.convertTimeTime(message
                    .getCreatedAt() / 1000));
        }

        // Both status views are reset first, so rows in any other status show neither.
        holder.failIcon.setVisibility(View.GONE);
        holder.sendingBar.setVisibility(View.GONE);
        // status -1: send failed, 1: sending
        switch (message.getStatus()) {
        case Message.Status.FAILED:
            holder.failIcon.setVisibility(View.VISIBLE);
            // The tag carries the row position so the activity's listener can tell which row was
            // clicked.
            holder.failIcon.setTag(position);
            holder.failIcon.setOnClickListener(context);
            break;
        case Message.Status.SENDING:
            // A message still marked sending after 6000 ms is treated as failed: the in-memory
            // status changes at once, so later bindings take the FAILED branch, and the stored
            // status is updated through updateMessageStatus.
            if (System.currentTimeMillis() - message.getCreatedAt() > 6000) {
                holder.failIcon.setVisibility(View.VISIBLE);
                holder.failIcon.setTag(position);
                holder.failIcon.setOnClickListener(context);
                message.setStatus(Message.Status.FAILED);
                updateMessageStatus(String.valueOf(message.getId()));
            } else {
                holder.sendingBar.setVisibility(View.VISIBLE);
            }
            break;

        default:
            break;
        }

        String faceurl;

        EmojiTextView textview;
        ImageView userhead;
        // equalsIgnoreCase returns false for a null sender id, so such messages are drawn on the
        // other side.
        if (mUid.equalsIgnoreCase(message.getFromId())) {
            holder.itemOtherLayout.setVisibility(View.GONE);
            holder.itemSelfLayout.setVisibility(View.VISIBLE);
            textview = holder.textSelfView;
            userhead = holder.selfHead;
            // Self rows use the current account's face and other rows the talk's face URL, not a
            // per-message avatar.
            faceurl = Session.getCurrentAccount().getFace();
            imgLoader.displayImage(faceurl, userhead, options);

        } else {
            holder.itemOtherLayout.setVisibility(View.VISIBLE);
            holder.itemSelfLayout.setVisibility(View.GONE);
            textview = holder.textOtherView;
            userhead = holder.otherHead;
            faceurl = talk.getFaceUrl();
            imgLoader.displayImage(faceurl, userhead, options);
        }
        // This sender id tag is what onClick reads to open a profile.
        userhead.setTag(message.getFromId());
        textview.setText(message.getSummary());
        textview.setTag(position);
        textview.setOnLongClickListener(context);
    }

    /**
     * Posts the database write 100 ms later on a Handler bound to the calling thread's looper,
     * which for getView is the UI thread.
     */
    private void updateMessageStatus(final String mId) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                DBManager.getInstance(mContext).updateMessageStatus(mId, Message.Status.FAILED);
            }
        }, 100);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (mOnMessageTouchListener != null) {
            mOnMessageTouchListener.onHideMessageView();
        }

        // Click positions are one ahead of mList indexes, so position 1 maps to the first message;
        // results out of range, such as from position 0, are ignored.
        position = position - 1;
        if (position < 0 || position >= mList.size())
            return;

        Message message = mList.get(position);
        // Only rich-card messages react to an item click: their JSON is parsed into a
        // GuangChang.Item and opened through UIUtils, and bad JSON is only printed.
        switch (message.getBroadcastType()) {
        case EXPRESS:
            if (!TextUtils.isEmpty(message.getJsonText())) {
                try {
                    JSONObject json = new JSONObject(message.getJsonText());
                    GuangChang.Item item = new GuangChang.Item();
                    item.parseOut(json);
                    UIUtils.GuangChangItemEntry(context,item,false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

        default:
            break;
        }
    }

    public void setOnMessageTouchListener(OnMessageTouchListener listener) {
        mOnMessageTouchListener = listener;
    }

    /**
     * Holds both the plain-bubble views and the rich-card views, since every row inflates one
     * layout containing both.
     */
    private static class ViewHolder {

        private RelativeLayout itemOtherLayout;
        private RelativeLayout itemSelfLayout;

        private ImageView otherHead;
        private ImageView selfHead;

        private ImageView failIcon;
        private ProgressBar sendingBar;

        private EmojiTextView textOtherView;
        private EmojiTextView textSelfView;

        public TextView sms_send_time;

        public View item_message_layout;
        public View item_message_rich_layout;

        private ImageView image;
        public TextView messageType;
        private TextView text;
        private TextView textTime;
        private TextView title;
    }
    
    /**
     * Lets the owner hide a message view whenever a head, message text or list item handled by
     * this adapter is clicked.
     */
    public interface OnMessageTouchListener {
        public void onHideMessageView();
    }
}
