/*
 * Attaches the two views that RecordMvDYActivity adds, on top of the views bound by the base class
 * binding. The one-argument constructor binds against the window's decor view. unbind clears both
 * fields, then delegates to the base class.
 */
package cn.symetix.gallavia.mv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class RecordMvDYActivity_ViewBinding extends RecordMvBaseActivity_ViewBinding {

    private RecordMvDYActivity target;

    public RecordMvDYActivity_ViewBinding(RecordMvDYActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public RecordMvDYActivity_ViewBinding(RecordMvDYActivity target, View source) {
        super(target, source);

        this.target = target;

        // Both views are required, so a layout without either id or with the wrong view type fails
        // at bind time.
        target.changeFaceParent = Utils.findRequiredViewAsType(source, R.id.change_face_parent, "field 'changeFaceParent'", ViewGroup.class);
        target.mRecordChangeFace = Utils.findRequiredViewAsType(source, R.id.record_btn_change_face, "field 'mRecordChangeFace'", ImageView.class);
    }

    @Override
    public void unbind() {
        RecordMvDYActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before anything else, so a second unbind call throws instead of
        // running twice.
        this.target = null;

        target.changeFaceParent = null;
        target.mRecordChangeFace = null;

        super.unbind();
    }
}
