package cn.symetix.gallavia.share;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/** Binds PMShareDialogFragment's views (the ButterKnife processor does not run in this build). */
public class PMShareDialogFragment_ViewBinding implements Unbinder {
  private PMShareDialogFragment target;

  public PMShareDialogFragment_ViewBinding(PMShareDialogFragment target, View source) {
    this.target = target;
    target.charCounts = Utils.findRequiredViewAsType(source, R.id.char_counts, "field 'charCounts'", TextView.class);
    target.inputView = Utils.findRequiredViewAsType(source, R.id.input_view, "field 'inputView'", EditText.class);
    target.microCount = Utils.findRequiredViewAsType(source, R.id.micro_count, "field 'microCount'", TextView.class);
    target.userCount = Utils.findRequiredViewAsType(source, R.id.user_count, "field 'userCount'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.singer = Utils.findRequiredViewAsType(source, R.id.singer, "field 'singer'", TextView.class);
    target.send = Utils.findRequiredViewAsType(source, R.id.send, "field 'send'", TextView.class);
    target.faceView = Utils.findRequiredViewAsType(source, R.id.face_view, "field 'faceView'", ImageView.class);
    target.roomLayout = Utils.findRequiredViewAsType(source, R.id.room_layout, "field 'roomLayout'", LinearLayout.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'cancel'", TextView.class);
  }

  @Override
  public void unbind() {
    PMShareDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.charCounts = null;
    target.inputView = null;
    target.microCount = null;
    target.userCount = null;
    target.name = null;
    target.singer = null;
    target.send = null;
    target.faceView = null;
    target.roomLayout = null;
    target.cancel = null;
  }
}
