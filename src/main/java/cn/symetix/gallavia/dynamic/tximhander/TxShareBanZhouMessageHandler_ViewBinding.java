/*
 * Binds the cover image and the two text views of a TxShareBanZhouMessageHandler after the base
 * bindings, and clears them on unbind. Each lookup is required, so a layout without these ids
 * fails at bind time, and a second unbind throws.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TxShareBanZhouMessageHandler_ViewBinding extends BaseMessageHandler_ViewBinding {

    private TxShareBanZhouMessageHandler target;

    public TxShareBanZhouMessageHandler_ViewBinding(TxShareBanZhouMessageHandler target, View source) {
        super(target, source);

        this.target = target;

        target.cover_iv = Utils.findRequiredViewAsType(source, R.id.cover_iv, "field 'cover_iv'", ImageView.class);
        target.title_tv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'title_tv'", TextView.class);
        target.content_tv = Utils.findRequiredViewAsType(source, R.id.content_tv, "field 'content_tv'", TextView.class);
    }

    @Override
    public void unbind() {
        TxShareBanZhouMessageHandler target = this.target;
        // A null target shows the bindings were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cover_iv = null;
        target.title_tv = null;
        target.content_tv = null;

        // Base bindings are released after this class's own fields.
        super.unbind();
    }
}
