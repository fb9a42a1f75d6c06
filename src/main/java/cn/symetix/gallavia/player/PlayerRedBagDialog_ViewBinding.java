/*
 * Binds a PlayerRedBagDialog's views to its fields and click handlers with ButterKnife, and undoes
 * that binding in unbind. The constructor looks up each view by id in the source view and stores
 * typed references in the dialog's fields. It attaches debounced click listeners that call the
 * dialog's handler methods. Every clickable view is also kept in a *Ref field, so unbind can
 * detach its listener. unbind must be called only once, and afterwards the binding holds no
 * references.
 */
package cn.symetix.gallavia.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class PlayerRedBagDialog_ViewBinding implements Unbinder {
  /**
   * Dialog that receives the views and the click calls. unbind sets it to null, which marks the
   * binding as cleared.
   */
  private PlayerRedBagDialog target;

  /**
   * Each of these twelve *Ref fields holds a clicked view, whether or not the dialog also stores
   * it, so unbind can remove that view's listener.
   */
  private View headRightRef;
  private View headBackRef;
  private View fullValueRef;
  private View peopleNumRef;
  private View inputTopLayoutRef;
  private View contentRef;
  private View fullValueLayoutRef;
  private View peopleNumLayoutRef;
  private View followUserLayoutRef;
  private View pinglunLayoutRef;
  private View sendGiftRef;
  private View submitRef;

  /**
   * Every lookup is required. findRequiredView throws IllegalStateException, quoting the
   * description string, when the layout lacks that id, so the layout must contain every id used
   * here. The local view variable is reused for each clickable view.
   */
  public PlayerRedBagDialog_ViewBinding(final PlayerRedBagDialog target, View source) {
    this.target = target;

    View view;
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'headTitle'", TextView.class);
    // findRequiredView followed by castView is used when one view is both a field and a click
    // target. castView fails with the same kind of described exception when the view is not a
    // Button.
    view = Utils.findRequiredView(source, R.id.head_right, "field 'headRight' and method 'ruleClick'");
    target.headRight = Utils.castView(view, R.id.head_right, "field 'headRight'", Button.class);
    headRightRef = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double tap
    // calls ruleClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ruleClick();
      }
    });
    // headBack is stored as a plain View with no cast. It shares disMissClick with the content
    // view bound further down.
    view = Utils.findRequiredView(source, R.id.head_back, "field 'headBack' and method 'disMissClick'");
    target.headBack = view;
    headBackRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disMissClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.red_bag_full_value, "field 'fullValueTv' and method 'fullValueClick'");
    target.fullValueTv = Utils.castView(view, R.id.red_bag_full_value, "field 'fullValueTv'", TextView.class);
    fullValueRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fullValueClick();
      }
    });
    target.fullValueTips = Utils.findRequiredViewAsType(source, R.id.full_value_tips, "field 'fullValueTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.red_bag_people_num, "field 'peopleNumTv' and method 'peopleNumClick'");
    target.peopleNumTv = Utils.castView(view, R.id.red_bag_people_num, "field 'peopleNumTv'", TextView.class);
    peopleNumRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.peopleNumClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.input_top_layout, "field 'inputTopLayout' and method 'disInput'");
    target.inputTopLayout = Utils.castView(view, R.id.input_top_layout, "field 'inputTopLayout'", ViewGroup.class);
    inputTopLayoutRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disInput();
      }
    });
    target.realLayout = Utils.findRequiredViewAsType(source, R.id.realLayout, "field 'realLayout'", ViewGroup.class);
    target.followUserIcon = Utils.findRequiredViewAsType(source, R.id.red_bag_follow_user_icon, "field 'followUserIcon'", ImageView.class);
    target.followUserTv = Utils.findRequiredViewAsType(source, R.id.red_bag_follow_user, "field 'followUserTv'", TextView.class);
    target.red_bag_pinglun_select_tv = Utils.findRequiredViewAsType(source, R.id.red_bag_pinglun_select_tv, "field 'red_bag_pinglun_select_tv'", TextView.class);
    target.red_bag_send_gift_select_tv = Utils.findRequiredViewAsType(source, R.id.red_bag_send_gift_select_tv, "field 'red_bag_send_gift_select_tv'", TextView.class);
    // The content view and the layouts below are click targets only; the dialog keeps no field for
    // them. Tapping content dismisses just as head_back does. The full value and people count
    // layouts repeat the handlers of their text views, so the whole row reacts.
    view = Utils.findRequiredView(source, R.id.content, "method 'disMissClick'");
    contentRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disMissClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.red_bag_full_value_layout, "method 'fullValueClick'");
    fullValueLayoutRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fullValueClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.red_bag_people_num_layout, "method 'peopleNumClick'");
    peopleNumLayoutRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.peopleNumClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.red_bag_follow_user_layout, "method 'followUserClick'");
    followUserLayoutRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.followUserClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.red_bag_pinglun_layout, "method 'isNeedPinglun'");
    pinglunLayoutRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.isNeedPinglun();
      }
    });
    view = Utils.findRequiredView(source, R.id.red_bag_send_gift, "method 'onSendGiftSelect'");
    sendGiftRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendGiftSelect();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'submitRedBag'");
    submitRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitRedBag();
      }
    });
  }

  @Override
  public void unbind() {
    // target is read into a local before the field is nulled, so a second call sees null and
    // throws instead of clearing twice.
    PlayerRedBagDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field means dialog code that touches these views after unbind meets null rather
    // than a stale view.
    target.headTitle = null;
    target.headRight = null;
    target.headBack = null;
    target.fullValueTv = null;
    target.fullValueTips = null;
    target.peopleNumTv = null;
    target.inputTopLayout = null;
    target.realLayout = null;
    target.followUserIcon = null;
    target.followUserTv = null;
    target.red_bag_pinglun_select_tv = null;
    target.red_bag_send_gift_select_tv = null;

    // Removing each listener breaks the link from the view to its anonymous listener, which holds
    // the dialog through the captured final target.
    headRightRef.setOnClickListener(null);
    headRightRef = null;
    headBackRef.setOnClickListener(null);
    headBackRef = null;
    fullValueRef.setOnClickListener(null);
    fullValueRef = null;
    peopleNumRef.setOnClickListener(null);
    peopleNumRef = null;
    inputTopLayoutRef.setOnClickListener(null);
    inputTopLayoutRef = null;
    contentRef.setOnClickListener(null);
    contentRef = null;
    fullValueLayoutRef.setOnClickListener(null);
    fullValueLayoutRef = null;
    peopleNumLayoutRef.setOnClickListener(null);
    peopleNumLayoutRef = null;
    followUserLayoutRef.setOnClickListener(null);
    followUserLayoutRef = null;
    pinglunLayoutRef.setOnClickListener(null);
    pinglunLayoutRef = null;
    sendGiftRef.setOnClickListener(null);
    sendGiftRef = null;
    submitRef.setOnClickListener(null);
    submitRef = null;
  }
}
