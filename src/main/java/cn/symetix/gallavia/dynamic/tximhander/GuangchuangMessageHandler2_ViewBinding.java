/*
 * Finds image_iv in the inflated view and assigns it to GuangchuangMessageHandler2 once the base
 * binding is done. unbind nulls it before the base fields are released.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class GuangchuangMessageHandler2_ViewBinding extends BaseMessageHandler_ViewBinding {
    private GuangchuangMessageHandler2 target;

    public GuangchuangMessageHandler2_ViewBinding(GuangchuangMessageHandler2 target, View view) {
        super(target, view);
        this.target = target;

        target.image_iv = Utils.findRequiredViewAsType(view, R.id.image_iv, "field 'image_iv'", ImageView.class);
    }

    @Override
    public void unbind() {
        GuangchuangMessageHandler2 target = this.target;
        // target is nulled on the first unbind, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.image_iv = null;

        super.unbind();
    }
}
