/*
 * Binds the picture view and the progress overlay views of a TxImageMessageHandler after the base
 * bindings, and nulls them on unbind. Unbind may run only once. The handler uses these fields both
 * during a bind and in later download callbacks.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TxImageMessageHandler_ViewBinding extends BaseMessageHandler_ViewBinding {
    private TxImageMessageHandler target;

    public TxImageMessageHandler_ViewBinding(TxImageMessageHandler target, View source) {
        super(target, source);

        this.target = target;

        // A missing id or a view of another type makes the lookup throw with the field's name in
        // the message.
        target.picktureView = Utils.findRequiredViewAsType(source, R.id.content_image_iv, "field 'picktureView'", ImageView.class);
        target.progress_ll = Utils.findRequiredViewAsType(source, R.id.progress_ll, "field 'progress_ll'", LinearLayout.class);
        target.progress_tv = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'progress_tv'", TextView.class);

    }

    @Override
    public void unbind() {
        TxImageMessageHandler target = this.target;
        // A second unbind finds a null target and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.picktureView = null;
        target.progress_ll = null;
        target.progress_tv = null;

        super.unbind();
    }
}
