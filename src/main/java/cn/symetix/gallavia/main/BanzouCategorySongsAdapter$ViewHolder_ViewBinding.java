/*
 * Attaches a song row's image, name, singer, pitch label and button to the fields of its
 * ViewHolder, and detaches them all on unbind.
 */
package cn.symetix.gallavia.main;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/**
 * Binds the views of a song row (songlist_song_item). All five views are required, and a missing or
 * mistyped one throws.
 */
public class BanzouCategorySongsAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null here means the bindings have already been
     * removed.
     */
    private BanzouCategorySongsAdapter.ViewHolder target;

    public BanzouCategorySongsAdapter$ViewHolder_ViewBinding(BanzouCategorySongsAdapter.ViewHolder target, View source) {
        this.target = target;

        target.song_item_image = Utils.findRequiredViewAsType(source, R.id.song_item_image, "field 'song_item_image'", ImageView.class);
        target.song_item_name = Utils.findRequiredViewAsType(source, R.id.song_item_name, "field 'song_item_name'", TextView.class);
        target.song_item_singer = Utils.findRequiredViewAsType(source, R.id.song_item_singer, "field 'song_item_singer'", TextView.class);
        target.song_has_pitch = Utils.findRequiredViewAsType(source, R.id.song_has_pitch, "field 'song_has_pitch'", TextView.class);
        target.song_item_btn = Utils.findRequiredViewAsType(source, R.id.song_item_btn, "field 'song_item_btn'", Button.class);
    }

    @Override
    public void unbind() {
        // The target is taken into a local before the field is cleared, so the holder's fields can
        // still be nulled below.
        BanzouCategorySongsAdapter.ViewHolder target = this.target;
        // unbind works only once: the first call sets target to null, so a later call throws
        // rather than clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.song_item_image = null;
        target.song_item_name = null;
        target.song_item_singer = null;
        target.song_has_pitch = null;
        target.song_item_btn = null;
    }
}
