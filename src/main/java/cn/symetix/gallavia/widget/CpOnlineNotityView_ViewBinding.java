/*
 * Connects a CpOnlineNotityView to the views of its inflated layout. Each required view is looked
 * up by id and stored in the target's fields. root_view gets a debounced click that calls
 * forbidPassthrough, and song_item_btn gets one that calls immediatelyGoTo. unbind undoes this by
 * clearing the fields and listeners, and a second call throws.
 */
package cn.symetix.gallavia.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class CpOnlineNotityView_ViewBinding implements Unbinder {
  private CpOnlineNotityView target;

  private View rootViewClick;
  private View songItemBtnClick;

  public CpOnlineNotityView_ViewBinding(CpOnlineNotityView target) {
    // With a single argument, the target view itself is searched for the ids.
    this(target, target);
  }

  public CpOnlineNotityView_ViewBinding(final CpOnlineNotityView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or has the wrong type, and the message
    // names the field.
    target.user_photo_iv = Utils.findRequiredViewAsType(source, R.id.user_photo_iv, "field 'user_photo_iv'", ImageView.class);
    target.ll_title = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'll_title'", LinearLayout.class);
    target.room_name_tv = Utils.findRequiredViewAsType(source, R.id.room_name_tv, "field 'room_name_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.root_view, "field 'root_view' and method 'forbidPassthrough'");
    target.root_view = view;
    rootViewClick = view;
    // A debouncing listener ignores rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forbidPassthrough();
      }
    });
    view = Utils.findRequiredView(source, R.id.song_item_btn, "method 'immediatelyGoTo'");
    songItemBtnClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.immediatelyGoTo();
      }
    });
  }

  @Override
  public void unbind() {
    CpOnlineNotityView target = this.target;
    // target is nulled on the first unbind, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.user_photo_iv = null;
    target.ll_title = null;
    target.room_name_tv = null;
    target.root_view = null;

    // The stored views let their click listeners be removed even though song_item_btn has no field
    // on the target.
    rootViewClick.setOnClickListener(null);
    rootViewClick = null;
    songItemBtnClick.setOnClickListener(null);
    songItemBtnClick = null;
  }
}
