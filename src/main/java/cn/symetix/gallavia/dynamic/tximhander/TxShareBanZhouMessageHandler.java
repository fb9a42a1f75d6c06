/*
 * Renders a shared accompaniment message: its cover, name and singer, in a transparent bubble.
 * Bind casts the message bean to TxAcShareBanZhouMsg and fills the views from its info. A click
 * then fetches the accompaniment by id and opens the accompaniment screen only if the request
 * finishes with the expected status.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.message.model.TxAcShareBanZhouMsg;
import cn.symetix.gallavia.mv.NoDoubleClickListener;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public class TxShareBanZhouMessageHandler extends BaseMessageHandler {

    ImageView cover_iv;
    TextView title_tv, content_tv;

    public TxShareBanZhouMessageHandler(FragmentActivity context, ViewGroup parent, View adapterView, ChatInfo chatInfo) {
        super(context, parent, adapterView, chatInfo);
    }

    @Override
    public void handTxAcNewStyleMessage(TUIMessageBean data, Object message, int position) {
        super.handTxAcNewStyleMessage(data, message, position);
        // The cast is unchecked, so only beans of this message type may be routed to this handler
        // or binding throws ClassCastException.
        TxAcShareBanZhouMsg banZhouMsg = (TxAcShareBanZhouMsg) data;
        // Without share info no views are updated and no click listener is set here, so the item
        // keeps whatever the base bind left.
        if(banZhouMsg.banZhouInfo != null) {
            // The placeholder drawable is shown when the cover fails to load, including a null
            // cover URL.
            GlideApp.with(mContext).load(banZhouMsg.banZhouInfo.cover).error(R.drawable.default_my).into(cover_iv);
            title_tv.setText("分享伴奏：" + banZhouMsg.banZhouInfo.name);
            content_tv.setText(banZhouMsg.banZhouInfo.songer);
            // NoDoubleClickListener is used so that a rapid second tap does not start a second
            // request.
            contentContainer.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View View) {
                    // The Song is created with only its id set; refresh() issues the request and
                    // the listener receives the result.
                    Song song = new Song();
                    song.bzid = banZhouMsg.banZhouInfo.id;
                    song.setListener(new SimpleRequestListener() {
                        @Override
                        public void onRequestFinished(RequestObj object) {
                            super.onRequestFinished(object);
                            // Only errno -1000 continues to the launch; any other value returns,
                            // so the screen opens only after a request that finished that way.
                            switch (object.getErrno()) {
                                case -1000:
                                    break;
                                default:
                                    return;
                            }
                            SimpleAccompanyActivity.launch(mContext, song);
                        }
                    });
                    song.refresh();
                }
            });
        }
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_message_share_banzhou;
    }

    /**
     * Transparent bubble backgrounds on both sides leave the share card's own layout visible.
     */
    @Override
    protected int leftBackground() {
        return R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }
}
