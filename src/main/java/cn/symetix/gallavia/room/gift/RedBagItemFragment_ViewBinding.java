/*
 * Connects RedBagItemFragment's view fields to the views of an inflated layout and routes two
 * clicks to its methods, then undoes all of it on unbind. The constructor looks up each required
 * id in the source view and assigns the view to the matching target field. The follow button and
 * the user-list entry button get debouncing click listeners that call followUserClick and
 * entryUserList. The binding keeps the target and both clickable views, so unbind can null every
 * field and detach the listeners, and unbind may run only once per instance.
 */
package cn.symetix.gallavia.room.gift;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class RedBagItemFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  private RedBagItemFragment target;

  /**
   * Kept only so unbind can remove the click listener from the follow button.
   */
  private View followBtnView;

  /**
   * The user-list entry button has no field on the target, so this reference is the only handle
   * unbind has to detach its listener.
   */
  private View entryUserListBtnView;

  public RedBagItemFragment_ViewBinding(final RedBagItemFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from source, with the quoted description in the
    // message. A layout missing any of these views therefore fails here at bind time, not later
    // through a null field.
    target.content = Utils.findRequiredViewAsType(source, R.id.red_bag_content, "field 'content'", ViewGroup.class);
    target.pv_head = Utils.findRequiredViewAsType(source, R.id.pv_head, "field 'pv_head'", LinearLayout.class);
    target.firstLayout = Utils.findRequiredViewAsType(source, R.id.red_bag_first_layout, "field 'firstLayout'", ViewGroup.class);
    target.userHeadImg = Utils.findRequiredViewAsType(source, R.id.userhead_image, "field 'userHeadImg'", ImageView.class);
    // The follow button is both stored on the target and wired for clicks, so one lookup serves
    // both, and its description names the field and the method.
    view = Utils.findRequiredView(source, R.id.red_bag_follow_btn, "field 'followBtn' and method 'followUserClick'");
    target.followBtn = view;
    followBtnView = view;
    // The debouncing listener drops repeat taps that arrive before it re-enables, so a quick
    // double tap calls followUserClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.followUserClick();
      }
    });
    target.followTipsView = Utils.findRequiredView(source, R.id.red_bag_follow_tips, "field 'followTipsView'");
    target.centerBtn = Utils.findRequiredViewAsType(source, R.id.red_bag_center_btn, "field 'centerBtn'", TextView.class);
    target.redBagValueTx = Utils.findRequiredViewAsType(source, R.id.red_bag_value, "field 'redBagValueTx'", TextView.class);
    target.unit_tv = Utils.findRequiredViewAsType(source, R.id.unit_tv, "field 'unit_tv'", TextView.class);
    target.unit_tv2 = Utils.findRequiredViewAsType(source, R.id.unit_tv2, "field 'unit_tv2'", TextView.class);
    target.announcementTv = Utils.findRequiredViewAsType(source, R.id.announcement_title_tv, "field 'announcementTv'", TextView.class);
    target.ruleScrollVw = Utils.findRequiredViewAsType(source, R.id.rule_scroll_vw, "field 'ruleScrollVw'", ScrollView.class);
    target.rule_tv = Utils.findRequiredViewAsType(source, R.id.rule_tv, "field 'rule_tv'", TextView.class);
    target.money_des_tv = Utils.findRequiredViewAsType(source, R.id.money_des_tv, "field 'money_des_tv'", TextView.class);
    target.main_title_tv = Utils.findRequiredViewAsType(source, R.id.main_title_tv, "field 'main_title_tv'", TextView.class);
    target.twoLayout = Utils.findRequiredViewAsType(source, R.id.red_bag_two_layout, "field 'twoLayout'", ViewGroup.class);
    target.twoBottomLayout = Utils.findRequiredViewAsType(source, R.id.big_red_bag_two_bottom_layout, "field 'twoBottomLayout'", ViewGroup.class);
    target.twoUserHeadImg = Utils.findRequiredViewAsType(source, R.id.userhead_two_image, "field 'twoUserHeadImg'", ImageView.class);
    target.ownTextView = Utils.findRequiredViewAsType(source, R.id.red_bag_own_text, "field 'ownTextView'", TextView.class);
    target.threeLayout = Utils.findRequiredViewAsType(source, R.id.big_red_bag_three_layout, "field 'threeLayout'", ViewGroup.class);
    target.result_bottom_bg_rl = Utils.findRequiredViewAsType(source, R.id.result_bottom_bg_rl, "field 'result_bottom_bg_rl'", ViewGroup.class);
    target.haveRedBagLayout = Utils.findRequiredViewAsType(source, R.id.have_red_bag_layout, "field 'haveRedBagLayout'", ViewGroup.class);
    target.haveRedBagValue = Utils.findRequiredViewAsType(source, R.id.have_red_bag_value, "field 'haveRedBagValue'", TextView.class);
    target.noRedBagLayout = Utils.findRequiredViewAsType(source, R.id.no_red_bag_layout, "field 'noRedBagLayout'", ViewGroup.class);
    target.userListLayout = Utils.findRequiredViewAsType(source, R.id.user_list_layout, "field 'userListLayout'", ViewGroup.class);
    target.userListView = Utils.findRequiredViewAsType(source, R.id.user_list, "field 'userListView'", ListView.class);
    target.emptyUserList = Utils.findRequiredViewAsType(source, R.id.empty_user_list, "field 'emptyUserList'", TextView.class);
    target.oneRuleLayout = Utils.findRequiredViewAsType(source, R.id.one_rule_layout, "field 'oneRuleLayout'", ViewGroup.class);
    target.moreRuleLayout = Utils.findRequiredViewAsType(source, R.id.more_rule_layout, "field 'moreRuleLayout'", ViewGroup.class);
    target.replyRuleText1 = Utils.findRequiredViewAsType(source, R.id.one_rule_text, "field 'replyRuleText1'", TextView.class);
    target.replyRuleText2 = Utils.findRequiredViewAsType(source, R.id.more_rule_two_text, "field 'replyRuleText2'", TextView.class);
    target.follow_layout_ll = Utils.findRequiredViewAsType(source, R.id.follow_layout_ll, "field 'follow_layout_ll'", LinearLayout.class);
    target.moreRuleText = Utils.findRequiredViewAsType(source, R.id.more_rule_one_text, "field 'moreRuleText'", TextView.class);
    // Looked up only for its click handler; the view is not assigned to any target field.
    view = Utils.findRequiredView(source, R.id.entry_user_list_btn, "method 'entryUserList'");
    entryUserListBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.entryUserList();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local and this.target is cleared first, so a second unbind call
    // hits the null check and throws instead of running again.
    RedBagItemFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the fragment's references into the view hierarchy, so the
    // views can be collected after the fragment's view is destroyed.
    target.content = null;
    target.pv_head = null;
    target.firstLayout = null;
    target.userHeadImg = null;
    target.followBtn = null;
    target.followTipsView = null;
    target.centerBtn = null;
    target.redBagValueTx = null;
    target.unit_tv = null;
    target.unit_tv2 = null;
    target.announcementTv = null;
    target.ruleScrollVw = null;
    target.rule_tv = null;
    target.money_des_tv = null;
    target.main_title_tv = null;
    target.twoLayout = null;
    target.twoBottomLayout = null;
    target.twoUserHeadImg = null;
    target.ownTextView = null;
    target.threeLayout = null;
    target.result_bottom_bg_rl = null;
    target.haveRedBagLayout = null;
    target.haveRedBagValue = null;
    target.noRedBagLayout = null;
    target.userListLayout = null;
    target.userListView = null;
    target.emptyUserList = null;
    target.oneRuleLayout = null;
    target.moreRuleLayout = null;
    target.replyRuleText1 = null;
    target.replyRuleText2 = null;
    target.follow_layout_ll = null;
    target.moreRuleText = null;

    // Listeners are removed through the binding's own view references, because followBtn on the
    // target is already null at this point.
    followBtnView.setOnClickListener(null);
    followBtnView = null;
    entryUserListBtnView.setOnClickListener(null);
    entryUserListBtnView = null;
  }
}
