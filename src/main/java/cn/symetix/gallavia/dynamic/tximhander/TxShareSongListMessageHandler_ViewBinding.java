/*
 * Binds the song-list card's cover and two text views into the handler after the base binding
 * runs. unbind clears those three fields, then calls the base unbind. Calling it twice throws
 * IllegalStateException, because target is nulled on the first call.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TxShareSongListMessageHandler_ViewBinding extends BaseMessageHandler_ViewBinding {
  private TxShareSongListMessageHandler target;

  @UiThread
  public TxShareSongListMessageHandler_ViewBinding(TxShareSongListMessageHandler target,
      View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType checks that each view exists in source and has the stated type; the
    // string names the field in its error.
    target.song_conver = Utils.findRequiredViewAsType(source, R.id.song_conver, "field 'song_conver'", ImageView.class);
    target.song_name = Utils.findRequiredViewAsType(source, R.id.song_name, "field 'song_name'", TextView.class);
    target.singer_name = Utils.findRequiredViewAsType(source, R.id.singer_name, "field 'singer_name'", TextView.class);
  }

  @Override
  public void unbind() {
    TxShareSongListMessageHandler target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.song_conver = null;
    target.song_name = null;
    target.singer_name = null;

    // The subclass fields are cleared before the base class clears its own.
    super.unbind();
  }
}
