/*
 * Binds TongingPopupWindowP's note label and toggle button and sends the button's clicks to its
 * onClick. unbind clears the fields and removes that listener, and it may be called only once.
 */
package com.garretra.kshare.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.MyToggleButtonRed;

public class TongingPopupWindowP_ViewBinding implements Unbinder {
  private TongingPopupWindowP target;

  /**
   * Kept so unbind can remove the click listener after the target's field has been cleared.
   */
  private View noteValueBtnView;

  public TongingPopupWindowP_ViewBinding(final TongingPopupWindowP target, View source) {
    this.target = target;

    target.note_value_tv = Utils.findRequiredViewAsType(source, R.id.note_value_tv, "field 'note_value_tv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.note_value_btn, "field 'noteValueBtn' and method 'onClick'");
    target.noteValueBtn = Utils.castView(view, R.id.note_value_btn, "field 'noteValueBtn'", MyToggleButtonRed.class);
    noteValueBtnView = view;
    // The debouncing listener drops repeated clicks arriving in quick succession, so one tap
    // toggles the note state once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    TongingPopupWindowP target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.note_value_tv = null;
    target.noteValueBtn = null;

    // Removing the listener stops clicks from reaching the popup after unbind.
    noteValueBtnView.setOnClickListener(null);
    noteValueBtnView = null;
  }
}
