/*
 * Looks up each view of a PickFullTopicAdapter.ViewHolder by id under a source view, stores it in
 * the holder's field, and later clears those fields again.
 */
package cn.gallavia.blackbeauty.main.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class PickFullTopicAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PickFullTopicAdapter.ViewHolder target;

  @UiThread
  public PickFullTopicAdapter$ViewHolder_ViewBinding(PickFullTopicAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field if the id is absent under
    // source or the view is not of the requested class, so a layout change surfaces here rather
    // than as a later null.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.hot_item_image_01, "field 'imageView'", ImageView.class);
    target.roomLable = Utils.findRequiredViewAsType(source, R.id.tv_room_type_01, "field 'roomLable'", TextView.class);
    target.roomName = Utils.findRequiredViewAsType(source, R.id.hot_item_text_01, "field 'roomName'", TextView.class);
    target.roomType = Utils.findRequiredViewAsType(source, R.id.hot_item_type_01, "field 'roomType'", ImageView.class);
    target.roomStatus = Utils.findRequiredViewAsType(source, R.id.tv_status_01, "field 'roomStatus'", TextView.class);
    target.roomUsers = Utils.findRequiredViewAsType(source, R.id.hot_item_num_01, "field 'roomUsers'", TextView.class);
    target.roomMicUser = Utils.findRequiredViewAsType(source, R.id.tv_micnt_num_01, "field 'roomMicUser'", TextView.class);
    target.topTitle = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'topTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PickFullTopicAdapter.ViewHolder target = this.target;
    // Bindings can be cleared only once; a second unbind throws instead of silently nulling fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.roomLable = null;
    target.roomName = null;
    target.roomType = null;
    target.roomStatus = null;
    target.roomUsers = null;
    target.roomMicUser = null;
    target.topTitle = null;
  }
}
