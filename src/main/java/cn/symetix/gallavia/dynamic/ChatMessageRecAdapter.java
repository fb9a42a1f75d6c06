/*
 * Backs a chat RecyclerView with two lists shown as one. Older Message items take the first
 * positions and live TUIMessageBean items follow, so each position conversion adds or subtracts
 * mOldMessage.size(). MessageViewHolderFactory picks the view type for each item and builds the
 * holders. Chat callbacks arrive through IMessageAdapter: onDataSourceChanged swaps the live list,
 * and the onViewNeedRefresh overloads send the matching RecyclerView notifications and scroll to
 * the end.
 */
package cn.symetix.gallavia.dynamic;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.symetix.gallavia.dynamic.txim.interfaces.IMsgOperationListener;
import cn.symetix.gallavia.dynamic.tximhander.BaseRecylerViewHolder;
import cn.symetix.gallavia.dynamic.tximhander.MessageViewHolderFactory;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.room.message.RoomGamePhizMessage;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.interfaces.IMessageAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageRecAdapter extends RecyclerView.Adapter<BaseRecylerViewHolder> implements IMessageAdapter {


    private static final int SCROLL_TO_END_OFFSET = -999999;
    private FragmentActivity context;
    private IMsgOperationListener msgOperationListener;//消息点击监听器

    private List<TUIMessageBean> mDataSource = new ArrayList<>();//即时消息listview数据源
    private List<Message> mOldMessage = new ArrayList<>();//旧消息

    private RecyclerView mRecyclerView;


    private boolean canClickAvatar = true;//是否允许点击头像

    private ChatInfo talk;//会话

    private RoomGameHelper mRoomGameHelper = new RoomGameHelper();//聊天户游戏帮助



    public ChatMessageRecAdapter(FragmentActivity context, ChatInfo talk, RecyclerView mRecyclerView){
        this.context = context;
        this.talk = talk;
        this.mRecyclerView = mRecyclerView;
        // Repaints the whole list only when the game update carries a RoomGamePhizMessage; other
        // game state changes are ignored.
        mRoomGameHelper.addObserver(new RoomGameHelper.Observer() {
            @Override
            public void onStateChange(RoomGameHelper.GameInfo info) {
                if(!(info.iText instanceof RoomGamePhizMessage)){
                    return;
                }
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public BaseRecylerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is read when each holder is created, so holders built before
        // setMsgOperationListener keep the value the field had then.
        return MessageViewHolderFactory.getInstance(parent,talk,canClickAvatar,mRoomGameHelper,msgOperationListener,viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecylerViewHolder holder, int position) {

        // Position 0 passes null. Where the two lists meet, the previous item is the last Message
        // and the current one is the first TUIMessageBean.
        Object prevObject = null;

        if(position > 0){
            prevObject = getItem(position-1);
        }

        holder.handle(getItem(position),prevObject,position);
    }

    @Override
    public int getItemViewType(int position) {
        return MessageViewHolderFactory.getItemViewType(getItem(position));
    }

    @Override
    public int getItemCount() {
        if(mDataSource == null){
            return mOldMessage.size();
        }
        return mDataSource.size() + mOldMessage.size();
    }



    /**
     * Prepends the batch above all current items and reports list.size() rows inserted at position
     * 0 through type 2. An empty batch sends no notification.
     */
    public void addOldMessageLis(List list){
        mOldMessage.addAll(0, list);
        onViewNeedRefresh(2,list.size());
    }

    public void addNewMessage(TUIMessageBean messageBean){
        mDataSource.add(messageBean);
        // The new item's position is the total minus one: 3 old messages plus 4 live ones after
        // the add gives position 6.
        notifyItemInserted(mOldMessage.size() + mDataSource.size() - 1);
    }

    /**
     * 获取列表中的消息
     */
    public Object getItem(int position){

        // With 3 old messages, position 1 reads mOldMessage[1] and position 5 reads
        // mDataSource[2]. A position at or past the total throws from get.
        int oldMessageSize = mOldMessage.size();

        if(oldMessageSize>position){
            return mOldMessage.get(position);
        }

        return  mDataSource.get(position-oldMessageSize);
    }

    /**
     * 获取即时消息数据源中的第一条消息
     */
    public TUIMessageBean getTxLastMsg(){
        return mDataSource.size()>0?mDataSource.get(0):null;
    }


    /**
     * 获取消息在viewAdpater中的索引
     */
   public int getMsgAdapterPosition(Object msg){
       // indexOf matches by equals. Old messages need no offset; live messages are shifted by the
       // old count. A result of -1 means the message was not found or has an unsupported type.
       if(msg instanceof Message){
           return mOldMessage.indexOf(msg);
       }else if(msg instanceof TUIMessageBean){
           int index = mDataSource.indexOf(msg);
           return index == -1 ? -1 : mOldMessage.size() + index;
       }
       return -1;
   }

    public List<TUIMessageBean> getDataSource() {
        return mDataSource;
    }

    @Override
    public void onDataSourceChanged(List<TUIMessageBean> messageInfos) {
        // Only swaps the reference. Nothing is notified until a later onViewNeedRefresh or notify
        // call.
        mDataSource = messageInfos;
    }

    public void setMsgOperationListener(IMsgOperationListener msgOperationListener) {
        this.msgOperationListener = msgOperationListener;
    }


    /**
     * 滚动到底部
     */
    public void scrollToEnd(){

        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();

        int itemCount = getItemCount();

        // An empty list is skipped because itemCount-1 would be -1.
        if(manager instanceof LinearLayoutManager && itemCount>0){
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(itemCount-1, SCROLL_TO_END_OFFSET);
        }

    }


    @Override
    public void onViewNeedRefresh(int type, int start) {
        // Type 2 inserts start rows at the top without scrolling. Type 8 inserts start rows at the
        // bottom. Type 0 and any unlisted type redraw everything. Every type except 2 then scrolls
        // to the end.
        if (type == 0) {
            notifyDataSetChanged();
            scrollToEnd();
        } else if (type == 8) {
            // Here start is the number of rows just appended: with 10 items and start 3, positions
            // 7 through 9 are reported.
            notifyItemRangeInserted(getItemCount() - start, start);
            scrollToEnd();
        } else if (type == 2) {
            if(start != 0){
                notifyItemRangeInserted(0, start);
            }
        }else {
            notifyDataSetChanged();
            scrollToEnd();
        }
    }

    @Override
    public void onViewNeedRefresh(int type, TUIMessageBean messageInfo) {
        if (type == 4) {
            // Type 4 replaces the equal element in place and redraws only its row. A message not
            // in the live list is ignored.
            int index = mDataSource.indexOf(messageInfo);
            if(index == -1){
                return;
            }
            mDataSource.set(index,messageInfo);
            int adapterPosition = getMsgAdapterPosition(messageInfo);
            if (adapterPosition == -1) {
                return;
            }
            notifyItemChanged(adapterPosition);
        } else if (type == 5) {
            // Type 5 notifies only while the message is still in mDataSource; otherwise it returns
            // without any notification.
            int adapterPosition = getMsgAdapterPosition(messageInfo);
            if (adapterPosition == -1) {
                return;
            }
            notifyItemRemoved(adapterPosition);
        }
    }

    /**
     * 删除旧消息
     */
    public void removeOldMessage(Message message){
        // The index is read before removal because indexOf would return -1 afterwards. Old
        // messages start at position 0, so this index is also the adapter position.
        int index = mOldMessage.indexOf(message);
        mOldMessage.remove(message);
        if (index == -1) {
            return;
        }
        notifyItemRemoved(index);
    }

    @Override
    public void onScrollToEnd() {

    }
}
