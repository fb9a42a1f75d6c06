/*
 * Binds ChatPrivateActivity's four view fields by id under a root view, and clears them in unbind,
 * which succeeds only once per binding.
 */
package cn.symetix.gallavia.room.agora.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class ChatPrivateActivity_ViewBinding implements Unbinder {
  private ChatPrivateActivity target;

  @UiThread
  public ChatPrivateActivity_ViewBinding(ChatPrivateActivity target) {
    // The default root is the decor view. ChatPrivateActivity binds right after setContentView, so
    // its layout is already present.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatPrivateActivity_ViewBinding(ChatPrivateActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.public_items_listview, "field 'mListView'", ListView.class);
    // noResultView stays a plain View. Its children are found by id later, in updateNoResultView.
    target.noResultView = Utils.findRequiredView(source, R.id.no_result_layout, "field 'noResultView'");
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", ViewGroup.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.contentLayout, "field 'contentLayout'", RelativeLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ChatPrivateActivity target = this.target;
    // Clearing target before the fields makes any later unbind throw "Bindings already cleared."
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.noResultView = null;
    target.rootLayout = null;
    target.contentLayout = null;
  }
}
