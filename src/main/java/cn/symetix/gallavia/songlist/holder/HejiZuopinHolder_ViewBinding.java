/*
 * Binds the four view fields of a HejiZuopinHolder to views found by id in a row, and clears them
 * again in unbind. The constructor stores the target, which unbind later uses to refuse a second
 * release.
 */
package cn.symetix.gallavia.songlist.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class HejiZuopinHolder_ViewBinding implements Unbinder {
    private HejiZuopinHolder target;

    @UiThread
    public HejiZuopinHolder_ViewBinding(HejiZuopinHolder target, View source) {
        this.target = target;

        // Each call throws IllegalStateException naming the field if the id is missing or the
        // found view is not the requested class. For example, a non-Button at song_item_btn fails
        // on this line's last lookup.
        target.iv_songlist_pic = Utils.findRequiredViewAsType(source, R.id.iv_songlist_pic, "field 'iv_songlist_pic'", ImageView.class);
        target.tv_songlist_name = Utils.findRequiredViewAsType(source, R.id.tv_songlist_name, "field 'tv_songlist_name'", TextView.class);
        target.tv_song_count = Utils.findRequiredViewAsType(source, R.id.tv_song_count, "field 'tv_song_count'", TextView.class);
        target.song_item_btn = Utils.findRequiredViewAsType(source, R.id.song_item_btn, "field 'song_item_btn'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HejiZuopinHolder target = this.target;
        // The null check before clearing turns a double unbind into an immediate
        // IllegalStateException instead of a silent no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the four fields removes the holder's references to the row views.
        target.iv_songlist_pic = null;
        target.tv_songlist_name = null;
        target.tv_song_count = null;
        target.song_item_btn = null;
    }
}
