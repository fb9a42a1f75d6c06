/*
 * Finds the three views that GuangchuangMessageHandler3 reads and assigns them to its fields after
 * the base binding. findRequiredViewAsType fails if an id is missing from the layout or names a
 * view of another type. unbind nulls the fields before the base class unbinds.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class GuangchuangMessageHandler3_ViewBinding extends BaseMessageHandler_ViewBinding {
    private GuangchuangMessageHandler3 target;

    public GuangchuangMessageHandler3_ViewBinding(GuangchuangMessageHandler3 target, View view) {
        super(target, view);
        this.target = target;

        target.room_cover_iv = Utils.findRequiredViewAsType(view, R.id.room_cover_iv, "field 'room_cover_iv'", ImageView.class);
        target.circle_iv = Utils.findRequiredViewAsType(view, R.id.circle_iv, "field 'circle_iv'", ImageView.class);
        target.anchor_name_tv = Utils.findRequiredViewAsType(view, R.id.anchor_name_tv, "field 'anchor_name_tv'", TextView.class);
    }

    @Override
    public void unbind() {
        GuangchuangMessageHandler3 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so a repeated unbind throws at the check above.
        this.target = null;

        target.room_cover_iv = null;
        target.circle_iv = null;
        target.anchor_name_tv = null;

        super.unbind();
    }
}
