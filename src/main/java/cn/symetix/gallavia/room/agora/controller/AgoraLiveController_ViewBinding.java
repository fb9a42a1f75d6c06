/*
 * Binds AgoraLiveController's view fields to views looked up by id under a source view, and unbind
 * sets those same fields back to null. unbind works once; a second call throws
 * IllegalStateException because target has already been cleared.
 */
package cn.symetix.gallavia.room.agora.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class AgoraLiveController_ViewBinding implements Unbinder {
  private AgoraLiveController target;

  public AgoraLiveController_ViewBinding(AgoraLiveController target, View source) {
    this.target = target;

    // The quoted text names the field in the error Utils raises when the id is absent. Several
    // fields come from ids with other names, such as tv_room_name from tv_name and room_info from
    // full_live_first_mic_layout.
    target.roomCloseView = Utils.findRequiredView(source, R.id.room_close, "field 'roomCloseView'");
    target.fullLiveViewLayout = Utils.findRequiredViewAsType(source, R.id.full_live_view_layout, "field 'fullLiveViewLayout'", ViewGroup.class);
    target.room_info = Utils.findRequiredViewAsType(source, R.id.full_live_first_mic_layout, "field 'room_info'", ViewGroup.class);
    target.iv_room_face = Utils.findRequiredViewAsType(source, R.id.iv_room_face, "field 'iv_room_face'", ImageView.class);
    target.tv_room_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_room_name'", TextView.class);
    target.tv_room_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_room_title'", TextView.class);
    target.iv_room_icon = Utils.findRequiredView(source, R.id.iv_icon, "field 'iv_room_icon'");
    target.roomPeopleNum = Utils.findRequiredViewAsType(source, R.id.room_people_num, "field 'roomPeopleNum'", TextView.class);
  }

  @Override
  public void unbind() {
    AgoraLiveController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.roomCloseView = null;
    target.fullLiveViewLayout = null;
    target.room_info = null;
    target.iv_room_face = null;
    target.tv_room_name = null;
    target.tv_room_title = null;
    target.iv_room_icon = null;
    target.roomPeopleNum = null;
  }
}
