package cn.symetix.gallavia.sing.fragment;

import android.view.View;
import com.garretra.kshare.widget.AutoSlideGallery;
import com.garretra.kshare.widget.FlowIndicator;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/** Fills the view fields of SingAdFragment from the inflated layout; a missing id or another type throws, naming the field. */
public class SingAdFragment_ViewBinding implements Unbinder {
  private SingAdFragment target;

  public SingAdFragment_ViewBinding(SingAdFragment target, View source) {
    this.target = target;

    target.advSlideGallery = Utils.findRequiredViewAsType(source, R.id.adv_sliding_gallery, "field 'advSlideGallery'", AutoSlideGallery.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.adv_sliding_indicator, "field 'indicator'", FlowIndicator.class);
    target.mHeadBannerLayout = Utils.findRequiredView(source, R.id.mHeadBannerLayout, "field 'mHeadBannerLayout'");
  }

  @Override
  public void unbind() {
    SingAdFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.advSlideGallery = null;
    target.indicator = null;
    target.mHeadBannerLayout = null;
  }
}
