/*
 * Renders a shared live-room card. It handles both the old JSON share format and the newer TUIKit
 * message bean, and both paths funnel into handleRoomInfo. That method shows the cover and a
 * provisional anchor name, then sends a room-info request. When the request finishes, it updates
 * the live-status label and the room name. The mBoundRoom field ties each response to the latest
 * bind, so a recycled row is not overwritten by an older room's result.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.ShareMessage;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.TxAcRoomShareMsg;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public class TxShareRoomMessageHandler extends BaseMessageHandler {

    @BindView(R.id.playing_tv)
    TextView playing_tv;

    @BindView(R.id.room_cover_iv)
    ImageView room_cover_iv;

    @BindView(R.id.anchor_name_tv)
    TextView anchor_name_tv;

    @BindView(R.id.content_ll)
    View content_ll;

    /**
     * The Room created by the most recent handleRoomInfo call; any finished request whose Room is
     * not this one is ignored.
     */
    private Room mBoundRoom;

    public TxShareRoomMessageHandler(FragmentActivity context, ViewGroup parentView, View containerView, ChatInfo chatInfo) {
        super(context, parentView, containerView, chatInfo);
    }

    @Override
    protected int leftBackground() {
        return R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_message_share_room;
    }

    @Override
    public void handAcOldMessageLocalOrRevdByTx(Message msg, Message pre, int position) {
        super.handAcOldMessageLocalOrRevdByTx(msg, pre, position);
        ShareMessage shareMessage = new ShareMessage().parseOut(msg.getJsonText());
        // For the sender's own messages the url field holds the room id itself. For received
        // messages it is a link whose rid query parameter is the id, e.g. "...?rid=123" gives
        // "123", or null if that parameter is absent.
        String rid = "";
        if (isMineMessage(msg.getFromId())) {
            rid = shareMessage.url;
        } else {
            Uri uri = Uri.parse(shareMessage.url);
            rid = uri.getQueryParameter("rid");
        }
        handleRoomInfo(rid, shareMessage.image, shareMessage.title);
    }

    @Override
    public void handTxAcNewStyleMessage(TUIMessageBean msg, Object object, int position) {
        super.handTxAcNewStyleMessage(msg, object, position);
        if(msg instanceof TxAcRoomShareMsg){
            TxAcRoomShareMsg msg1 = (TxAcRoomShareMsg) msg;
            // With no roomInfo nothing is bound, and the views keep their previous contents.
            if(msg1.roomInfo == null){
                return;
            }
            handleRoomInfo(msg1.roomInfo.roomid, msg1.roomInfo.room_bg, msg1.roomInfo.anchor_name);
        }
    }


    private void handleRoomInfo(String rid, String img, String anchor_name) {
        final Room room = new Room();
        // Replacing the bound room here makes any still-pending request from an earlier bind
        // stale.
        mBoundRoom = room;
        // The passed-in name is shown right away and is replaced by room.name once the info
        // request succeeds.
        anchor_name_tv.setText(anchor_name);
        room.rid = rid;
        room.getRoomInfo();
        room.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj requestObj) {
                super.onRequestFinished(requestObj);
                // Drops results for a room this holder no longer shows.
                if (room != mBoundRoom) {
                    return;
                }
                if (requestObj.getAPIKey() == APIKey.APIKey_Room_Info) {
                    // A non-null micUser shows the status label. Multi rooms get the chatting
                    // text, Show and FullShow get the live text, and any other class gets the
                    // singing text. With no micUser the label is hidden.
                    if (room.micUser != null) {
                        playing_tv.setVisibility(View.VISIBLE);
                        if (room.getRoomClass() == Room.RoomClass.Multi) {
                            playing_tv.setText("聊天中");
                        } else if (room.getRoomClass() == Room.RoomClass.Show || room.getRoomClass() == Room.RoomClass.FullShow) {
                            playing_tv.setText("直播中");
                        } else {
                            playing_tv.setText("欢唱中");
                        }
                    } else {
                        playing_tv.setVisibility(View.GONE);
                    }
                    anchor_name_tv.setText(room.name);
                }
            }
        });
        // A failed or missing cover loads the default_my drawable instead.
        GlideApp.with(mContext).load(img).error(R.drawable.default_my).into(room_cover_iv);

        contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures this call's rid, so the tap enters the room bound at that moment.
                gotoRoom(rid);
            }
        });
    }

}
