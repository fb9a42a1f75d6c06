/*
 * Binds SongListInfoFragment's header and content views by id, and attaches debounced click
 * listeners that call close for the back icon and goEdit for the right-hand button. unbind nulls
 * every bound field and detaches both listeners. It also drops the kept view references, so that
 * neither the views nor the listeners keep the fragment alive.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SongListInfoFragment_ViewBinding implements Unbinder {
  private SongListInfoFragment target;

  /**
   * Kept only so that unbind can remove the click listener from this view.
   */
  private View headBackView;

  private View headRightView;

  public SongListInfoFragment_ViewBinding(final SongListInfoFragment target, View source) {
    this.target = target;

    target.head_layout = Utils.findRequiredView(source, R.id.head_layout, "field 'head_layout'");
    View view;
    // The view is looked up once and then used both for the typed field and for the click
    // listener, and the quoted text names both in any error.
    view = Utils.findRequiredView(source, R.id.head_back, "field 'head_back' and method 'close'");
    target.head_back = Utils.castView(view, R.id.head_back, "field 'head_back'", ImageView.class);
    headBackView = view;
    // DebouncingOnClickListener ignores rapid repeated clicks, so one tap calls close at most
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.head_right, "field 'head_right' and method 'goEdit'");
    target.head_right = Utils.castView(view, R.id.head_right, "field 'head_right'", Button.class);
    headRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goEdit();
      }
    });
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.iv_bg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'iv_bg'", ImageView.class);
    target.iv_cover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'iv_cover'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.iv_head_icon = Utils.findRequiredViewAsType(source, R.id.iv_head_icon, "field 'iv_head_icon'", ImageView.class);
    target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
    target.tv_desc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tv_desc'", TextView.class);
  }

  @Override
  public void unbind() {
    SongListInfoFragment target = this.target;
    // A second unbind throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head_layout = null;
    target.head_back = null;
    target.head_right = null;
    target.head_title = null;
    target.iv_bg = null;
    target.iv_cover = null;
    target.tv_title = null;
    target.iv_head_icon = null;
    target.tv_username = null;
    target.tv_desc = null;

    // The listeners are detached after the fields are nulled, which works because the binding
    // holds its own references to the clicked views.
    headBackView.setOnClickListener(null);
    headBackView = null;
    headRightView.setOnClickListener(null);
    headRightView = null;
  }
}
