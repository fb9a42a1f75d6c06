/*
 * Adds FamilyGroupChatActivity2's extra view field and click targets on top of the parent binding,
 * which it runs first through super. content_rl must exist in the layout. Clicks on back_iv and
 * to_seting_iv go through debouncing listeners to the activity's onClick. unbind clears this
 * class's reference and listeners first, then hands over to the parent, so one call releases both
 * levels.
 */
package cn.symetix.gallavia.dynamic;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class FamilyGroupChatActivity2_ViewBinding extends FamilyGroupChatActivity_ViewBinding {
  private FamilyGroupChatActivity2 target;

  private View viewBack;

  private View viewToSeting;

  @UiThread
  public FamilyGroupChatActivity2_ViewBinding(FamilyGroupChatActivity2 target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FamilyGroupChatActivity2_ViewBinding(final FamilyGroupChatActivity2 target, View source) {
    super(target, source);

    this.target = target;

    target.content_rl = Utils.findRequiredViewAsType(source, R.id.content_rl, "field 'content_rl'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.back_iv, "method 'onClick'");
    viewBack = view;
    // This replaces the listener the parent binding put on back_iv, because a view keeps only one
    // click listener; both forward to the same onClick, and the same holds for to_seting_iv below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.to_seting_iv, "method 'onClick'");
    viewToSeting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FamilyGroupChatActivity2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content_rl = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewToSeting.setOnClickListener(null);
    viewToSeting = null;

    // Runs last, so the parent's fields and listeners are cleared after this class's own.
    super.unbind();
  }
}
