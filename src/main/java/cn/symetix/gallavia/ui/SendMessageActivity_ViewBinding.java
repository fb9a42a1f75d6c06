/*
 * Assigns eight view fields of SendMessageActivity from its view tree in the constructor and sets
 * them back to null in unbind().
 */
package cn.symetix.gallavia.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.MyToggleButtonRed;

/** Binds the publish screen's @BindView fields by id (what ButterKnife's processor writes). */
public class SendMessageActivity_ViewBinding implements Unbinder {
    /**
     * Kept until unbind(); null means the bindings are already cleared.
     */
    private SendMessageActivity target;

    /**
     * Searches the window's decor view, so it must run after setContentView, or every lookup fails
     * and throws.
     */
    public SendMessageActivity_ViewBinding(SendMessageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Takes the view tree to search, so the bindings can come from a view other than the decor
     * view.
     */
    public SendMessageActivity_ViewBinding(SendMessageActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type, and the error text
        // names the field.
        target.iv_cover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'iv_cover'", ImageView.class);
        // ll_cover and ll_reply are plain View fields, so no type is checked.
        target.ll_cover = Utils.findRequiredView(source, R.id.ll_cover, "field 'll_cover'");
        // Both switches, sb_reply and sb_private, must be MyToggleButtonRed views.
        target.sb_reply = Utils.findRequiredViewAsType(source, R.id.sb_reply, "field 'sb_reply'", MyToggleButtonRed.class);
        target.rl_private = Utils.findRequiredViewAsType(source, R.id.rl_private, "field 'rl_private'", RelativeLayout.class);
        target.sb_private = Utils.findRequiredViewAsType(source, R.id.sb_private, "field 'sb_private'", MyToggleButtonRed.class);
        target.tv_cant_private_tip = Utils.findRequiredViewAsType(source, R.id.tv_cant_private_tip, "field 'tv_cant_private_tip'", TextView.class);
        target.ll_reply = Utils.findRequiredView(source, R.id.ll_reply, "field 'll_reply'");
        target.tv_cover = Utils.findRequiredViewAsType(source, R.id.tv_cover, "field 'tv_cover'", TextView.class);
    }

    @Override
    public void unbind() {
        SendMessageActivity target = this.target;
        // Calling unbind() a second time throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared first, so a repeat call reaches the check above.
        this.target = null;

        // Nulling the fields stops the activity holding its views after unbinding.
        target.iv_cover = null;
        target.ll_cover = null;
        target.sb_reply = null;
        target.rl_private = null;
        target.sb_private = null;
        target.tv_cant_private_tip = null;
        target.ll_reply = null;
        target.tv_cover = null;
    }
}
