/*
 * Renders a shared work card with cover, title and a second line, where tapping opens the player
 * for that work. Old JSON shares and new TUIKit beans both reduce to the same four values and go
 * through handleZuoPinInfo. That method is the only place the views and the click listener are
 * set. A new-style message with no zuoPinInfo binds nothing.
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
import cn.symetix.gallavia.message.model.TxAcZuoPinShareMsg;

import com.garretra.kshare.GlideApp;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public class TxShareZuoPinMessageHandler extends BaseMessageHandler {

    @BindView(R.id.song_conver)
    ImageView song_conver;

    @BindView(R.id.song_name)
    TextView song_name;

    @BindView(R.id.singer_name)
    TextView singer_name;

    @BindView(R.id.itemLayout)
    View itemLayout;

    public TxShareZuoPinMessageHandler(FragmentActivity context, ViewGroup parentView, View containerView, ChatInfo chatInfo) {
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
        return R.layout.ac_message_item_zuopin;
    }

    @Override
    public void handAcOldMessageLocalOrRevdByTx(Message msg, Message pre, int position) {
        super.handAcOldMessageLocalOrRevdByTx(msg, pre, position);
        ShareMessage shareMessage = new ShareMessage().parseOut(msg.getJsonText());
        String tid = "";
        // Own messages keep the work id directly in url. Received ones carry a link whose id query
        // parameter is extracted, e.g. "...?id=77" gives "77", or null if that parameter is
        // absent.
        if (isMineMessage(msg.getFromId())) {
            tid = shareMessage.url;
        } else {
            Uri uri = Uri.parse(shareMessage.url);
            tid = uri.getQueryParameter("id");
        }
        // The share's content text is what ends up in the singer line.
        handleZuoPinInfo(tid, shareMessage.image, shareMessage.title, shareMessage.content);
    }

    @Override
    public void handTxAcNewStyleMessage(TUIMessageBean msg, Object object, int position) {
        super.handTxAcNewStyleMessage(msg, object, position);
        if (msg instanceof TxAcZuoPinShareMsg) {
            TxAcZuoPinShareMsg msg1 = (TxAcZuoPinShareMsg) msg;
            TxAcZuoPinShareMsg.ZuoPinInfo info = msg1.zuoPinInfo;
            // Without info, none of the views or the listener are updated.
            if (info != null) {
                handleZuoPinInfo(info.tid, info.image, info.title, info.content);
            }
        }
    }

    /**
     * Each call overwrites the cover, both texts and the click target, so a recycled row shows
     * only the latest message.
     */
    private void handleZuoPinInfo(String tid, String coverUrl, String title, String singer) {
        GlideApp.with(mContext).load(coverUrl).error(R.drawable.default_my).into(song_conver);
        song_name.setText(title);
        singer_name.setText(singer);

        // The listener captures this call's tid, so the tap always opens the work that was bound
        // here.
        contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPlayer(tid);
            }
        });
    }
}
