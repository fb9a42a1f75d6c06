/*
 * Wires the confirmation activity's four display views and two buttons to its fields and onClick.
 * Both the next and back buttons call the same target.onClick, which tells them apart by view id,
 * and their listeners are debounced so rapid repeat taps are ignored. The button views are kept in
 * fields so that unbind can detach their listeners as well as clear the view fields.
 */
package cn.symetix.gallavia.pay;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TxAuthenticateActivity2_ViewBinding implements Unbinder {
  private TxAuthenticateActivity2 target;

  private View view2131297328;

  private View view2131297692;

  @UiThread
  public TxAuthenticateActivity2_ViewBinding(TxAuthenticateActivity2 target) {
    // The one-argument form searches the whole window's decor view, so it works once the content
    // view has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TxAuthenticateActivity2_ViewBinding(TxAuthenticateActivity2 target, View source) {
    this.target = target;

    View view;
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.finish_phone_tv = Utils.findRequiredViewAsType(source, R.id.finish_phone_tv, "field 'finish_phone_tv'", TextView.class);
    target.finish_photo_step_iv = Utils.findRequiredViewAsType(source, R.id.finish_photo_step_iv, "field 'finish_photo_step_iv'", ImageView.class);
    target.finish_name_tv = Utils.findRequiredViewAsType(source, R.id.finish_name_tv, "field 'finish_name_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.finish_step_next_tv, "method 'onClick'");
    view2131297328 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onClick'");
    view2131297692 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TxAuthenticateActivity2 target = this.target;
    // A second unbind finds target null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head_title = null;
    target.finish_phone_tv = null;
    target.finish_photo_step_iv = null;
    target.finish_name_tv = null;

    // Detaching the listeners drops their reference to target, so the buttons no longer call into
    // the activity.
    view2131297328.setOnClickListener(null);
    view2131297328 = null;
    view2131297692.setOnClickListener(null);
    view2131297692 = null;
  }
}
