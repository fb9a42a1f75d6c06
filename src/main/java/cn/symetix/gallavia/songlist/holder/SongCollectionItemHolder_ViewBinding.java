/*
 * Wires the five view fields of a SongCollectionItemHolder to the matching views in a row and
 * clears them on unbind. The target field both lets unbind reach the holder and marks whether the
 * binding has already been released.
 */
package cn.symetix.gallavia.songlist.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SongCollectionItemHolder_ViewBinding implements Unbinder {
    private SongCollectionItemHolder target;

    @UiThread
    public SongCollectionItemHolder_ViewBinding(SongCollectionItemHolder target, View source) {
        this.target = target;

        // If a view with the requested id is missing, or is not the requested class, the lookup
        // throws IllegalStateException with the field name in its message, so bad layouts fail
        // here.
        target.song_item_image = Utils.findRequiredViewAsType(source, R.id.song_item_image, "field 'song_item_image'", ImageView.class);
        target.song_item_name = Utils.findRequiredViewAsType(source, R.id.song_item_name, "field 'song_item_name'", TextView.class);
        target.song_time = Utils.findRequiredViewAsType(source, R.id.song_time, "field 'song_time'", TextView.class);
        target.tv_private = Utils.findRequiredViewAsType(source, R.id.tv_private, "field 'tv_private'", TextView.class);
        target.tv_listen_count = Utils.findRequiredViewAsType(source, R.id.tv_listen_count, "field 'tv_listen_count'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SongCollectionItemHolder target = this.target;
        // Because target is set to null right after this check, any later unbind call throws
        // instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // From here on, the holder's five view fields are null.
        target.song_item_image = null;
        target.song_item_name = null;
        target.song_time = null;
        target.tv_private = null;
        target.tv_listen_count = null;
    }
}
