/*
 * Connects the chat panel's view fields to views in a given root layout by id, and clears them
 * again. The constructor looks up each required id and casts typed fields to their class; unbind
 * clears the target reference and every field, and it is valid only once.
 */
package cn.symetix.gallavia.room.agora.ui.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ChatMessageDialog_ViewBinding implements Unbinder {
    /**
     * Null after unbind; this is how a second unbind is detected.
     */
    private ChatMessageDialog target;

    public ChatMessageDialog_ViewBinding(ChatMessageDialog target, View source) {
        this.target = target;

        // findRequiredView and findRequiredViewAsType throw if the id is missing from the layout
        // or the view has the wrong type, so the layout must contain all nine ids.
        target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
        target.rl_follow = Utils.findRequiredView(source, R.id.rl_follow, "field 'rl_follow'");
        target.iv_follow = Utils.findRequiredView(source, R.id.iv_follow, "field 'iv_follow'");
        target.chat_msg_rcy = Utils.findRequiredViewAsType(source, R.id.chat_msg_rcy, "field 'chat_msg_rcy'", RecyclerView.class);
        target.chatUserName = Utils.findRequiredViewAsType(source, R.id.chatUserName, "field 'chatUserName'", TextView.class);
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
        target.topContainer = Utils.findRequiredViewAsType(source, R.id.topContainer, "field 'topContainer'", LinearLayout.class);
        target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", ViewGroup.class);
        target.vInputHolder = Utils.findRequiredView(source, R.id.v_input_holder, "field 'vInputHolder'");
    }

    @Override
    public void unbind() {
        ChatMessageDialog target = this.target;
        // A second unbind fails here, because the target was cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refresh_layout = null;
        target.rl_follow = null;
        target.iv_follow = null;
        target.chat_msg_rcy = null;
        target.chatUserName = null;
        target.ivBack = null;
        target.topContainer = null;
        target.rootLayout = null;
        target.vInputHolder = null;
    }
}
