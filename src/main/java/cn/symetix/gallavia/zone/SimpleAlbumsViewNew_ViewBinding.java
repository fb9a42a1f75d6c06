/*
 * Binds SimpleAlbumsViewNew's fields to views found under a source view by id. Each lookup is
 * required, so a missing id fails at construction with the field name in the message. unbind nulls
 * the same fields. A second unbind throws IllegalStateException because the target reference is
 * cleared first.
 */
package cn.symetix.gallavia.zone;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SimpleAlbumsViewNew_ViewBinding implements Unbinder {
    private SimpleAlbumsViewNew target;

    public SimpleAlbumsViewNew_ViewBinding(SimpleAlbumsViewNew target) {
        // The single-argument form uses the view itself as the lookup root.
        this(target, target);
    }

    public SimpleAlbumsViewNew_ViewBinding(SimpleAlbumsViewNew target, View source) {
        this.target = target;

        target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
        target.tv_count = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tv_count'", TextView.class);
        target.tv_add_alnums = Utils.findRequiredViewAsType(source, R.id.tv_add_alnums, "field 'tv_add_alnums'", TextView.class);
        target.ll_pics = Utils.findRequiredViewAsType(source, R.id.ll_pics, "field 'll_pics'", LinearLayout.class);
        // The three required image views, taken in pic1, pic2, pic3 order, make up the preview
        // list. That order is the order in which setImages fills thumbnails.
        target.userImagePreviewList = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.iv_pic1, "field 'userImagePreviewList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_pic2, "field 'userImagePreviewList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_pic3, "field 'userImagePreviewList'", ImageView.class));
    }

    @Override
    public void unbind() {
        SimpleAlbumsViewNew target = this.target;
        // Guards against double unbinding; the target reference is cleared before the fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rl_main = null;
        target.tv_count = null;
        target.tv_add_alnums = null;
        target.ll_pics = null;
        target.userImagePreviewList = null;
    }
}
