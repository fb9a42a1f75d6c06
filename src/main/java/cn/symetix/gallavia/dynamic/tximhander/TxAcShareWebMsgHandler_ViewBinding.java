/*
 * Binds the share-web card's image, title, subtitle and item layout after the base binding. unbind
 * nulls them and then lets the base binding clear its own. A second unbind throws because the
 * target is already gone.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TxAcShareWebMsgHandler_ViewBinding extends BaseMessageHandler_ViewBinding {
  private TxAcShareWebMsgHandler target;

  public TxAcShareWebMsgHandler_ViewBinding(TxAcShareWebMsgHandler target, View source) {
    super(target, source);

    this.target = target;

    target.iv_pic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'iv_pic'", ImageView.class);
    target.title_tv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'title_tv'", TextView.class);
    target.sub_title_tv = Utils.findRequiredViewAsType(source, R.id.sub_title_tv, "field 'sub_title_tv'", TextView.class);
    // Uses the untyped lookup because itemLayout is declared as a plain View.
    target.itemLayout = Utils.findRequiredView(source, R.id.itemLayout, "field 'itemLayout'");
  }

  @Override
  public void unbind() {
    TxAcShareWebMsgHandler target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_pic = null;
    target.title_tv = null;
    target.sub_title_tv = null;
    target.itemLayout = null;

    super.unbind();
  }
}
