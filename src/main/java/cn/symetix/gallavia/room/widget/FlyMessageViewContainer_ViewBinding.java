/*
 * Binds the seven child views of FlyMessageViewContainer to its package-private fields by id, and
 * clears them on unbind. ButterKnife.bind(this) in the container's initView locates this class and
 * builds it, with the container serving as both target and view source.
 */
package cn.symetix.gallavia.room.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.FlySvgaImageView;

public class FlyMessageViewContainer_ViewBinding implements Unbinder {
  private FlyMessageViewContainer target;

  public FlyMessageViewContainer_ViewBinding(FlyMessageViewContainer target) {
    this(target, target);
  }

  public FlyMessageViewContainer_ViewBinding(FlyMessageViewContainer target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the inflated layout or the view has a different
    // type, so initView fails fast on a mismatched layout.
    target.fly_content_ll = Utils.findRequiredViewAsType(source, R.id.fly_content_ll, "field 'fly_content_ll'", ViewGroup.class);
    target.messageLayout = Utils.findRequiredViewAsType(source, R.id.fly_message_layout, "field 'messageLayout'", ViewGroup.class);
    target.leftImage = Utils.findRequiredViewAsType(source, R.id.fly_left_image, "field 'leftImage'", ImageView.class);
    target.rightImage = Utils.findRequiredViewAsType(source, R.id.fly_right_image, "field 'rightImage'", ImageView.class);
    target.messageText = Utils.findRequiredViewAsType(source, R.id.fly_message_text, "field 'messageText'", TextView.class);
    target.anim_text_container = Utils.findRequiredViewAsType(source, R.id.anim_text_container, "field 'anim_text_container'", HorizontalScrollView.class);
    target.svga_view = Utils.findRequiredViewAsType(source, R.id.svga_view, "field 'svga_view'", FlySvgaImageView.class);
  }

  @Override
  public void unbind() {
    FlyMessageViewContainer target = this.target;
    // target is nulled after the first unbind, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fly_content_ll = null;
    target.messageLayout = null;
    target.leftImage = null;
    target.rightImage = null;
    target.messageText = null;
    target.anim_text_container = null;
    target.svga_view = null;
  }
}
