/*
 * Connects LoginDeviceInfoActivity to its layout. It fills head_title and routes debounced clicks
 * on the back and exit-all-devices views to the activity's onClick, which switches on the same two
 * IDs. Both clickable views are held so unbind can strip their listeners; unbind also clears
 * head_title and throws if called a second time.
 */
package cn.symetix.gallavia.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class LoginDeviceInfoActivity_ViewBinding implements Unbinder {
  private LoginDeviceInfoActivity target;

  private View view2131297692;

  private View view2131297172;

  @UiThread
  public LoginDeviceInfoActivity_ViewBinding(LoginDeviceInfoActivity target) {
    // Looks up views under the window's decor view, so setContentView must come first, as it does
    // in the activity's onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginDeviceInfoActivity_ViewBinding(final LoginDeviceInfoActivity target, View source) {
    this.target = target;

    View view;
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    // A missing back or exit view throws at bind time rather than leaving a dead button.
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    view2131297692 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.exit_all_device_tv, "method 'onClick'");
    view2131297172 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginDeviceInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head_title = null;

    view2131297692.setOnClickListener(null);
    view2131297692 = null;
    view2131297172.setOnClickListener(null);
    view2131297172 = null;
  }
}
