package cn.symetix.gallavia.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.interfaces.IRecylerViewItemListener;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.garretra.kshare.requestobjs.SimpleUsersInfoObj;
import com.garretra.kshare.requestobjs.TxImManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.interfaces.IConversationListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation rows of one messages page (friends, or strangers): first the IM conversations
 * the presenter hands over (the "tx talk source"), then the old conversations kept in the local
 * DB. notifyRedDotChange counts the page's unread messages into SiXinUnreadMessage and tells the
 * tab indicator ("update_sixin_ui_broadcast").
 */
public class TalkListAdapter3 extends RecyclerView.Adapter<TalkListAdapter3.ViewHolder> implements IConversationListAdapter {

    private final Context mContext;
    private final boolean isMyFriendPage;
    private List<ConversationInfo> mTxTalkSource = new ArrayList<ConversationInfo>();
    private final List<ConversationInfo> mOldTalkData = new ArrayList<ConversationInfo>();
    private IRecylerViewItemListener mItemListener;

    private boolean showStrangeTag;

    public TalkListAdapter3(Context context, boolean isMyFriendPage) {
        this.mContext = context;
        this.isMyFriendPage = isMyFriendPage;
    }

    public void setItemListener(IRecylerViewItemListener listener) {
        this.mItemListener = listener;
    }

    @Override
    public void onDataSourceChanged(List<ConversationInfo> dataSource) {
        mTxTalkSource = dataSource == null ? new ArrayList<ConversationInfo>() : dataSource;
        notifyDataSetChanged();
        notifyRedDotChange();
    }

    @Override
    public void onViewNeedRefresh() {
        notifyDataSetChanged();
        notifyRedDotChange();
    }

    public List<ConversationInfo> getTxTalkSource() {
        return mTxTalkSource;
    }

    public List<ConversationInfo> getOldTalkData() {
        return mOldTalkData;
    }

    public void addOldConversions(List<ConversationInfo> infos) {
        if (infos == null) {
            return;
        }
        for (ConversationInfo info : infos) {
            if (!isContainThisTalk(info)) {
                mOldTalkData.add(info);
            }
        }
        notifyDataSetChanged();
        notifyRedDotChange();
    }

    public void deleteOldConversion(ConversationInfo info) {
        if (mOldTalkData.remove(info)) {
            notifyDataSetChanged();
            notifyRedDotChange();
        }
    }

    /** Removes the rows of this IM id (new and old). */
    public void deleteConversion(String txId) {
        boolean changed = false;
        for (List<ConversationInfo> list : allLists()) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(list.get(i).getId(), txId)) {
                    list.remove(i);
                    changed = true;
                }
            }
        }
        if (changed) {
            notifyDataSetChanged();
            notifyRedDotChange();
        }
    }

    public boolean isContainThisTalk(ConversationInfo info) {
        return info != null && getItem(info.getId()) != null;
    }

    public ConversationInfo getItem(int position) {
        if (position < 0) {
            return null;
        }
        if (position < mTxTalkSource.size()) {
            return mTxTalkSource.get(position);
        }
        position -= mTxTalkSource.size();
        return position < mOldTalkData.size() ? mOldTalkData.get(position) : null;
    }

    /** Whether the rows may include strangers' conversations (the room's message list shows them too). */
    public void setShowStrangeTag(boolean showStrangeTag) {
        this.showStrangeTag = showStrangeTag;
    }

    /** The conversation with this IM id, or null. */
    public ConversationInfo getConversationByTxId(String txId) {
        return getItem(txId);
    }

    public ConversationInfo getItem(String id) {
        for (List<ConversationInfo> list : allLists()) {
            for (ConversationInfo info : list) {
                if (TextUtils.equals(info.getId(), id)) {
                    return info;
                }
            }
        }
        return null;
    }

    public int getDataAdapterPosition(ConversationInfo info) {
        int index = mTxTalkSource.indexOf(info);
        if (index >= 0) {
            return index;
        }
        index = mOldTalkData.indexOf(info);
        return index >= 0 ? mTxTalkSource.size() + index : -1;
    }

    @Override
    public int getItemCount() {
        return mTxTalkSource.size() + mOldTalkData.size();
    }

    /** Sums the unread counts of this page into SiXinUnreadMessage and tells the tab indicator. */
    public void notifyRedDotChange() {
        int unread = 0;
        for (List<ConversationInfo> list : allLists()) {
            for (ConversationInfo info : list) {
                unread += Math.max(0, info.getUnRead());
            }
        }
        if (isMyFriendPage) {
            SiXinUnreadMessage.messageGunazhu = unread;
        } else {
            SiXinUnreadMessage.messageMoshengren = unread;
        }
        if (mContext != null) {
            mContext.sendBroadcast(new Intent("update_sixin_ui_broadcast"));
        }
    }

    private List<List<ConversationInfo>> allLists() {
        List<List<ConversationInfo>> lists = new ArrayList<List<ConversationInfo>>();
        lists.add(mTxTalkSource);
        lists.add(mOldTalkData);
        return lists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ConversationInfo info = getItem(position);
        if (info == null) {
            return;
        }
        User user = SimpleUsersInfoObj.getUserInfo(TxImManager.getAcUid(info.getId()));
        String name = user != null && !TextUtils.isEmpty(user.mNickname) ? user.mNickname : info.getTitle();
        holder.name.setText(TextUtils.isEmpty(name) ? info.getId() : name);
        String face = user != null && !TextUtils.isEmpty(user.mFace) ? user.mFace : null;
        if (face == null && info.getIconUrlList() != null && !info.getIconUrlList().isEmpty()
                && info.getIconUrlList().get(0) instanceof String) {
            face = (String) info.getIconUrlList().get(0);
        }
        if (!TextUtils.isEmpty(face)) {
            ImageLoaderUtil.getInstance().displayImage(face, holder.avatar);
        }
        holder.summary.setText(lastMessageText(info.getLastMessage()));
        holder.time.setText(info.getLastMessageTime() > 0
                ? DateFormat.format("MM-dd HH:mm", info.getLastMessageTime() * 1000) : "");
        int unread = info.getUnRead();
        holder.messagenum.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.messagenum.setText(unread > 99 ? "99+" : String.valueOf(unread));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemListener != null) {
                    mItemListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mItemListener != null) {
                    mItemListener.onItemLongClick(holder.getAdapterPosition());
                }
                return true;
            }
        });
    }

    private static String lastMessageText(V2TIMMessage msg) {
        if (msg == null) {
            return "";
        }
        if (msg.getTextElem() != null && msg.getTextElem().getText() != null) {
            return msg.getTextElem().getText();
        }
        if (msg.getCustomElem() != null && msg.getCustomElem().getDescription() != null) {
            return msg.getCustomElem().getDescription();
        }
        switch (msg.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                return "[图片]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                return "[语音]";
            default:
                return "";
        }
    }

    /** One row: avatar, name and time, last message, unread badge. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final TextView name;
        public final TextView summary;
        public final TextView time;
        public final TextView messagenum;

        ViewHolder(Context context) {
            super(new LinearLayout(context));
            int pad = dp(context, 12);
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            avatar = new ImageView(context);
            avatar.setBackgroundColor(Color.LTGRAY);
            row.addView(avatar, new LinearLayout.LayoutParams(dp(context, 48), dp(context, 48)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, pad, 0);
            LinearLayout top = new LinearLayout(context);
            name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setSingleLine(true);
            top.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            time = new TextView(context);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            time.setTextColor(Color.GRAY);
            top.addView(time);
            texts.addView(top);
            summary = new TextView(context);
            summary.setTextColor(Color.GRAY);
            summary.setSingleLine(true);
            summary.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(summary);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            messagenum = new TextView(context);
            messagenum.setTextColor(Color.WHITE);
            messagenum.setBackgroundColor(Color.RED);
            messagenum.setGravity(Gravity.CENTER);
            messagenum.setMinWidth(dp(context, 20));
            row.addView(messagenum);
        }

        private static int dp(Context context, int dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
