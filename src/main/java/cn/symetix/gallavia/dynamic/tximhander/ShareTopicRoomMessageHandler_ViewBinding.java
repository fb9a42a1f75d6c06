/*
 * Binds each of the handler's seven view fields to the view with its layout id inside the source
 * view, then clears them again on unbind. Binding runs after the base binding. Unbinding clears
 * this class's fields before delegating to the base, so a subclass's views are released first.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class ShareTopicRoomMessageHandler_ViewBinding extends BaseMessageHandler_ViewBinding {
  private ShareTopicRoomMessageHandler target;

  /**
   * findRequiredViewAsType fails with an exception naming the field when an id is missing or has
   * the wrong type. Every listed id must exist in ac_message_topic_room.
   */
  public ShareTopicRoomMessageHandler_ViewBinding(ShareTopicRoomMessageHandler target, View source) {
    super(target, source);

    this.target = target;

    target.itemLayout = Utils.findRequiredViewAsType(source, R.id.itemLayout, "field 'itemLayout'", RelativeLayout.class);
    target.faceView = Utils.findRequiredViewAsType(source, R.id.faceView, "field 'faceView'", ImageView.class);
    // The field title is bound to the view with id name.
    target.title = Utils.findRequiredViewAsType(source, R.id.name, "field 'title'", TextView.class);
    target.singer = Utils.findRequiredViewAsType(source, R.id.singer, "field 'singer'", TextView.class);
    target.roomLayout = Utils.findRequiredViewAsType(source, R.id.roomLayout, "field 'roomLayout'", LinearLayout.class);
    target.userCount = Utils.findRequiredViewAsType(source, R.id.userCount, "field 'userCount'", TextView.class);
    target.microCount = Utils.findRequiredViewAsType(source, R.id.microCount, "field 'microCount'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareTopicRoomMessageHandler target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All seven fields are nulled so the handler no longer holds the views.
    target.itemLayout = null;
    target.faceView = null;
    target.title = null;
    target.singer = null;
    target.roomLayout = null;
    target.userCount = null;
    target.microCount = null;

    super.unbind();
  }
}
