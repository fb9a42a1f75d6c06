/*
 * Binds BoxSettingFragment to its layout with Butter Knife: the constructor finds each required
 * view in source, stores the ones the fragment keeps in its fields, and gives seven views a
 * debouncing click listener that forwards to the fragment's single onClick. unbind clears those
 * fields and detaches every listener. The view_ fields exist so unbind can reach clicked views the
 * fragment keeps no field for. The constructor must run first and unbind only once; a second
 * unbind throws.
 */
package cn.symetix.gallavia.room.game.box;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/** Butter Knife binding of BoxSettingFragment: its view fields and click methods. */
public class BoxSettingFragment_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind; null here marks the bindings as cleared.
   */
  private BoxSettingFragment target;

  /**
   * Kept only for unbind; five of these views (rl_gift, rl_gift_count, rl_prize_gift,
   * rl_prize_count, rl_special_gift_switch) have no fragment field to reach them through.
   */
  private View view_btn_start;
  private View view_rl_gift;
  private View view_rl_gift_count;
  private View view_rl_prize_gift;
  private View view_rl_prize_count;
  private View view_rl_special_gift;
  private View view_rl_special_gift_switch;

  public BoxSettingFragment_ViewBinding(final BoxSettingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id isn't in source or the view has another type; the
    // quoted text names the field in that error.
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.tv_gift = Utils.findRequiredViewAsType(source, R.id.tv_gift, "field 'tv_gift'", TextView.class);
    target.tv_gift_count = Utils.findRequiredViewAsType(source, R.id.tv_gift_count, "field 'tv_gift_count'", TextView.class);
    target.tv_prize_gift_count = Utils.findRequiredViewAsType(source, R.id.tv_prize_gift_count, "field 'tv_prize_gift_count'", TextView.class);
    target.tv_special_gift = Utils.findRequiredViewAsType(source, R.id.tv_special_gift, "field 'tv_special_gift'", TextView.class);
    target.tv_prize_gift = Utils.findRequiredViewAsType(source, R.id.tv_prize_gift, "field 'tv_prize_gift'", TextView.class);
    target.switch_special_gift = Utils.findRequiredViewAsType(source, R.id.switch_special_gift, "field 'switch_special_gift'", CheckBox.class);
    // btn_start is both a field and a click target, so it is looked up once, cast for the field
    // and kept for its listener.
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'btn_start' and method 'onClick'");
    target.btn_start = Utils.castView(view, R.id.btn_start, "field 'btn_start'", TextView.class);
    view_btn_start = view;
    // The debouncing listener lets rapid repeated taps reach onClick once instead of several
    // times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener calls the same target.onClick, which must tell the views apart by p0's
        // id.
        target.onClick(p0);
      }
    });
    // Bound for the click only, so nothing is stored on target.
    view = Utils.findRequiredView(source, R.id.rl_gift, "method 'onClick'");
    view_rl_gift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_gift_count, "method 'onClick'");
    view_rl_gift_count = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_prize_gift, "method 'onClick'");
    view_rl_prize_gift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_prize_count, "method 'onClick'");
    view_rl_prize_count = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Kept as a plain View, not a subtype, since the field only needs View.
    view = Utils.findRequiredView(source, R.id.rl_special_gift, "field 'rl_special_gift' and method 'onClick'");
    target.rl_special_gift = Utils.castView(view, R.id.rl_special_gift, "field 'rl_special_gift'", View.class);
    view_rl_special_gift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_special_gift_switch, "method 'onClick'");
    view_rl_special_gift_switch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BoxSettingFragment target = this.target;
    // The null target shows unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so any later unbind hits the check above.
    this.target = null;

    target.head_title = null;
    target.tv_gift = null;
    target.tv_gift_count = null;
    target.tv_prize_gift_count = null;
    target.tv_special_gift = null;
    target.tv_prize_gift = null;
    target.switch_special_gift = null;
    target.btn_start = null;
    target.rl_special_gift = null;
    // Removing the listeners drops their reference to target, so views that outlive the fragment
    // don't keep it.
    view_btn_start.setOnClickListener(null);
    view_btn_start = null;
    view_rl_gift.setOnClickListener(null);
    view_rl_gift = null;
    view_rl_gift_count.setOnClickListener(null);
    view_rl_gift_count = null;
    view_rl_prize_gift.setOnClickListener(null);
    view_rl_prize_gift = null;
    view_rl_prize_count.setOnClickListener(null);
    view_rl_prize_count = null;
    view_rl_special_gift.setOnClickListener(null);
    view_rl_special_gift = null;
    view_rl_special_gift_switch.setOnClickListener(null);
    view_rl_special_gift_switch = null;
  }
}
