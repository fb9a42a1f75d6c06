/*
 * Binds GroupChatSetActivity's view fields to views found in a source view and routes the clicks
 * of five rows to the activity's single onClick. The constructor looks up each required view,
 * casts it, assigns it to the activity field and keeps each clickable view so unbind can detach
 * its listener. unbind nulls every bound field and listener and may run only once.
 */
package cn.symetix.gallavia.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.MyToggleButtonRed;

public class GroupChatSetActivity_ViewBinding implements Unbinder {
  private GroupChatSetActivity target;

  private View groupNameRlView;
  private View headBackView;
  private View chatNicknameLlView;
  private View clearRecordRlView;
  private View chatJubaoRlView;

  /**
   * Uses the window's decor view as the source, so the activity's layout must already be set.
   */
  public GroupChatSetActivity_ViewBinding(GroupChatSetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GroupChatSetActivity_ViewBinding(final GroupChatSetActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming this description when the id is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.group_name_rl, "field 'group_name_rl' and method 'onClick'");
    target.group_name_rl = Utils.castView(view, R.id.group_name_rl, "field 'group_name_rl'", RelativeLayout.class);
    groupNameRlView = view;
    // Clicks pass through DebouncingOnClickListener, which drops rapid repeat clicks, and then
    // into the activity's onClick switch on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.all_slient_rl = Utils.findRequiredViewAsType(source, R.id.all_slient_rl, "field 'all_slient_rl'", RelativeLayout.class);
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.group_name_content_tv = Utils.findRequiredViewAsType(source, R.id.group_name_content_tv, "field 'group_name_content_tv'", TextView.class);
    target.chat_nickname_content_tv = Utils.findRequiredViewAsType(source, R.id.chat_nickname_content_tv, "field 'chat_nickname_content_tv'", TextView.class);
    // The two switches are bound as fields only; their click listeners are set by the activity
    // once group info loads.
    target.all_slient_check_box = Utils.findRequiredViewAsType(source, R.id.all_slient_check_box, "field 'all_slient_check_box'", MyToggleButtonRed.class);
    target.group_chat_check_box = Utils.findRequiredViewAsType(source, R.id.group_chat_check_box, "field 'group_chat_check_box'", MyToggleButtonRed.class);
    view = Utils.findRequiredView(source, R.id.chat_jubao_rl, "field 'chat_jubao_rl' and method 'onClick'");
    target.chat_jubao_rl = Utils.castView(view, R.id.chat_jubao_rl, "field 'chat_jubao_rl'", RelativeLayout.class);
    chatJubaoRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.group_name_jiantou_iv = Utils.findRequiredViewAsType(source, R.id.group_name_jiantou_iv, "field 'group_name_jiantou_iv'", ImageView.class);
    // head_back, chat_nickname_ll and clear_record_rl get a listener but no field, and only the
    // view is kept so unbind can clear it.
    view = Utils.findRequiredView(source, R.id.head_back, "method 'onClick'");
    headBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.chat_nickname_ll, "method 'onClick'");
    chatNicknameLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_record_rl, "method 'onClick'");
    clearRecordRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    GroupChatSetActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.group_name_rl = null;
    target.all_slient_rl = null;
    target.head_title = null;
    target.group_name_content_tv = null;
    target.chat_nickname_content_tv = null;
    target.all_slient_check_box = null;
    target.group_chat_check_box = null;
    target.chat_jubao_rl = null;
    target.group_name_jiantou_iv = null;

    // Removing the listeners stops these views from calling back into the activity after unbind.
    groupNameRlView.setOnClickListener(null);
    groupNameRlView = null;
    chatJubaoRlView.setOnClickListener(null);
    chatJubaoRlView = null;
    headBackView.setOnClickListener(null);
    headBackView = null;
    chatNicknameLlView.setOnClickListener(null);
    chatNicknameLlView = null;
    clearRecordRlView.setOnClickListener(null);
    clearRecordRlView = null;
  }
}
