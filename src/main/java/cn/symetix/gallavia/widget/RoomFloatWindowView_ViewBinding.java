/*
 * Binds RoomFloatWindowView's room image, loudspeaker and close icons by id; none of them gets a
 * click listener here. unbind() may run only once, since it nulls the target before clearing the
 * fields.
 */
package cn.symetix.gallavia.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class RoomFloatWindowView_ViewBinding implements Unbinder {
  private RoomFloatWindowView target;

  public RoomFloatWindowView_ViewBinding(RoomFloatWindowView target) {
    this(target, target);
  }

  public RoomFloatWindowView_ViewBinding(RoomFloatWindowView target, View source) {
    this.target = target;

    target.room_img_iv = Utils.findRequiredViewAsType(source, R.id.room_img_iv, "field 'room_img_iv'", ImageView.class);
    target.loudspeaker_iv = Utils.findRequiredViewAsType(source, R.id.loudspeaker_iv, "field 'loudspeaker_iv'", ImageView.class);
    // The closeRoomIv field is filled from the view whose id is close_room_float_iv.
    target.closeRoomIv = Utils.findRequiredViewAsType(source, R.id.close_room_float_iv, "field 'closeRoomIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    RoomFloatWindowView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.room_img_iv = null;
    target.loudspeaker_iv = null;
    target.closeRoomIv = null;
  }
}
