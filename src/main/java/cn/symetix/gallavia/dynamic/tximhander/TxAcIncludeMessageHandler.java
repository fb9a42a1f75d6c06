/*
 * Renders an include card with a title, a picture and two lines of content from a JSON payload.
 * The payload comes either from an old-style Message's JSON text or from a TxAcIncludeMessage's
 * includeJson. Each entry point runs the base handling and then realHandleMessage. Clicking the
 * content container opens the player with the parsed tid.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.IncludeMessage;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.TxAcIncludeMessage;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public class TxAcIncludeMessageHandler extends BaseMessageHandler {

    @BindView(R.id.iv_include_song_pic)
    ImageView   ivIncludeSongPic;
    @BindView(R.id.tv_include_content)
    TextView    tvIncludeContent;
    @BindView(R.id.tv_include_title)
    TextView    tv_include_title;

    public TxAcIncludeMessageHandler(FragmentActivity activity, ViewGroup rootContainer, View rootContainerClone, ChatInfo chatInfo) {
        super(activity, rootContainer, rootContainerClone, chatInfo);
    }

    @Override
    public void handAcOldMessageLocalOrRevdByTx(Message message, Message preMessage, int position) {
        super.handAcOldMessageLocalOrRevdByTx(message, preMessage, position);
        realHandleMessage(message.getJsonText());
    }

    @Override
    public void handTxAcNewStyleMessage(TUIMessageBean tuiMessageBean, Object presenter, int position) {
        super.handTxAcNewStyleMessage(tuiMessageBean, presenter, position);
        // Beans of any other type get only the base handling, with no card content or click
        // listener.
        if(tuiMessageBean instanceof TxAcIncludeMessage){
            realHandleMessage(((TxAcIncludeMessage)tuiMessageBean).getIncludeInfo().includeJson);
        }
    }

    private void realHandleMessage(String jsonText) {
        // When parsing yields null, the views keep their previous content. The click listener is
        // still installed but does nothing.
        final IncludeMessage includeMessage = new IncludeMessage().parseOut(jsonText);
        if (includeMessage != null) {
            this.tv_include_title.setText(includeMessage.title);
            // The default picture is set before loading, so the view does not keep the previous
            // bind's picture while the new one loads.
            this.ivIncludeSongPic.setImageResource(R.drawable.song_default);
            ImageLoaderUtil.getInstance().displayImage(includeMessage.pic, this.ivIncludeSongPic);
            tvIncludeContent.setText(includeMessage.content);
            // Size 12 in scaled pixels, capped at two lines. Clearing the movement method stops
            // the text view from scrolling or handling link clicks.
            tvIncludeContent.setTextSize(12);
            tvIncludeContent.setMaxLines(2);
            tvIncludeContent.setMovementMethod(null);
        }
        // The listener is replaced on each bind and captures this bind's includeMessage.
        contentContainer.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
            if (includeMessage != null) {
                gotoPlayer(includeMessage.tid);
            }
            }
        });
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_message_irhl;
    }

}
