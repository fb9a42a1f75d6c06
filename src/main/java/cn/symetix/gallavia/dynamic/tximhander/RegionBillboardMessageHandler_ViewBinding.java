/*
 * Wires the two views of RegionBillboardMessageHandler by id after the base binding has run, and
 * clears them again on unbind.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class RegionBillboardMessageHandler_ViewBinding extends BaseMessageHandler_ViewBinding {
  private RegionBillboardMessageHandler target;

  public RegionBillboardMessageHandler_ViewBinding(RegionBillboardMessageHandler target,
      View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the inflated layout lacks the id or the view has another
    // type. The string names the field in that error.
    target.ivIncludeSongPic = Utils.findRequiredViewAsType(source, R.id.iv_include_song_pic, "field 'ivIncludeSongPic'", ImageView.class);
    target.tvIncludeContent = Utils.findRequiredViewAsType(source, R.id.tv_include_content, "field 'tvIncludeContent'", TextView.class);
  }

  @Override
  public void unbind() {
    RegionBillboardMessageHandler target = this.target;
    // A second unbind throws, because the first one set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIncludeSongPic = null;
    target.tvIncludeContent = null;

    // The handler's own fields are cleared before the base unbinding runs.
    super.unbind();
  }
}
