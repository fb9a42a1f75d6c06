/*
 * Connects WeiXinOnekeyLoginActivity to its layout using the Butter Knife binding pattern. The
 * constructor finds two views and stores them in the activity's fields. It finds four clickable
 * views and gives each a debouncing listener that forwards to the activity's single onClick
 * method. unbind undoes all of this, and it must be called only once. Each description string
 * passed to Utils.findRequiredView names the field or method that needed the missing view, so the
 * error points at it.
 */
package cn.symetix.gallavia.login;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class WeiXinOnekeyLoginActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind runs. A null value marks the bindings as already
   * cleared.
   */
  private WeiXinOnekeyLoginActivity target;

  /**
   * The four clickable views are kept only so that unbind can detach their listeners.
   */
  private View viewLoginLayoutWeixin;

  private View viewLoginCloseTv;

  private View viewResettingPasswordBtn;

  private View viewPrivacyTip;

  public WeiXinOnekeyLoginActivity_ViewBinding(WeiXinOnekeyLoginActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public WeiXinOnekeyLoginActivity_ViewBinding(final WeiXinOnekeyLoginActivity target,
      View source) {
    this.target = target;

    View view;
    target.acRulerLayout = Utils.findRequiredView(source, R.id.ac_ruler_layout, "field 'acRulerLayout'");
    target.checkRulerTips = Utils.findRequiredView(source, R.id.check_ruler_tips, "field 'checkRulerTips'");
    view = Utils.findRequiredView(source, R.id.login_layout_weixin, "method 'onClick'");
    viewLoginLayoutWeixin = view;
    // All four listeners call the same target.onClick, so that method must branch on v.getId().
    // The debouncing wrapper suppresses rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_close_tv, "method 'onClick'");
    viewLoginCloseTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.resetting_password_btn, "method 'onClick'");
    viewResettingPasswordBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_tip, "method 'onClick'");
    viewPrivacyTip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    WeiXinOnekeyLoginActivity target = this.target;
    // A second call to unbind throws here instead of failing on the views that were already
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.acRulerLayout = null;
    target.checkRulerTips = null;

    // Listeners are removed because each anonymous listener captures target and would keep the
    // activity reachable from the view.
    viewLoginLayoutWeixin.setOnClickListener(null);
    viewLoginLayoutWeixin = null;
    viewLoginCloseTv.setOnClickListener(null);
    viewLoginCloseTv = null;
    viewResettingPasswordBtn.setOnClickListener(null);
    viewResettingPasswordBtn = null;
    viewPrivacyTip.setOnClickListener(null);
    viewPrivacyTip = null;
  }
}
