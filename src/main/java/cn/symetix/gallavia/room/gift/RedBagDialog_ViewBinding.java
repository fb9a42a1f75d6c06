/*
 * Wires a RedBagDialog to the views inside a source view, following ButterKnife's Unbinder
 * contract. The constructor assigns each required view to a dialog field, casting where a type is
 * given. It also attaches debouncing click listeners that call the dialog's handler methods.
 * Several handlers are reachable from two views, such as fullValueClick from both the value text
 * and its layout. Every view given a listener is also kept in a private field so unbind can detach
 * it. unbind may run only once: it clears the dialog's fields, then removes and drops each
 * listener.
 */
package cn.symetix.gallavia.room.gift;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class RedBagDialog_ViewBinding implements Unbinder {
  private RedBagDialog target;

  /**
   * These references are held only so unbind can remove the click listeners; the dialog's own
   * fields are cleared separately.
   */
  private View headRightView;
  private View headBackView;
  private View fullValueView;
  private View peopleNumView;
  private View inputTopLayoutView;
  private View contentView;
  private View fullValueLayoutView;
  private View peopleNumLayoutView;
  private View followUserLayoutView;
  private View copyWritingLayoutView;
  private View countDownLayoutView;
  private View submitView;

  public RedBagDialog_ViewBinding(RedBagDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from source, and the description string only
    // labels that error. Some ids are passed as numeric literals rather than R.id constants.
    target.headTitle = Utils.findRequiredViewAsType(source, 2131297736, "field 'headTitle'", TextView.class);
    view = Utils.findRequiredView(source, 2131297724, "field 'headRight' and method 'ruleClick'");
    // castView checks the found view against Button and fails on a mismatch, so the layout must
    // declare a compatible widget for this id.
    target.headRight = Utils.castView(view, 2131297724, "field 'headRight'", Button.class);
    headRightView = view;
    // DebouncingOnClickListener drops clicks that arrive before it has re-enabled itself after
    // handling one. Rapid repeat taps therefore do not each reach ruleClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ruleClick();
      }
    });
    view = Utils.findRequiredView(source, 2131297692, "field 'headBack' and method 'disMissClick'");
    // headBack is assigned without a cast, so any view type is accepted for it.
    target.headBack = view;
    headBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disMissClick();
      }
    });
    target.copyWritingTv = Utils.findRequiredViewAsType(source, R.id.red_bag_copy_writing, "field 'copyWritingTv'", TextView.class);
    target.copyWritingTips = Utils.findRequiredViewAsType(source, R.id.copy_writing_tips, "field 'copyWritingTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.red_bag_full_value, "field 'fullValueTv' and method 'fullValueClick'");
    target.fullValueTv = Utils.castView(view, R.id.red_bag_full_value, "field 'fullValueTv'", TextView.class);
    fullValueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fullValueClick();
      }
    });
    target.fullValueTips = Utils.findRequiredViewAsType(source, R.id.full_value_tips, "field 'fullValueTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.red_bag_people_num, "field 'peopleNumTv' and method 'peopleNumClick'");
    target.peopleNumTv = Utils.castView(view, R.id.red_bag_people_num, "field 'peopleNumTv'", TextView.class);
    peopleNumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.peopleNumClick();
      }
    });
    target.peopleNumTips = Utils.findRequiredViewAsType(source, R.id.people_num_tips, "field 'peopleNumTips'", TextView.class);
    target.followUserTv = Utils.findRequiredViewAsType(source, R.id.red_bag_follow_user, "field 'followUserTv'", TextView.class);
    target.followUserIcon = Utils.findRequiredViewAsType(source, R.id.red_bag_follow_user_icon, "field 'followUserIcon'", ImageView.class);
    target.countDownTv = Utils.findRequiredViewAsType(source, R.id.red_bag_countdown, "field 'countDownTv'", TextView.class);
    target.typeLayout = Utils.findRequiredViewAsType(source, R.id.redbag_type_layout, "field 'typeLayout'", LinearLayout.class);
    target.redBagTypeLayout = Utils.findRequiredViewAsType(source, R.id.redbag_type_scroll_view, "field 'redBagTypeLayout'", ViewGroup.class);
    // inputTopLayout is both a dialog field and a click target that calls disInput.
    view = Utils.findRequiredView(source, R.id.input_top_layout, "field 'inputTopLayout' and method 'disInput'");
    target.inputTopLayout = Utils.castView(view, R.id.input_top_layout, "field 'inputTopLayout'", ViewGroup.class);
    inputTopLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disInput();
      }
    });
    target.realLayout = Utils.findRequiredViewAsType(source, R.id.realLayout, "field 'realLayout'", ViewGroup.class);
    // Both content and headBack call disMissClick. content has no dialog field, only a listener.
    view = Utils.findRequiredView(source, R.id.content, "method 'disMissClick'");
    contentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disMissClick();
      }
    });
    // The layout row and the value text both call fullValueClick, so a tap on either region
    // behaves the same. The people-count pair below works the same way.
    view = Utils.findRequiredView(source, R.id.red_bag_full_value_layout, "method 'fullValueClick'");
    fullValueLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fullValueClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.red_bag_people_num_layout, "method 'peopleNumClick'");
    peopleNumLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.peopleNumClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.red_bag_follow_user_layout, "method 'followUserClick'");
    followUserLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.followUserClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.red_bag_copy_writing_layout, "method 'copyWritingClick'");
    copyWritingLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyWritingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.red_bag_countdown_layout, "method 'countDownClick'");
    countDownLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.countDownClick();
      }
    });
    // The submit view gets no dialog field, so this listener is its only connection to the dialog,
    // through submitRedBag.
    view = Utils.findRequiredView(source, 2131296644, "method 'submitRedBag'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitRedBag();
      }
    });
  }

  @Override
  public void unbind() {
    RedBagDialog target = this.target;
    // Nulling target first makes a second unbind throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every dialog field this binding set, including the ones that also serve as click
    // targets.
    target.headTitle = null;
    target.headRight = null;
    target.headBack = null;
    target.copyWritingTv = null;
    target.copyWritingTips = null;
    target.fullValueTv = null;
    target.fullValueTips = null;
    target.peopleNumTv = null;
    target.peopleNumTips = null;
    target.followUserTv = null;
    target.followUserIcon = null;
    target.countDownTv = null;
    target.typeLayout = null;
    target.redBagTypeLayout = null;
    target.inputTopLayout = null;
    target.realLayout = null;

    // Each anonymous listener captures the dialog. Detaching the listeners stops these views from
    // keeping the dialog reachable.
    headRightView.setOnClickListener(null);
    headRightView = null;
    headBackView.setOnClickListener(null);
    headBackView = null;
    fullValueView.setOnClickListener(null);
    fullValueView = null;
    peopleNumView.setOnClickListener(null);
    peopleNumView = null;
    inputTopLayoutView.setOnClickListener(null);
    inputTopLayoutView = null;
    contentView.setOnClickListener(null);
    contentView = null;
    fullValueLayoutView.setOnClickListener(null);
    fullValueLayoutView = null;
    peopleNumLayoutView.setOnClickListener(null);
    peopleNumLayoutView = null;
    followUserLayoutView.setOnClickListener(null);
    followUserLayoutView = null;
    copyWritingLayoutView.setOnClickListener(null);
    copyWritingLayoutView = null;
    countDownLayoutView.setOnClickListener(null);
    countDownLayoutView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
