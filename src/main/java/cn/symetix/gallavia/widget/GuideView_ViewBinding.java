/*
 * Binds GuideView's view fields from the given source view by id. unbind nulls the same fields and
 * clears the target, so a second unbind throws.
 */
package cn.symetix.gallavia.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class GuideView_ViewBinding  implements Unbinder{

    private GuideView target;

    public GuideView_ViewBinding(GuideView target) {
        // Uses the target view itself as the source to search for ids.
        this(target, target);
    }

    public GuideView_ViewBinding(GuideView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or its view has a different type. The
        // quoted field name is used in that error message.
        target.tv_addvideo = Utils.findRequiredViewAsType(source, R.id.tv_addvideo, "field 'tv_addvideo'", TextView.class);
        target.tv_score = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tv_score'", TextView.class);
        target.fun_rl = Utils.findRequiredViewAsType(source, R.id.fun_rl, "field 'fun_rl'", RelativeLayout.class);
        target.tip_ll = Utils.findRequiredViewAsType(source, R.id.tip_ll, "field 'tip_ll'", LinearLayout.class);

    }

    @Override
    public void unbind() {
        GuideView target = this.target;
        // The target is cleared before the fields, so bindings can be released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_addvideo = null;
        target.tv_score = null;
        target.fun_rl = null;
        target.tip_ll = null;
    }
}
