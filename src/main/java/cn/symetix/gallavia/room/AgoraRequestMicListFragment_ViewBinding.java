/*
 * Connects the fragment's five view fields to views in the inflated layout. The constructor looks
 * up each id as a required view of the stated type, and unbind sets the fields back to null and
 * drops the target.
 */
package cn.symetix.gallavia.room;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class AgoraRequestMicListFragment_ViewBinding implements Unbinder {
    private AgoraRequestMicListFragment target;

    public AgoraRequestMicListFragment_ViewBinding(AgoraRequestMicListFragment target, View source) {
        this.target = target;

        target.tvRequestMicTitle = Utils.findRequiredViewAsType(source, R.id.tvRequestMicTitle, "field 'tvRequestMicTitle'", TextView.class);
        target.tvEmptyView = Utils.findRequiredViewAsType(source, R.id.tvEmptyView, "field 'tvEmptyView'", TextView.class);
        target.requestMicBtn = Utils.findRequiredViewAsType(source, R.id.requestMicBtn, "field 'requestMicBtn'", TextView.class);
        target.micUserListView = Utils.findRequiredViewAsType(source, R.id.micUserListView, "field 'micUserListView'", RecyclerView.class);
        target.listLayout = Utils.findRequiredViewAsType(source, R.id.listLayout, "field 'listLayout'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        AgoraRequestMicListFragment target = this.target;
        // Because the target is cleared below, a second unbind throws instead of clearing the
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvRequestMicTitle = null;
        target.tvEmptyView = null;
        target.requestMicBtn = null;
        target.micUserListView = null;
        target.listLayout = null;
    }
}
