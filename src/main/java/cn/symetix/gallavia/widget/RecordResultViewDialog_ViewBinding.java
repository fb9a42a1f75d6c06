/*
 * Binds a RecordResultViewDialog's widget fields to views found under a source view, and routes
 * taps on five of those views to the dialog's single onClick(View) handler. The constructor looks
 * up each required view by id, casts it to the field's declared type and stores it on the target.
 * For each clickable view it also keeps the raw View in a private field, so unbind() can later
 * remove the listener. unbind() may run only once: it clears the target reference first, then
 * nulls every bound field and removes each listener.
 */
package cn.symetix.gallavia.widget;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class RecordResultViewDialog_ViewBinding implements Unbinder {
  /**
   * Dialog whose fields get filled in. unbind() sets it to null, and that is how a second unbind()
   * call is detected.
   */
  private RecordResultViewDialog target;

  private View viewAttention;

  private View viewSave;

  private View viewPublish;

  private View viewChorusNickname;

  private View viewPublishTip;

  /**
   * Passes the target itself as the view to search, so the target must be a View whose children
   * hold every id looked up below.
   */
  public RecordResultViewDialog_ViewBinding(RecordResultViewDialog target) {
    this(target, target);
  }

  public RecordResultViewDialog_ViewBinding(final RecordResultViewDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted text names the field in that error. Binding stops at the first failure, so the fields
    // after it stay unset.
    target.score_rl = Utils.findRequiredViewAsType(source, R.id.score_rl, "field 'score_rl'", ConstraintLayout.class);
    target.top_fl = Utils.findRequiredViewAsType(source, R.id.top_fl, "field 'top_fl'", FrameLayout.class);
    target.score_tv = Utils.findRequiredViewAsType(source, R.id.score_tv, "field 'score_tv'", TextView.class);
    target.record_layout_rl = Utils.findRequiredViewAsType(source, R.id.record_layout_rl, "field 'record_layout_rl'", RelativeLayout.class);
    target.player_layout_ll = Utils.findRequiredViewAsType(source, R.id.player_layout_ll, "field 'player_layout_ll'", RelativeLayout.class);
    // Clickable views take two steps: find the View, then cast it for the field. The uncast View
    // is kept so unbind() can reach it.
    view = Utils.findRequiredView(source, R.id.attention_tv, "field 'attention_tv' and method 'onClick'");
    target.attention_tv = Utils.castView(view, R.id.attention_tv, "field 'attention_tv'", TextView.class);
    viewAttention = view;
    // The debouncing listener drops a click that comes too soon after another one. Every bound
    // view ends up in target.onClick, which has to tell them apart by v.getId().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.photo_iv = Utils.findRequiredViewAsType(source, R.id.photo_iv, "field 'photo_iv'", ImageView.class);
    target.anchor_nickname_tv = Utils.findRequiredViewAsType(source, R.id.anchor_nickname_tv, "field 'anchor_nickname_tv'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.save_tv, "field 'save_tv' and method 'onClick'");
    target.save_tv = Utils.castView(view, R.id.save_tv, "field 'save_tv'", TextView.class);
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.publish_tv, "field 'publish_tv' and method 'onClick'");
    target.publish_tv = Utils.castView(view, R.id.publish_tv, "field 'publish_tv'", TextView.class);
    viewPublish = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // cd_vw and chorus_layout_ll are bound as plain View, with no cast.
    target.cd_vw = Utils.findRequiredView(source, R.id.cd_vw, "field 'cd_vw'");
    target.chorus_layout_ll = Utils.findRequiredView(source, R.id.chorus_layout_ll, "field 'chorus_layout_ll'");
    target.chorus_photo_iv = Utils.findRequiredViewAsType(source, R.id.chorus_photo_iv, "field 'chorus_photo_iv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.chorus_anchor_nickname_tv, "field 'chorus_anchor_nickname_tv' and method 'onClick'");
    target.chorus_anchor_nickname_tv = Utils.castView(view, R.id.chorus_anchor_nickname_tv, "field 'chorus_anchor_nickname_tv'", TextView.class);
    viewChorusNickname = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.chorus_attention_tv = Utils.findRequiredViewAsType(source, R.id.chorus_attention_tv, "field 'chorus_attention_tv'", TextView.class);
    target.tip_being_processed_tv = Utils.findRequiredViewAsType(source, R.id.tip_being_processed_tv, "field 'tip_being_processed_tv'", TextView.class);
    // publish_tip_tv has no field on the dialog. It is looked up only to attach the click
    // listener, so viewPublishTip holds the only reference to it.
    view = Utils.findRequiredView(source, R.id.publish_tip_tv, "method 'onClick'");
    viewPublishTip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    RecordResultViewDialog target = this.target;
    // A second call fails here because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.score_rl = null;
    target.top_fl = null;
    target.score_tv = null;
    target.record_layout_rl = null;
    target.player_layout_ll = null;
    target.attention_tv = null;
    target.photo_iv = null;
    target.anchor_nickname_tv = null;
    target.checkBox = null;
    target.save_tv = null;
    target.publish_tv = null;
    target.cd_vw = null;
    target.chorus_layout_ll = null;
    target.chorus_photo_iv = null;
    target.chorus_anchor_nickname_tv = null;
    target.chorus_attention_tv = null;
    target.tip_being_processed_tv = null;

    // Removing the listeners means the click views no longer call back into the dialog after
    // unbinding.
    viewAttention.setOnClickListener(null);
    viewAttention = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewPublish.setOnClickListener(null);
    viewPublish = null;
    viewChorusNickname.setOnClickListener(null);
    viewChorusNickname = null;
    viewPublishTip.setOnClickListener(null);
    viewPublishTip = null;
  }
}
