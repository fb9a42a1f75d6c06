/*
 * Looks up the seven views of RichViewHandler by id, stores them in its fields, and clears them on
 * unbind. It implements Unbinder directly, so there is no base binding to run or release.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class RichViewHandler_ViewBinding implements Unbinder {
  private RichViewHandler target;

  public RichViewHandler_ViewBinding(RichViewHandler target, View source) {
    this.target = target;

    // Each lookup throws if the inflated row lacks the id or the view has another type, so binding
    // fails in the constructor rather than later.
    target.message_time = Utils.findRequiredViewAsType(source, R.id.message_time, "field 'message_time'", TextView.class);
    // Field names and ids differ here: richLayout reads item_message_rich_layout, holderImage
    // reads message_image and holderImageLayout reads message_image_layout. A layout change must
    // keep these ids.
    target.richLayout = Utils.findRequiredViewAsType(source, R.id.item_message_rich_layout, "field 'richLayout'", LinearLayout.class);
    target.holderImage = Utils.findRequiredViewAsType(source, R.id.message_image, "field 'holderImage'", ImageView.class);
    target.holderImageLayout = Utils.findRequiredViewAsType(source, R.id.message_image_layout, "field 'holderImageLayout'", ViewGroup.class);
    target.message_title = Utils.findRequiredViewAsType(source, R.id.message_title, "field 'message_title'", TextView.class);
    target.message_text = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'message_text'", TextView.class);
    target.messageType = Utils.findRequiredViewAsType(source, R.id.message_type, "field 'messageType'", TextView.class);
  }

  @Override
  public void unbind() {
    RichViewHandler target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the views.
    target.message_time = null;
    target.richLayout = null;
    target.holderImage = null;
    target.holderImageLayout = null;
    target.message_title = null;
    target.message_text = null;
    target.messageType = null;
  }
}
