/*
 * Binds the work card's cover, title, singer line and itemLayout into the handler after the base
 * binding has run. unbind nulls all four, then chains to the base unbind. A repeated unbind throws
 * because target has already been cleared.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TxShareZuoPinMessageHandler_ViewBinding extends BaseMessageHandler_ViewBinding {
  private TxShareZuoPinMessageHandler target;

  @UiThread
  public TxShareZuoPinMessageHandler_ViewBinding(TxShareZuoPinMessageHandler target, View source) {
    super(target, source);

    this.target = target;

    target.song_conver = Utils.findRequiredViewAsType(source, R.id.song_conver, "field 'song_conver'", ImageView.class);
    target.song_name = Utils.findRequiredViewAsType(source, R.id.song_name, "field 'song_name'", TextView.class);
    target.singer_name = Utils.findRequiredViewAsType(source, R.id.singer_name, "field 'singer_name'", TextView.class);
    // itemLayout is a plain View field, so it is fetched with findRequiredView, which skips the
    // type check.
    target.itemLayout = Utils.findRequiredView(source, R.id.itemLayout, "field 'itemLayout'");
  }

  @Override
  public void unbind() {
    TxShareZuoPinMessageHandler target = this.target;
    // This guard detects a second unbind, since target is nulled just below on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.song_conver = null;
    target.song_name = null;
    target.singer_name = null;
    target.itemLayout = null;

    super.unbind();
  }
}
