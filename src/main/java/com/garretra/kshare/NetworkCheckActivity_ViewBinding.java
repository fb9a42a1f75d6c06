package com.garretra.kshare;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/**
 * Binds the network check screen's log text, its two buttons, the back control and the title.
 */
public class NetworkCheckActivity_ViewBinding implements Unbinder {
  private NetworkCheckActivity target;

  @UiThread
  public NetworkCheckActivity_ViewBinding(NetworkCheckActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NetworkCheckActivity_ViewBinding(NetworkCheckActivity target, View source) {
    this.target = target;

    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.btn = Utils.findRequiredViewAsType(source, R.id.btn, "field 'btn'", Button.class);
    target.head_back = Utils.findRequiredView(source, R.id.head_back, "field 'head_back'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.uploadBtn = Utils.findRequiredViewAsType(source, R.id.upload_btn, "field 'uploadBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NetworkCheckActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_content = null;
    target.btn = null;
    target.head_back = null;
    target.mTitle = null;
    target.uploadBtn = null;
  }
}
