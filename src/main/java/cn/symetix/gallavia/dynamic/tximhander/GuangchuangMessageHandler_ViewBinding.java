/*
 * Assigns the picture and content views of GuangchuangMessageHandler after the base binding has
 * run. tvIncludeContent is looked up by the tv_include_content id, so the field name differs from
 * the id. A missing id makes findRequiredViewAsType fail.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class GuangchuangMessageHandler_ViewBinding extends BaseMessageHandler_ViewBinding {
    private GuangchuangMessageHandler target;

    public GuangchuangMessageHandler_ViewBinding(GuangchuangMessageHandler target, View view) {
        super(target, view);
        this.target = target;

        target.iv_pic = Utils.findRequiredViewAsType(view, R.id.iv_pic, "field 'iv_pic'", ImageView.class);
        target.tvIncludeContent = Utils.findRequiredViewAsType(view, R.id.tv_include_content, "field 'tvIncludeContent'", TextView.class);
    }

    @Override
    public void unbind() {
        GuangchuangMessageHandler target = this.target;
        // target is nulled on the first unbind, so a second call throws instead of clearing the
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_pic = null;
        target.tvIncludeContent = null;

        super.unbind();
    }
}
