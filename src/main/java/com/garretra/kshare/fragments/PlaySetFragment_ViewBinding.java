/*
 * Generated view binding for the playback settings screen: it fills the toggle and two text views
 * and routes clicks on the toggle background, the auto-play row and back to onClick. unbind clears
 * them and may run only once.
 */
package com.garretra.kshare.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.MyToggleButtonRed;

public class PlaySetFragment_ViewBinding implements Unbinder {
  private PlaySetFragment target;

  /**
   * Held so unbind can detach the listener from the toggle background; the next two fields do the
   * same for the auto-play row and the back button.
   */
  private View view2131299941;

  private View view2131296427;

  private View view2131297692;

  public PlaySetFragment_ViewBinding(final PlaySetFragment target, View source) {
    this.target = target;

    View view;
    // The toggle is looked up as MyToggleButtonRed; a missing id or another view type makes the
    // lookup throw IllegalStateException.
    target.setting_voice_animal_btn = Utils.findRequiredViewAsType(source, R.id.setting_voice_animal_btn, "field 'setting_voice_animal_btn'", MyToggleButtonRed.class);
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.tv_auto_play_tip = Utils.findRequiredViewAsType(source, R.id.tv_auto_play_tip, "field 'tv_auto_play_tip'", TextView.class);
    // Clicks are bound on setting_voice_animal_btn_bg, an id separate from the toggle itself.
    view = Utils.findRequiredView(source, R.id.setting_voice_animal_btn_bg, "method 'onClick'");
    view2131299941 = view;
    // Debouncing ignores clicks right after an accepted one, so a double tap flips mute once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.auto_play_rl, "method 'onClick'");
    view2131296427 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    view2131297692 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    PlaySetFragment target = this.target;
    // The first call clears target, so calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.setting_voice_animal_btn = null;
    target.head_title = null;
    target.tv_auto_play_tip = null;

    view2131299941.setOnClickListener(null);
    view2131299941 = null;
    view2131296427.setOnClickListener(null);
    view2131296427 = null;
    view2131297692.setOnClickListener(null);
    view2131297692 = null;
  }
}
