/*
 * Binds the view fields of ChatMessageActivity to views found by id under a root view, and clears
 * them again. The constructor looks up each view and assigns it straight into the activity's
 * fields. unbind sets those same fields to null. A binding can be cleared only once, because
 * unbind drops its own reference to the activity before clearing anything.
 */
package cn.symetix.gallavia.room.agora.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class ChatMessageActivity_ViewBinding implements Unbinder {
  private ChatMessageActivity target;

  @UiThread
  public ChatMessageActivity_ViewBinding(ChatMessageActivity target) {
    // With no root given, lookups run under the window's decor view, so the activity's content
    // view must already be set or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatMessageActivity_ViewBinding(ChatMessageActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent or the view has the wrong type, and the
    // quoted text names the field in that error.
    target.chatUserName = Utils.findRequiredViewAsType(source, R.id.chatUserName, "field 'chatUserName'", TextView.class);
    target.messageListView = Utils.findRequiredViewAsType(source, R.id.public_items_listview, "field 'messageListView'", ListView.class);
    target.mSendLoading = Utils.findRequiredViewAsType(source, R.id.send_message_loading, "field 'mSendLoading'", ProgressBar.class);
    target.smsLayout = Utils.findRequiredViewAsType(source, R.id.sms_layout, "field 'smsLayout'", RelativeLayout.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.topContainer = Utils.findRequiredViewAsType(source, R.id.topContainer, "field 'topContainer'", LinearLayout.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", ViewGroup.class);
    target.flInputLayout = Utils.findRequiredViewAsType(source, R.id.fl_input, "field 'flInputLayout'", FrameLayout.class);
    // vInputHolder is typed only as View, so no cast check is applied to it.
    target.vInputHolder = Utils.findRequiredView(source, R.id.v_input_holder, "field 'vInputHolder'");
    target.attentionLayout = Utils.findRequiredViewAsType(source, R.id.attentionLayout, "field 'attentionLayout'", FrameLayout.class);
    target.followBtn = Utils.findRequiredViewAsType(source, R.id.followBtn, "field 'followBtn'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    // The target is copied to a local and the field cleared first. A second unbind then finds null
    // and throws instead of clearing the fields again.
    ChatMessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field releases the activity's references to these views.
    target.chatUserName = null;
    target.messageListView = null;
    target.mSendLoading = null;
    target.smsLayout = null;
    target.ivBack = null;
    target.topContainer = null;
    target.rootLayout = null;
    target.flInputLayout = null;
    target.vInputHolder = null;
    target.attentionLayout = null;
    target.followBtn = null;
  }
}
