/*
 * ButterKnife binding for the chat settings screen. The constructor looks up required views by id
 * under the source view and assigns them to the activity's package-private fields. It also routes
 * clicks on the toggle, back button and clear-record row to the activity's single onClick. unbind
 * nulls those fields, detaches the listeners and throws if called a second time.
 */
package cn.symetix.gallavia.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.MyToggleButtonRed;

public class PrivateChatSetActivity_ViewBinding implements Unbinder {
  private PrivateChatSetActivity target;

  private View notifyPrivateCheckBoxView;

  private View backView;

  private View clearRecordView;

  public PrivateChatSetActivity_ViewBinding(PrivateChatSetActivity target) {
    // Uses the whole window as the lookup root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public PrivateChatSetActivity_ViewBinding(final PrivateChatSetActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, so any
    // layout used must contain these ids.
    target.setting_user_face = Utils.findRequiredViewAsType(source, R.id.setting_user_face, "field 'setting_user_face'", ImageView.class);
    target.setting_user_name = Utils.findRequiredViewAsType(source, R.id.setting_user_name, "field 'setting_user_name'", TextView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.head_title_tv, "field 'titleView'", TextView.class);
    View view;
    // The toggle is both a field and a click source, so the found view is cast separately and also
    // kept for unbinding.
    view = Utils.findRequiredView(source, R.id.notify_private_check_box, "field 'notify_private_check_box' and method 'onClick'");
    target.notify_private_check_box = Utils.castView(view, R.id.notify_private_check_box, "field 'notify_private_check_box'", MyToggleButtonRed.class);
    notifyPrivateCheckBoxView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The back button and the clear row are only click sources, so only their views are kept, to
    // detach later.
    view = Utils.findRequiredView(source, R.id.head_left_btn, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_record_rl, "method 'onClick'");
    clearRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PrivateChatSetActivity target = this.target;
    // A second call throws because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.setting_user_face = null;
    target.setting_user_name = null;
    target.titleView = null;
    target.notify_private_check_box = null;

    // Removing the listeners stops the views from holding references to this binding and to the
    // activity.
    notifyPrivateCheckBoxView.setOnClickListener(null);
    notifyPrivateCheckBoxView = null;
    backView.setOnClickListener(null);
    backView = null;
    clearRecordView.setOnClickListener(null);
    clearRecordView = null;
  }
}
