/*
 * Binds SaveMicStateDialog's views in the ButterKnife style and can undo that binding later. The
 * constructor looks up each view id under a root view, casts it where a specific type is needed
 * and stores it in the dialog's public field. It also routes clicks on the close icon to the
 * dialog's onClick through a debouncing listener. unbind() clears every one of those fields,
 * detaches the listener and releases the dialog, and it may only be called once.
 */
package cn.symetix.gallavia.room.savemic;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SaveMicStateDialog_ViewBinding implements Unbinder {
  private SaveMicStateDialog target;

  /**
   * The clickable view is kept so that unbind can remove its listener later.
   */
  private View viewSource;

  /**
   * The window's decor view is used as the search root, so the dialog's content view must already
   * be set before this binding is created.
   */
  public SaveMicStateDialog_ViewBinding(SaveMicStateDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public SaveMicStateDialog_ViewBinding(final SaveMicStateDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is not under source, and castView throws when the view
    // has the wrong type. The quoted description strings name the failing field in those errors.
    view = Utils.findRequiredView(source, R.id.tv_state, "field 'tv_state'");
    target.tv_state = Utils.castView(view, R.id.tv_state, "field 'tv_state'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_mic_username, "field 'tv_mic_username'");
    target.tv_mic_username = Utils.castView(view, R.id.tv_mic_username, "field 'tv_mic_username'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_info, "field 'tv_info'");
    target.tv_info = Utils.castView(view, R.id.tv_info, "field 'tv_info'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_stars, "field 'iv_stars'");
    target.iv_stars = Utils.castView(view, R.id.iv_stars, "field 'iv_stars'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_head_mic_user, "field 'iv_head_mic_user'");
    target.iv_head_mic_user = Utils.castView(view, R.id.iv_head_mic_user, "field 'iv_head_mic_user'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_head_save, "field 'iv_head_save'");
    target.iv_head_save = Utils.castView(view, R.id.iv_head_save, "field 'iv_head_save'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_head_kill, "field 'iv_head_kill'");
    target.iv_head_kill = Utils.castView(view, R.id.iv_head_kill, "field 'iv_head_kill'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_crown, "field 'iv_crown'");
    target.iv_crown = Utils.castView(view, R.id.iv_crown, "field 'iv_crown'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_name_save, "field 'tv_name_save'");
    target.tv_name_save = Utils.castView(view, R.id.tv_name_save, "field 'tv_name_save'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_name_kill, "field 'tv_name_kill'");
    target.tv_name_kill = Utils.castView(view, R.id.tv_name_kill, "field 'tv_name_kill'", TextView.class);
    // These three fields are declared as plain View, so they are stored without a cast.
    target.rl_users = Utils.findRequiredView(source, R.id.rl_users, "field 'rl_users'");
    target.ll_user1 = Utils.findRequiredView(source, R.id.ll_user1, "field 'll_user1'");
    target.ll_user2 = Utils.findRequiredView(source, R.id.ll_user2, "field 'll_user2'");
    view = Utils.findRequiredView(source, R.id.close_iv, "field 'close_iv' and method 'onClick'");
    target.close_iv = Utils.castView(view, R.id.close_iv, "field 'close_iv'", ImageView.class);
    viewSource = view;
    // The debouncing listener suppresses repeated taps that arrive in quick succession, so rapid
    // taps trigger onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SaveMicStateDialog target = this.target;
    // Calling unbind a second time throws. The reference is cleared first so that this binding no
    // longer holds on to the dialog.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_state = null;
    target.tv_mic_username = null;
    target.tv_info = null;
    target.iv_stars = null;
    target.iv_head_mic_user = null;
    target.iv_head_save = null;
    target.iv_head_kill = null;
    target.iv_crown = null;
    target.tv_name_save = null;
    target.tv_name_kill = null;
    target.rl_users = null;
    target.ll_user1 = null;
    target.ll_user2 = null;
    target.close_iv = null;

    // Removing the listener stops the close icon from calling into the released dialog.
    viewSource.setOnClickListener(null);
    viewSource = null;
  }
}
