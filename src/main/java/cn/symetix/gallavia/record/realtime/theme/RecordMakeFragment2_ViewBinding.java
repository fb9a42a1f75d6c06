/*
 * ButterKnife-style view binding for RecordMakeFragment2. The constructor first lets the parent
 * binding bind the inherited views, then finds five views by id in source and assigns them to the
 * fragment's fields; Utils.findRequiredViewAsType throws if a view is missing or of the wrong
 * type. unbind clears those fields and then the parent's.
 */
package cn.symetix.gallavia.record.realtime.theme;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.realtime.RecordMakeFragment_ViewBinding;
import cn.symetix.gallavia.widget.TabPageIndicator;

public class RecordMakeFragment2_ViewBinding extends RecordMakeFragment_ViewBinding {
    private RecordMakeFragment2 target;

    public RecordMakeFragment2_ViewBinding(RecordMakeFragment2 target, View source) {
        super(target, source);
        this.target = target;

        target.container_ll = Utils.findRequiredViewAsType(source, R.id.container_ll, "field 'container_ll'", ViewGroup.class);
        target.iv_score = Utils.findRequiredViewAsType(source, R.id.iv_score, "field 'iv_score'", ImageView.class);
        target.themeFilterLayout = Utils.findRequiredViewAsType(source, R.id.themeFilterLayout, "field 'themeFilterLayout'", ThemeViewPager.class);
        // The layout id pager fills the field btm_pager, so the id and the field name differ here.
        target.btm_pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'btm_pager'", ViewPager.class);
        target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
    }

    @Override
    public void unbind() {
        RecordMakeFragment2 target = this.target;
        if (target == null) {
            // target is set to null by the first unbind, so a second call throws instead of
            // clearing again.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.container_ll = null;
        target.iv_score = null;
        target.themeFilterLayout = null;
        target.btm_pager = null;
        target.indicator = null;

        super.unbind();
    }
}
