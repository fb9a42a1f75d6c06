/*
 * Binds the family card's image and name views into the handler after the base binding has bound
 * its own fields; unbind clears them and then calls the base unbind.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TxShareFamilyMsgHandler_ViewBinding extends BaseMessageHandler_ViewBinding {
  private TxShareFamilyMsgHandler target;

  @UiThread
  public TxShareFamilyMsgHandler_ViewBinding(TxShareFamilyMsgHandler target, View source) {
    // The base binding runs first, so the inherited views are set before this class binds its own.
    super(target, source);

    this.target = target;

    target.iv_pic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'iv_pic'", ImageView.class);
    target.fname_tv = Utils.findRequiredViewAsType(source, R.id.fname_tv, "field 'fname_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    TxShareFamilyMsgHandler target = this.target;
    // A second unbind throws, because the line below nulls target on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_pic = null;
    target.fname_tv = null;

    super.unbind();
  }
}
