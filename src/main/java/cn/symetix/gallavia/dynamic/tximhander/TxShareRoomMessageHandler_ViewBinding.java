/*
 * Binds the room card's status label, cover image, anchor name and content_ll into the handler,
 * after the base binding sets its own fields. unbind nulls all four and then chains to the base
 * unbind. Calling unbind a second time throws.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TxShareRoomMessageHandler_ViewBinding extends BaseMessageHandler_ViewBinding {
  private TxShareRoomMessageHandler target;

  @UiThread
  public TxShareRoomMessageHandler_ViewBinding(TxShareRoomMessageHandler target, View source) {
    super(target, source);

    this.target = target;

    target.playing_tv = Utils.findRequiredViewAsType(source, R.id.playing_tv, "field 'playing_tv'", TextView.class);
    target.room_cover_iv = Utils.findRequiredViewAsType(source, R.id.room_cover_iv, "field 'room_cover_iv'", ImageView.class);
    target.anchor_name_tv = Utils.findRequiredViewAsType(source, R.id.anchor_name_tv, "field 'anchor_name_tv'", TextView.class);
    // content_ll is declared as a plain View, so it is fetched with findRequiredView and no type
    // check.
    target.content_ll = Utils.findRequiredView(source, R.id.content_ll, "field 'content_ll'");
  }

  @Override
  public void unbind() {
    TxShareRoomMessageHandler target = this.target;
    // target is cleared on the line below, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playing_tv = null;
    target.room_cover_iv = null;
    target.anchor_name_tv = null;
    target.content_ll = null;

    super.unbind();
  }
}
