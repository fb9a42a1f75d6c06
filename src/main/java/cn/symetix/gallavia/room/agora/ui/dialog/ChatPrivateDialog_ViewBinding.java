/*
 * Connects the private dialog's rootLayout and contentLayout fields to views in a given root by
 * id, and clears both on unbind. contentLayout must be a RelativeLayout, and unbind may be called
 * only once.
 */
package cn.symetix.gallavia.room.agora.ui.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class ChatPrivateDialog_ViewBinding implements Unbinder {
    private ChatPrivateDialog target;

    public ChatPrivateDialog_ViewBinding(ChatPrivateDialog target, View source) {
        this.target = target;

        target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", ViewGroup.class);
        target.contentLayout = Utils.findRequiredViewAsType(source, R.id.contentLayout, "field 'contentLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ChatPrivateDialog target = this.target;
        // A repeated unbind throws here, because the first call cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootLayout = null;
        target.contentLayout = null;
    }
}
