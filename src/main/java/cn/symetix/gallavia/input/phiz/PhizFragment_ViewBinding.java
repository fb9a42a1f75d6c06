/*
 * Connects PhizFragment's bound fields and its two click handlers to its layout, and undoes that
 * on unbind. The constructor resolves each view by id, typed where the field needs it. It wires
 * emoji_btn_delete to deleteClick and tv_phiz_send to sendClick through debouncing listeners, and
 * keeps both clicked views so unbind can remove those listeners. unbind nulls every field and the
 * target, so a second call throws IllegalStateException.
 */
package cn.symetix.gallavia.input.phiz;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class PhizFragment_ViewBinding implements Unbinder {
  private PhizFragment target;

  /**
   * Held so unbind can still clear the delete button's listener after target.emoji_btn_delete has
   * been nulled.
   */
  private View emojiBtnDeleteClickView;

  private View tvPhizSendClickView;

  @UiThread
  public PhizFragment_ViewBinding(final PhizFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpage, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    View view;
    // The description names both the field and the method, and appears in the error raised when
    // the id is not found.
    view = Utils.findRequiredView(source, R.id.emoji_btn_delete, "field 'emoji_btn_delete' and method 'deleteClick'");
    target.emoji_btn_delete = view;
    emojiBtnDeleteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_phiz_send, "field 'tv_phiz_send' and method 'sendClick'");
    target.tv_phiz_send = view;
    tvPhizSendClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendClick();
      }
    });
    target.v_line_send = Utils.findRequiredView(source, R.id.v_line_send, "field 'v_line_send'");
    target.emoji_btn_etc_ll = Utils.findRequiredView(source, R.id.emoji_btn_etc_ll, "field 'emoji_btn_etc_ll'");
  }

  @Override
  public void unbind() {
    PhizFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
    target.emoji_btn_delete = null;
    target.tv_phiz_send = null;
    target.v_line_send = null;
    target.emoji_btn_etc_ll = null;

    // Removing the listeners drops the references their anonymous classes hold to the target
    // fragment.
    emojiBtnDeleteClickView.setOnClickListener(null);
    emojiBtnDeleteClickView = null;
    tvPhizSendClickView.setOnClickListener(null);
    tvPhizSendClickView = null;
  }
}
