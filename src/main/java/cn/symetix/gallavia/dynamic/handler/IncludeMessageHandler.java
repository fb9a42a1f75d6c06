/*
 * Binds a message whose JSON parses into an IncludeMessage as a title, a cover image and a
 * two-line summary. On click it parses the JSON again and opens the player for the payload's tid.
 * Binding runs the base handle first, and when parsing yields null the views are left unchanged.
 */
package cn.symetix.gallavia.dynamic.handler;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.IncludeMessage;
import cn.symetix.gallavia.dynamic.MessageViewHolder;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

/**
 * 入围热榜
 */
public class IncludeMessageHandler extends BaseMessageHandler {

    public IncludeMessageHandler(FragmentActivity context, ViewGroup rootView, Talk talk) {
        super(context, rootView, talk);
    }

    @Override
    public void handle(ViewGroup container, MessageViewHolder holder, Message message, Message messageOld, int position) {
        super.handle(container, holder, message, messageOld, position);
        ImageView image = (ImageView) holder.getView(R.id.iv_include_song_pic);
        TextView content = (TextView) holder.getView(R.id.tv_include_content);
        IncludeMessage includeMessage = new IncludeMessage().parseOut(message.getJsonText());
        if (includeMessage != null) {
            holder.setText(R.id.tv_include_title, includeMessage.title);
            // The default song drawable is set before the loader request, so the view shows the
            // placeholder until the payload's picture is displayed.
            image.setImageResource(R.drawable.song_default);
            ImageLoaderUtil.getInstance().displayImage(includeMessage.pic, image);
            content.setText(includeMessage.content);
            content.setTextSize(12);
            content.setMaxLines(2);
            // Clearing the movement method keeps this plain summary from being handled as
            // clickable or scrollable text.
            content.setMovementMethod(null);
        }
    }

    @Override
    protected void onMessageClick(Message message) {
        IncludeMessage includeMessage = new IncludeMessage().parseOut(message.getJsonText());
        if (includeMessage != null) {
            gotoPlayer(includeMessage.tid);
        }
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_message_irhl;
    }

}
