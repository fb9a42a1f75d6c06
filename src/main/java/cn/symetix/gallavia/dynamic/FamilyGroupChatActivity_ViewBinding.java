/*
 * Binds FamilyGroupChatActivity's view fields to ids found under the given source view and sends
 * clicks on the settings and back icons to the activity's onClick. The one-argument constructor
 * uses the window's decor view as the source, so it has to run after the content view is set. Each
 * required lookup fails with the quoted field or method text when the id is absent or the view has
 * the wrong type. unbind reverses the work: it nulls every bound field and detaches both
 * listeners, and a second call throws because target is already null.
 */
package cn.symetix.gallavia.dynamic;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.FamilyRoomLiveStateView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FamilyGroupChatActivity_ViewBinding implements Unbinder {
  private FamilyGroupChatActivity target;

  private View viewToSeting;

  private View viewBack;

  @UiThread
  public FamilyGroupChatActivity_ViewBinding(FamilyGroupChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FamilyGroupChatActivity_ViewBinding(final FamilyGroupChatActivity target, View source) {
    this.target = target;

    target.headTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'headTitle'", TextView.class);
    target.mSendLoading = Utils.findRequiredViewAsType(source, R.id.send_message_loading, "field 'mSendLoading'", ProgressBar.class);
    target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
    target.chat_msg_rcy = Utils.findRequiredViewAsType(source, R.id.chat_msg_rcy, "field 'chat_msg_rcy'", RecyclerView.class);
    View view;
    // to_seting_iv is both stored in a field and given a listener, so it is looked up once and
    // then cast on its own.
    view = Utils.findRequiredView(source, R.id.to_seting_iv, "field 'to_seting_iv' and method 'onClick'");
    target.to_seting_iv = Utils.castView(view, R.id.to_seting_iv, "field 'to_seting_iv'", ImageView.class);
    viewToSeting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.familyRoomLivingfl = Utils.findRequiredViewAsType(source, R.id.family_room_living_fl, "field 'familyRoomLivingfl'", FamilyRoomLiveStateView.class);
    // mRecordingGroup is kept as a plain View, so no type check is made for it.
    target.mRecordingGroup = Utils.findRequiredView(source, R.id.voice_recording_view, "field 'mRecordingGroup'");
    target.mRecordingIcon = Utils.findRequiredViewAsType(source, R.id.recording_icon, "field 'mRecordingIcon'", ImageView.class);
    target.mRecordingTips = Utils.findRequiredViewAsType(source, R.id.recording_tips, "field 'mRecordingTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_iv, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FamilyGroupChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail fast instead of touching the views again.
    this.target = null;

    target.headTitle = null;
    target.mSendLoading = null;
    target.refresh_layout = null;
    target.chat_msg_rcy = null;
    target.to_seting_iv = null;
    target.familyRoomLivingfl = null;
    target.mRecordingGroup = null;
    target.mRecordingIcon = null;
    target.mRecordingTips = null;

    // The stored views let the listeners be removed after the target's fields are already null.
    viewToSeting.setOnClickListener(null);
    viewToSeting = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
