/*
 * Binds the fragment's four view fields by resource id when constructed and sets them back to null
 * in unbind. findRequiredViewAsType fails if a view is missing or has the wrong type, and the
 * field description is used in that error. unbind may run once only; a second call throws
 * IllegalStateException because target was already cleared.
 */
package cn.symetix.gallavia.room;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class ApplyMicListFragment_ViewBinding implements Unbinder{
    private ApplyMicListFragment target;

    @UiThread
    public ApplyMicListFragment_ViewBinding(ApplyMicListFragment target, View source) {
        this.target = target;

        target.tvEmptyView = Utils.findRequiredViewAsType(source, R.id.tvEmptyView, "field 'tvEmptyView'", TextView.class);
        target.requestMicBtn = Utils.findRequiredViewAsType(source, R.id.requestMicBtn, "field 'requestMicBtn'", TextView.class);
        target.micUserListView = Utils.findRequiredViewAsType(source, R.id.micUserListView, "field 'micUserListView'", RecyclerView.class);
        target.listLayout = Utils.findRequiredViewAsType(source, R.id.listLayout, "field 'listLayout'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        ApplyMicListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvEmptyView = null;
        target.requestMicBtn = null;
        target.micUserListView = null;
        target.listLayout = null;
    }
}
