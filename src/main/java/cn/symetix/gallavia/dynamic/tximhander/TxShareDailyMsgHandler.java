/*
 * Renders a shared post as a card: a picture, a video badge for video posts, and the author's
 * nickname. Bind keeps the post info in a field, so the click handler reads whichever post was
 * bound last. A click fetches the post by its tid and opens the player with a one-item list once
 * the request finishes with the expected status.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.message.model.TxAcShareDailyMsg;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.player.PlayerFragmentActivity;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WeiBo;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import java.util.ArrayList;

public class TxShareDailyMsgHandler extends BaseMessageHandler {

    ImageView iv_pic, video_tag_iv;
    TextView nickname_tv;
    /**
     * Kept between binds: a bean that is not a TxAcShareDailyMsg leaves the previous value in
     * place, and that earlier post is shown again.
     */
    private TxAcShareDailyMsg.DailyInfo dailyInfo;

    public TxShareDailyMsgHandler(FragmentActivity context, ViewGroup parent, View adapterView, ChatInfo chatInfo) {
        super(context, parent, adapterView, chatInfo);
    }

    @Override
    public void handTxAcNewStyleMessage(TUIMessageBean data, Object message, int position) {
        super.handTxAcNewStyleMessage(data, message, position);
        if (data instanceof TxAcShareDailyMsg)
            dailyInfo = ((TxAcShareDailyMsg) data).getDailyInfo();
        // With no post info the views keep their previous content and no click listener is set
        // here.
        if (dailyInfo == null)
            return;
        // The badge is shown only when the type is exactly "video"; a null type hides it.
        if ("video".equals(dailyInfo.getType())) {
            video_tag_iv.setVisibility(View.VISIBLE);
        } else {
            video_tag_iv.setVisibility(View.GONE);
        }
        // The image URL is preferred; the photo URL is the fallback when the image URL is null or
        // empty.
        String url = TextUtils.isEmpty(dailyInfo.getImage()) ? dailyInfo.getPhoto() : dailyInfo.getImage();
        GlideApp.with(mContext).load(url).into(iv_pic);
        nickname_tv.setText(dailyInfo.getNickname());

        contentContainer.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                WeiBo weiBo = new WeiBo();
                // The tid is read when the user clicks, so it belongs to the post bound most
                // recently.
                weiBo.tid = dailyInfo.tid;
                weiBo.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj object) {
                        super.onRequestFinished(object);
                        // Only errno -1000 continues to the player; any other value returns
                        // without launching.
                        switch (object.getErrno()) {
                            case -1000:
                                break;
                            default:
                                return;
                        }
                        // The player receives the fetched post both as the current item and as the
                        // only entry of its list.
                        ArrayList<WeiBo> weibos = new ArrayList<>();
                        weibos.add(weiBo);
                        PlayerFragmentActivity.launch(mContext, weiBo, weibos, true);
                    }
                });
                weiBo.refresh();
            }
        });
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_msg_share_daily;
    }

    /**
     * Transparent backgrounds on both sides leave only the card layout visible.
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
