/*
 * Binds the record-save tip dialog's views to its fields and sends clicks from four views to the
 * dialog's single onClick handler; unbind undoes both. The constructor looks up each required view
 * under the given source, and a missing view or a wrong type makes the lookup throw. The
 * save_tip_ll row is both a field and a click source. The save, publish and abandon views are held
 * here only so that their listeners can be cleared later.
 */
package com.garretra.kshare.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class RecordSaveTipDialog_ViewBinding implements Unbinder {
  private RecordSaveTipDialog target;

  private View saveTipLlView;

  private View saveTvView;

  private View publishTvView;

  private View abandonTvView;

  public RecordSaveTipDialog_ViewBinding(RecordSaveTipDialog target, View source) {
    this.target = target;

    View view;
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
    target.processing_tip_tv = Utils.findRequiredViewAsType(source, R.id.processing_tip_tv, "field 'processing_tip_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.save_tip_ll, "field 'save_tip_ll' and method 'onClick'");
    target.save_tip_ll = Utils.castView(view, R.id.save_tip_ll, "field 'save_tip_ll'", LinearLayout.class);
    saveTipLlView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread has handled the
    // previous one, so a double tap reaches onClick once. The dialog tells the four sources apart
    // by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.save_tv, "method 'onClick'");
    saveTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.publish_tv, "method 'onClick'");
    publishTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.abandon_tv, "method 'onClick'");
    abandonTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RecordSaveTipDialog target = this.target;
    // target is cleared before the fields are touched, so a second unbind fails here instead of
    // working on views that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.processing_tip_tv = null;
    target.save_tip_ll = null;

    saveTipLlView.setOnClickListener(null);
    saveTipLlView = null;
    saveTvView.setOnClickListener(null);
    saveTvView = null;
    publishTvView.setOnClickListener(null);
    publishTvView = null;
    abandonTvView.setOnClickListener(null);
    abandonTvView = null;
  }
}
