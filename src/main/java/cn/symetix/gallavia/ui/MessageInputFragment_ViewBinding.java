/*
 * Ties the eight view fields of MessageInputFragment to the views with matching ids inside source,
 * and nulls them again in unbind().
 */
package cn.symetix.gallavia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.FastInputView;

public class MessageInputFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind(); null marks the bindings as cleared.
   */
  private MessageInputFragment target;

  /**
   * source is the view tree searched, so it must already contain the inflated layout when this
   * runs.
   */
  public MessageInputFragment_ViewBinding(MessageInputFragment target, View source) {
    this.target = target;

    // Throws if a view is missing or has another type.
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.message_input, "field 'mEditText'", EditText.class);
    // Every lookup runs here in the constructor, so a missing id fails at bind time rather than on
    // first use.
    target.mMessageSend = Utils.findRequiredViewAsType(source, R.id.message_send_btn, "field 'mMessageSend'", Button.class);
    target.fastInputView = Utils.findRequiredViewAsType(source, R.id.fast_input, "field 'fastInputView'", FastInputView.class);
    // spaceView is declared as a plain View, so it is found without a type check.
    target.spaceView = Utils.findRequiredView(source, R.id.space_layout, "field 'spaceView'");
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", ViewGroup.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootView'", ViewGroup.class);
    target.emotionGridLayout = Utils.findRequiredViewAsType(source, R.id.emotion_gridview, "field 'emotionGridLayout'", LinearLayout.class);
    // The emotion button is looked up by the message_gif id.
    target.mEmotionBtn = Utils.findRequiredViewAsType(source, R.id.message_gif, "field 'mEmotionBtn'", ImageView.class);
  }

  @Override
  public void unbind() {
    MessageInputFragment target = this.target;
    // Unbinding is allowed once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference before clearing the fields makes any later call fail at the check
    // above.
    this.target = null;

    // Nulling the fields releases the views so the fragment no longer holds them once its view is
    // gone.
    target.mEditText = null;
    target.mMessageSend = null;
    target.fastInputView = null;
    target.spaceView = null;
    target.bottomLayout = null;
    target.rootView = null;
    target.emotionGridLayout = null;
    target.mEmotionBtn = null;
  }
}
