/*
 * Connects the views of the red-bag creation dialog to its fields and routes taps to its handler
 * methods through debounced listeners. The constructor looks up each view by id, casting where a
 * field needs a specific type, and keeps every clicked view so unbind can detach its listener.
 * Some handlers are reached from more than one view: disMissClick from the back button and the
 * content area, and fullValueClick and peopleNumClick from both the value text and its surrounding
 * row. unbind nulls the dialog's fields and listeners and can run only once.
 */
package cn.symetix.gallavia.room.gift;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class ChatRedBagDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses it to detect a repeated call.
   */
  private ChatRedBagDialog target;

  /**
   * Each ...ClickView holds a view that got a listener, since not all of these views are also
   * stored on the dialog.
   */
  private View headRightClickView;
  private View headBackClickView;
  private View fullValueClickView;
  private View peopleNumClickView;
  private View inputTopClickView;
  private View blessClickView;
  private View contentClickView;
  private View fullValueLayoutClickView;
  private View peopleNumLayoutClickView;
  private View copyWritingLayoutClickView;
  private View countDownLayoutClickView;
  private View submitClickView;

  public ChatRedBagDialog_ViewBinding(final ChatRedBagDialog target, View source) {
    this.target = target;

    View view;
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'headTitle'", TextView.class);
    // One lookup serves both the headRight field and its click; the description string names both,
    // so a missing id reports them together.
    view = Utils.findRequiredView(source, R.id.head_right, "field 'headRight' and method 'ruleClick'");
    target.headRight = Utils.castView(view, R.id.head_right, "field 'headRight'", Button.class);
    headRightClickView = view;
    // DebouncingOnClickListener ignores a click that follows another one before clicks are
    // re-enabled on the main thread, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ruleClick();
      }
    });
    // headBack is stored as a plain View, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.head_back, "field 'headBack' and method 'disMissClick'");
    target.headBack = view;
    headBackClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disMissClick();
      }
    });
    target.copyWritingTv = Utils.findRequiredViewAsType(source, R.id.red_bag_copy_writing, "field 'copyWritingTv'", TextView.class);
    target.copyWritingTips = Utils.findRequiredViewAsType(source, R.id.copy_writing_tips, "field 'copyWritingTips'", TextView.class);
    // fullValueClick is bound here and again on red_bag_full_value_layout, so tapping the text or
    // its row has the same effect.
    view = Utils.findRequiredView(source, R.id.red_bag_full_value, "field 'fullValueTv' and method 'fullValueClick'");
    target.fullValueTv = Utils.castView(view, R.id.red_bag_full_value, "field 'fullValueTv'", TextView.class);
    fullValueClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fullValueClick();
      }
    });
    target.fullValueTips = Utils.findRequiredViewAsType(source, R.id.full_value_tips, "field 'fullValueTips'", TextView.class);
    // Same pairing as the full value: this text and red_bag_people_num_layout both call
    // peopleNumClick.
    view = Utils.findRequiredView(source, R.id.red_bag_people_num, "field 'peopleNumTv' and method 'peopleNumClick'");
    target.peopleNumTv = Utils.castView(view, R.id.red_bag_people_num, "field 'peopleNumTv'", TextView.class);
    peopleNumClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.peopleNumClick();
      }
    });
    target.peopleNumTips = Utils.findRequiredViewAsType(source, R.id.people_num_tips, "field 'peopleNumTips'", TextView.class);
    target.countDownTv = Utils.findRequiredViewAsType(source, R.id.red_bag_countdown, "field 'countDownTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.input_top_layout, "field 'inputTopLayout' and method 'disInput'");
    target.inputTopLayout = Utils.castView(view, R.id.input_top_layout, "field 'inputTopLayout'", ViewGroup.class);
    inputTopClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disInput();
      }
    });
    // Fields with no click handler are plain typed lookups; each one still throws if its id is
    // missing or the view has a different type.
    target.realLayout = Utils.findRequiredViewAsType(source, R.id.realLayout, "field 'realLayout'", ViewGroup.class);
    target.family_red_type_rl = Utils.findRequiredViewAsType(source, R.id.family_red_type_rl, "field 'family_red_type_rl'", RelativeLayout.class);
    target.followUserIcon = Utils.findRequiredViewAsType(source, R.id.red_bag_follow_user_icon, "field 'followUserIcon'", ImageView.class);
    target.followUserTv = Utils.findRequiredViewAsType(source, R.id.red_bag_follow_user, "field 'followUserTv'", TextView.class);
    // red_bag_bless_tv is both a TextView field and the trigger for onBlessInputListener.
    view = Utils.findRequiredView(source, R.id.red_bag_bless_tv, "field 'red_bag_bless_tv' and method 'onBlessInputListener'");
    target.red_bag_bless_tv = Utils.castView(view, R.id.red_bag_bless_tv, "field 'red_bag_bless_tv'", TextView.class);
    blessClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlessInputListener();
      }
    });
    // The content area has no field; its only binding is disMissClick, the same handler as
    // head_back.
    view = Utils.findRequiredView(source, R.id.content, "method 'disMissClick'");
    contentClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disMissClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.red_bag_full_value_layout, "method 'fullValueClick'");
    fullValueLayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fullValueClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.red_bag_people_num_layout, "method 'peopleNumClick'");
    peopleNumLayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.peopleNumClick();
      }
    });
    // The copy-writing and countdown rows are bound only as click targets; their text views,
    // copyWritingTv and countDownTv, get no listener.
    view = Utils.findRequiredView(source, R.id.red_bag_copy_writing_layout, "method 'copyWritingClick'");
    copyWritingLayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyWritingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.red_bag_countdown_layout, "method 'countDownClick'");
    countDownLayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.countDownClick();
      }
    });
    // Submit has no field either; the only reference kept is submitClickView, for unbind.
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'submitRedBag'");
    submitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitRedBag();
      }
    });
  }

  @Override
  public void unbind() {
    // Read into a local before the null check so the field can be cleared first; a second unbind
    // then throws.
    ChatRedBagDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the dialog's fields drops its references to the views once the binding ends.
    target.headTitle = null;
    target.headRight = null;
    target.headBack = null;
    target.copyWritingTv = null;
    target.copyWritingTips = null;
    target.fullValueTv = null;
    target.fullValueTips = null;
    target.peopleNumTv = null;
    target.peopleNumTips = null;
    target.countDownTv = null;
    target.inputTopLayout = null;
    target.realLayout = null;
    target.family_red_type_rl = null;
    target.followUserIcon = null;
    target.followUserTv = null;
    target.red_bag_bless_tv = null;

    // Every view that got a listener has it removed, including those with no dialog field, so none
    // of them keeps a path back to the dialog.
    headRightClickView.setOnClickListener(null);
    headRightClickView = null;
    headBackClickView.setOnClickListener(null);
    headBackClickView = null;
    fullValueClickView.setOnClickListener(null);
    fullValueClickView = null;
    peopleNumClickView.setOnClickListener(null);
    peopleNumClickView = null;
    inputTopClickView.setOnClickListener(null);
    inputTopClickView = null;
    blessClickView.setOnClickListener(null);
    blessClickView = null;
    contentClickView.setOnClickListener(null);
    contentClickView = null;
    fullValueLayoutClickView.setOnClickListener(null);
    fullValueLayoutClickView = null;
    peopleNumLayoutClickView.setOnClickListener(null);
    peopleNumLayoutClickView = null;
    copyWritingLayoutClickView.setOnClickListener(null);
    copyWritingLayoutClickView = null;
    countDownLayoutClickView.setOnClickListener(null);
    countDownLayoutClickView = null;
    submitClickView.setOnClickListener(null);
    submitClickView = null;
  }
}
