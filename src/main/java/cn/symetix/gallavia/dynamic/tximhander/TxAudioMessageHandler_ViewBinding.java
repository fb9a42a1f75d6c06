/*
 * Binds the audio message views of a TxAudioMessageHandler and releases them later. The
 * constructor lets the base binding run first, then looks up four views in the inflated item by id
 * and stores them in the handler's fields. unbind clears those fields and then the base class's
 * bindings. A binding can be unbound once; a second unbind throws instead of clearing fields that
 * were already cleared.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TxAudioMessageHandler_ViewBinding  extends BaseMessageHandler_ViewBinding {
  private TxAudioMessageHandler target;

  public TxAudioMessageHandler_ViewBinding(TxAudioMessageHandler target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup is required: if the id is missing from the layout or the view has another type,
    // ButterKnife throws an exception that names the field given in the description string.
    target.audioTimeText =
        Utils.findRequiredViewAsType(source, R.id.audio_time_tv, "field 'audioTimeText'", TextView.class);
    target.audioPlayImage =
        Utils.findRequiredViewAsType(source, R.id.audio_play_iv, "field 'audioPlayImage'", ImageView.class);
    target.audioContentView =
        Utils.findRequiredViewAsType(source, R.id.audio_content_ll, "field 'audioContentView'", LinearLayout.class);
    target.unreadAudioText =
        Utils.findRequiredViewAsType(source, R.id.audio_unread, "field 'unreadAudioText'", TextView.class);
  }

  @Override
  public void unbind() {
    TxAudioMessageHandler target = this.target;
    // A null target means unbind already ran, so this guard turns a second call into an error
    // rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.audioTimeText = null;
    target.audioPlayImage = null;
    target.audioContentView = null;
    target.unreadAudioText = null;

    // The base fields are released last, after this subclass's own fields, which is the reverse of
    // the order they were bound in the constructor.
    super.unbind();
  }
}
