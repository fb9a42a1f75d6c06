/*
 * Fills and clears the five view fields of a HeJiDiangeViewHolder. The constructor resolves each
 * id in source and assigns the result to the holder. unbind nulls the holder reference first and
 * then the fields, so a binding can be released once only.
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

public class HeJiDiangeViewHolder_ViewBinding implements Unbinder {
    private HeJiDiangeViewHolder target;

    @UiThread
    public HeJiDiangeViewHolder_ViewBinding(HeJiDiangeViewHolder target, View source) {
        this.target = target;

        // A missing id or a view of the wrong class makes the lookup throw IllegalStateException,
        // and the message names the field that could not be set.
        target.song_item_image = Utils.findRequiredViewAsType(source, R.id.song_item_image, "field 'song_item_image'", ImageView.class);
        target.song_item_name = Utils.findRequiredViewAsType(source, R.id.song_item_name, "field 'song_item_name'", TextView.class);
        target.song_time = Utils.findRequiredViewAsType(source, R.id.song_time, "field 'song_time'", TextView.class);
        target.tv_private = Utils.findRequiredViewAsType(source, R.id.tv_private, "field 'tv_private'", TextView.class);
        target.tv_listen_count = Utils.findRequiredViewAsType(source, R.id.tv_listen_count, "field 'tv_listen_count'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HeJiDiangeViewHolder target = this.target;
        // Throws on a second call because the first call has already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this point the holder's view fields are null, so anything still reading them has
        // to check for null.
        target.song_item_image = null;
        target.song_item_name = null;
        target.song_time = null;
        target.tv_private = null;
        target.tv_listen_count = null;
    }
}
