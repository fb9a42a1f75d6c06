/*
 * Unbinder that fills the two text-view fields of a TimeLinearlayout by looking them up by id
 * under a source view, and sets them to null again on unbind. It holds the target until unbind,
 * which may run only once.
 */
package cn.symetix.gallavia.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TimeLinearlayout_ViewBinding implements Unbinder {
    private TimeLinearlayout target;

    @UiThread
    public TimeLinearlayout_ViewBinding(TimeLinearlayout target) {
        // The one-argument form searches the target itself as the source view.
        this(target, target);
    }

    @UiThread
    public TimeLinearlayout_ViewBinding(TimeLinearlayout target, View source) {
        this.target = target;

        // The string names the field in the exception thrown when the id is missing or the view
        // has another type.
        target.scrollTimeTv = Utils.findRequiredViewAsType(source, R.id.scroll_time_tv, "field 'scrollTimeTv'", TextView.class);
        target.totalTimeTv = Utils.findRequiredViewAsType(source, R.id.total_time_tv, "field 'totalTimeTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TimeLinearlayout target = this.target;
        // target is set to null on the first call, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.scrollTimeTv = null;
        target.totalTimeTv = null;
    }
}
