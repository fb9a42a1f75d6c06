/*
 * Displays a shared song-list card: cover, a prefixed list name and the owner, with a tap that
 * opens the list's detail screen. Only a TxAcShareSongListMsg carrying non-null songListInfo is
 * bound. Any other message leaves the views as an earlier bind left them.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.message.model.TxAcShareSongListMsg;
import cn.symetix.gallavia.songlist.activity.SongListDetailActivity;

import com.garretra.kshare.GlideApp;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public class TxShareSongListMessageHandler extends BaseMessageHandler {
    @BindView(R.id.song_conver)
    ImageView song_conver;

    @BindView(R.id.song_name)
    TextView song_name;

    @BindView(R.id.singer_name)
    TextView singer_name;

    public TxShareSongListMessageHandler(FragmentActivity context, ViewGroup parentView, View containerView, ChatInfo chatInfo) {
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
        return R.layout.ac_message_share_song_list;
    }

    @Override
    public void handTxAcNewStyleMessage(TUIMessageBean msg, Object object, int position) {
        super.handTxAcNewStyleMessage(msg, object, position);
        if(msg instanceof TxAcShareSongListMsg){
            TxAcShareSongListMsg msg1 = (TxAcShareSongListMsg) msg;
            // Returns before any view or listener is touched when the info is missing.
            if(msg1.songListInfo == null){
                return;
            }
            // A cover that fails to load falls back to default_my.
            GlideApp.with(mContext).load(msg1.songListInfo.songlist_cover).error(R.drawable.default_my).into(song_conver);
            // The list name is shown after a fixed share-collection prefix.
            song_name.setText("分享合集："+msg1.songListInfo.songlist_name);
            singer_name.setText(msg1.songListInfo.songlist_ower);

            // Copied to a local, so the listener keeps this bind's id even if the bean changes
            // later.
            String songlistId = msg1.songListInfo.songlist_id;
            contentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SongListDetailActivity.launch(mContext, songlistId);
                }
            });
        }

    }
}
