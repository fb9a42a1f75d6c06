/*
 * Connects AudioSubSetFragment's audioSetLayout field to the view with id audio_set_layout in the
 * inflated root, and clears it on unbind.
 */
package cn.symetix.gallavia.mv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class AudioSubSetFragment_ViewBinding implements Unbinder {
  private AudioSubSetFragment target;

  @UiThread
  public AudioSubSetFragment_ViewBinding(AudioSubSetFragment target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a ViewGroup, and the fragment calls
    // removeAllViews on this field.
    target.audioSetLayout = Utils.findRequiredViewAsType(source, R.id.audio_set_layout, "field 'audioSetLayout'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioSubSetFragment target = this.target;
    // A second unbind throws, because target is set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.audioSetLayout = null;
  }
}
