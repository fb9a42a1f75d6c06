/*
 * Connects the MVGuideFragment's five view fields to the views with matching ids in the inflated
 * layout. unbind releases them again.
 */
package cn.symetix.gallavia.mv;

import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class MVGuideFragment_ViewBinding implements Unbinder {
    private MVGuideFragment target;

    @UiThread
    public MVGuideFragment_ViewBinding(MVGuideFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source or the view has a different type, so
        // the layout has to contain all five views.
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", ViewGroup.class);
        target.anchorView = Utils.findRequiredViewAsType(source, R.id.anchorView, "field 'anchorView'", ImageView.class);
        target.indicatorView = Utils.findRequiredViewAsType(source, R.id.ivIndicator, "field 'indicatorView'", ImageView.class);
        target.tipView = Utils.findRequiredViewAsType(source, R.id.ivTips, "field 'tipView'", ImageView.class);
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.mvVideoView, "field 'mVideoView'", SurfaceView.class);
    }

    @Override
    public void unbind() {
        MVGuideFragment target = this.target;
        // A second unbind call throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields releases the views once the fragment's view is gone.
        target.rootView = null;
        target.anchorView = null;
        target.indicatorView = null;
        target.tipView = null;
        target.mVideoView = null;
    }
}
