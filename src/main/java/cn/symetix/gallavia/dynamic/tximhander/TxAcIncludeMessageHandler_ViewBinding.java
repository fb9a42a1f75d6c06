/*
 * Binds the three include card fields to their ids in the source view and nulls them before the
 * base unbind. A missing id or a view of the wrong type fails with an exception naming the field,
 * and a second unbind throws IllegalStateException.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TxAcIncludeMessageHandler_ViewBinding extends BaseMessageHandler_ViewBinding {
  private TxAcIncludeMessageHandler target;

  public TxAcIncludeMessageHandler_ViewBinding(TxAcIncludeMessageHandler target, View source) {
    super(target, source);

    this.target = target;

    // ivIncludeSongPic must be an ImageView, and the two text fields must be TextViews.
    target.ivIncludeSongPic = Utils.findRequiredViewAsType(source, R.id.iv_include_song_pic, "field 'ivIncludeSongPic'", ImageView.class);
    target.tvIncludeContent = Utils.findRequiredViewAsType(source, R.id.tv_include_content, "field 'tvIncludeContent'", TextView.class);
    target.tv_include_title = Utils.findRequiredViewAsType(source, R.id.tv_include_title, "field 'tv_include_title'", TextView.class);
  }

  @Override
  public void unbind() {
    TxAcIncludeMessageHandler target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared in the same order they were bound.
    target.ivIncludeSongPic = null;
    target.tvIncludeContent = null;
    target.tv_include_title = null;

    super.unbind();
  }
}
