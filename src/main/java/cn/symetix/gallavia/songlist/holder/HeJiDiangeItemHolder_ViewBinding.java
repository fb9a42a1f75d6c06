/*
 * Connects a HeJiDiangeItemHolder to its row views and later releases them. The constructor looks
 * up six views in source by id and stores them in the holder's public fields; unbind clears those
 * fields and can succeed only once. ButterKnife.bind in the holder finds this class by name and
 * hands it back as the Unbinder.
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

public class HeJiDiangeItemHolder_ViewBinding implements Unbinder {
    /**
     * The holder being served, or null after unbind has run; this field is what makes a second
     * unbind detectable.
     */
    private HeJiDiangeItemHolder target;

    @UiThread
    public HeJiDiangeItemHolder_ViewBinding(HeJiDiangeItemHolder target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException naming the field if the id is absent from
        // source or the view has a different type, so a layout missing any of these six views
        // fails at bind time rather than on first use.
        target.song_item_image = Utils.findRequiredViewAsType(source, R.id.song_item_image, "field 'song_item_image'", ImageView.class);
        target.song_item_name = Utils.findRequiredViewAsType(source, R.id.song_item_name, "field 'song_item_name'", TextView.class);
        target.song_time = Utils.findRequiredViewAsType(source, R.id.song_time, "field 'song_time'", TextView.class);
        target.tv_private = Utils.findRequiredViewAsType(source, R.id.tv_private, "field 'tv_private'", TextView.class);
        target.tv_listen_count = Utils.findRequiredViewAsType(source, R.id.tv_listen_count, "field 'tv_listen_count'", TextView.class);
        target.song_item_btn = Utils.findRequiredViewAsType(source, R.id.song_item_btn, "field 'song_item_btn'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HeJiDiangeItemHolder target = this.target;
        // A repeated unbind finds target already null and throws, so each binding object can be
        // released once only.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping the holder's references lets the views be collected; code that reads these
        // fields after unbind gets null.
        target.song_item_image = null;
        target.song_item_name = null;
        target.song_time = null;
        target.tv_private = null;
        target.tv_listen_count = null;
        target.song_item_btn = null;
    }
}
