/*
 * Ties the eight view fields of SimpleMessageInputFragment to views in source and nulls them in
 * unbind(). The fields match MessageInputFragment's binder, but some ids differ.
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

public class SimpleMessageInputFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind(); null marks the bindings as cleared.
   */
  private SimpleMessageInputFragment target;

  /**
   * All lookups happen here, so the layout inside source must already hold every id below.
   */
  public SimpleMessageInputFragment_ViewBinding(SimpleMessageInputFragment target, View source) {
    this.target = target;

    target.mMessageSend = Utils.findRequiredViewAsType(source, R.id.message_send_btn, "field 'mMessageSend'", Button.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.message_input, "field 'mEditText'", EditText.class);
    // mEmotionBtn comes from emotion_toggle_layout and must be an ImageView, or binding throws.
    target.mEmotionBtn = Utils.findRequiredViewAsType(source, R.id.emotion_toggle_layout, "field 'mEmotionBtn'", ImageView.class);
    target.spaceView = Utils.findRequiredView(source, R.id.space_layout, "field 'spaceView'");
    // emotionGridLayout is bound to add_layout and must be a LinearLayout.
    target.emotionGridLayout = Utils.findRequiredViewAsType(source, R.id.add_layout, "field 'emotionGridLayout'", LinearLayout.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", ViewGroup.class);
    target.fastInputView = Utils.findRequiredViewAsType(source, R.id.fast_input, "field 'fastInputView'", FastInputView.class);
    // rootView is bound to frag_root, unlike root_layout in MessageInputFragment's binder.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.frag_root, "field 'rootView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SimpleMessageInputFragment target = this.target;
    // Calling unbind() a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views once the fragment is unbound.
    target.mMessageSend = null;
    target.mEditText = null;
    target.mEmotionBtn = null;
    target.spaceView = null;
    target.emotionGridLayout = null;
    target.bottomLayout = null;
    target.fastInputView = null;
    target.rootView = null;
  }
}
