/*
 * Binds HePaiFragment's four extra views from the inflated layout after the parent binding has
 * run, and clears them again on unbind. Each lookup is a required one, so a layout missing any of
 * these ids fails at bind time rather than later.
 */
package cn.symetix.gallavia.record.hepai;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.realtime.RecordMusicFragment2_ViewBinding;

public class HePaiFragment_ViewBinding extends RecordMusicFragment2_ViewBinding {
    private HePaiFragment target;

    public HePaiFragment_ViewBinding(
            HePaiFragment target, View source) {
        super(target, source);
        this.target = target;

        target.iv_1 = Utils.findRequiredViewAsType(source, R.id.iv_1, "field 'iv_1'", ImageView.class);
        target.btm_container1 = Utils.findRequiredView(source, R.id.btm_container1, "field 'btm_container1'");
        target.ll_setting = Utils.findRequiredView(source, R.id.ll_setting, "field 'll_setting'");
        target.record_status_layout = Utils.findRequiredView(source, R.id.record_status_layout, "field 'record_status_layout'");
    }

    /**
     * Clears the four fields and then the parent's. Because target is nulled first, a second
     * unbind throws IllegalStateException.
     */
    @Override
    public void unbind() {
        HePaiFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_1 = null;
        target.btm_container1 = null;
        target.ll_setting = null;
        target.record_status_layout = null;

        super.unbind();
    }
}
