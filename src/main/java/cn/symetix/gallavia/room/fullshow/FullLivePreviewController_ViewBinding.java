/*
 * ButterKnife binding for FullLivePreviewController's pre-live screen. The constructor fills its
 * view fields from the source view. It also attaches debouncing click listeners that call the
 * handlers for starting live, switching camera, filter, face change, room image, room title, live
 * type, close, settings and share. Each clickable view is also kept in a private field so unbind
 * can detach its listener later. unbind nulls the controller fields, detaches all ten listeners,
 * and may run only once.
 */
package cn.symetix.gallavia.room.fullshow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class FullLivePreviewController_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; calling unbind again throws IllegalStateException.
   */
  private FullLivePreviewController target;

  /**
   * These private view fields exist only for listener cleanup in unbind. Close, settings and share
   * have no controller field of their own.
   */
  private View view2131299082;

  private View view2131296577;

  private View view2131296550;

  private View view2131299084;

  private View view2131299086;

  private View view2131299231;

  private View view2131296467;

  private View view2131296545;

  private View view2131296628;

  private View view2131296637;

  public FullLivePreviewController_ViewBinding(final FullLivePreviewController target, View source) {
    this.target = target;

    View view;
    // A required view missing from the layout throws an exception carrying the quoted description.
    target.changeFaceView = Utils.findRequiredViewAsType(source, R.id.preview_change_face_parent, "field 'changeFaceView'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.begin_live_btn, "field 'beginLiveBtn' and method 'beginLive'");
    target.beginLiveBtn = Utils.castView(view, R.id.begin_live_btn, "field 'beginLiveBtn'", TextView.class);
    view2131296467 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.beginLive();
      }
    });
    // Stored as a plain View, so its concrete type is never checked.
    target.record_horizontal_scrollview = Utils.findRequiredView(source, R.id.preview_layout_filter, "field 'record_horizontal_scrollview'");
    view = Utils.findRequiredView(source, R.id.btn_camera_switch, "field 'btnCameraSwitch' and method 'onSwitchCamera'");
    target.btnCameraSwitch = view;
    view2131296545 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_filter, "field 'btnFilter' and method 'onFilter'");
    target.btnFilter = view;
    view2131296577 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilter();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_change_face, "field 'btnChangeFace' and method 'onChangeFace'");
    target.btnChangeFace = view;
    view2131296550 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeFace();
      }
    });
    target.infoLayout = Utils.findRequiredView(source, R.id.preview_room_info_layout, "field 'infoLayout'");
    view = Utils.findRequiredView(source, R.id.preview_room_img, "field 'roomImage' and method 'onRoomImageClick'");
    target.roomImage = Utils.castView(view, R.id.preview_room_img, "field 'roomImage'", ImageView.class);
    view2131299084 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRoomImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_room_title, "field 'roomTitle' and method 'onRoomTitleClick'");
    // The title is an EditText that also gets a debounced click routed to onRoomTitleClick.
    target.roomTitle = Utils.castView(view, R.id.preview_room_title, "field 'roomTitle'", EditText.class);
    view2131299086 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRoomTitleClick();
      }
    });
    target.roomId = Utils.findRequiredViewAsType(source, R.id.preview_room_id, "field 'roomId'", TextView.class);
    view = Utils.findRequiredView(source, R.id.record_btn_voice_video, "field 'record_btn_voice_video' and method 'onLiveTypeClick'");
    target.record_btn_voice_video = Utils.castView(view, R.id.record_btn_voice_video, "field 'record_btn_voice_video'", ImageView.class);
    view2131299231 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLiveTypeClick();
      }
    });
    // These views are bound for a method only: the description names no field and no target field
    // is set.
    view = Utils.findRequiredView(source, R.id.preview_room_close, "method 'closeRoom'");
    view2131299082 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeRoom();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_room_settings, "method 'onRoomSetting'");
    view2131296628 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRoomSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share_room, "method 'onRoomShare'");
    view2131296637 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRoomShare();
      }
    });
  }

  @Override
  public void unbind() {
    FullLivePreviewController target = this.target;
    // A second call fails here because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the eleven controller fields set in the constructor are cleared.
    target.changeFaceView = null;
    target.beginLiveBtn = null;
    target.record_horizontal_scrollview = null;
    target.btnCameraSwitch = null;
    target.btnFilter = null;
    target.btnChangeFace = null;
    target.infoLayout = null;
    target.roomImage = null;
    target.roomTitle = null;
    target.roomId = null;
    target.record_btn_voice_video = null;

    // Listeners are removed in binding order, and each stored view reference is then dropped.
    view2131296467.setOnClickListener(null);
    view2131296467 = null;
    view2131296545.setOnClickListener(null);
    view2131296545 = null;
    view2131296577.setOnClickListener(null);
    view2131296577 = null;
    view2131296550.setOnClickListener(null);
    view2131296550 = null;
    view2131299084.setOnClickListener(null);
    view2131299084 = null;
    view2131299086.setOnClickListener(null);
    view2131299086 = null;
    view2131299231.setOnClickListener(null);
    view2131299231 = null;
    view2131299082.setOnClickListener(null);
    view2131299082 = null;
    view2131296628.setOnClickListener(null);
    view2131296628 = null;
    view2131296637.setOnClickListener(null);
    view2131296637 = null;
  }
}
