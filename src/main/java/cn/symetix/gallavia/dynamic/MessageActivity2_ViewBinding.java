/*
 * Binds MessageActivity2's header, loading bar, refresh layout, message list and recording views.
 * Taps on the settings icon and the back button are routed to the activity's onClick. Both clicked
 * views are kept in fields so unbind can detach their listeners after nulling the activity's
 * fields. MessageActivity3_ViewBinding calls this constructor first and this unbind last.
 */
package cn.symetix.gallavia.dynamic;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MessageActivity2_ViewBinding implements Unbinder {
  private MessageActivity2 target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View toSetingIvView;

  /**
   * The back button's view, kept for the same reason. The activity has no field for it.
   */
  private View clickView;

  public MessageActivity2_ViewBinding(MessageActivity2 target) {
    this(target, target.getWindow().getDecorView());
  }

  public MessageActivity2_ViewBinding(final MessageActivity2 target, View source) {
    this.target = target;

    View view;
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'headTitle'", TextView.class);
    target.mSendLoading = Utils.findRequiredViewAsType(source, R.id.send_message_loading, "field 'mSendLoading'", ProgressBar.class);
    target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
    target.chat_msg_rcy = Utils.findRequiredViewAsType(source, R.id.chat_msg_rcy, "field 'chat_msg_rcy'", RecyclerView.class);
    // The settings icon is both a field and a click source. It is found once as a plain View, then
    // cast for the field, and that same view gets the listener.
    view = Utils.findRequiredView(source, R.id.to_seting_iv, "field 'to_seting_iv' and method 'onClick'");
    target.to_seting_iv = Utils.castView(view, R.id.to_seting_iv, "field 'to_seting_iv'", ImageView.class);
    toSetingIvView = view;
    // The debouncing listener collapses a burst of taps into one onClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mRecordingGroup = Utils.findRequiredView(source, R.id.voice_recording_view, "field 'mRecordingGroup'");
    target.mRecordingIcon = Utils.findRequiredViewAsType(source, R.id.recording_icon, "field 'mRecordingIcon'", ImageView.class);
    target.mRecordingTips = Utils.findRequiredViewAsType(source, R.id.recording_tips, "field 'mRecordingTips'", TextView.class);
    // Only a listener is bound here, with no field assignment, so the lookup message names just
    // the method.
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onClick'");
    clickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MessageActivity2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headTitle = null;
    target.mSendLoading = null;
    target.refresh_layout = null;
    target.chat_msg_rcy = null;
    target.to_seting_iv = null;
    target.mRecordingGroup = null;
    target.mRecordingIcon = null;
    target.mRecordingTips = null;

    // Listeners are removed because the anonymous listeners capture the activity and would keep it
    // reachable through the views.
    toSetingIvView.setOnClickListener(null);
    toSetingIvView = null;
    clickView.setOnClickListener(null);
    clickView = null;
  }
}
