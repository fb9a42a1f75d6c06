/*
 * Binds the thirteen view fields of a SongListDetailHolder to views found by id in the row, and
 * releases them in unbind. The constructor stores the target first, then resolves each field.
 * unbind checks and clears target before nulling the fields, so each binding object can be
 * released once only.
 */
package cn.symetix.gallavia.songlist.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SongListDetailHolder_ViewBinding implements Unbinder {
    private SongListDetailHolder target;

    @UiThread
    public SongListDetailHolder_ViewBinding(SongListDetailHolder target, View source) {
        this.target = target;

        // Typing the lookup as ViewGroup accepts any container class at ll_checkbox and ll_move,
        // so the layout may change the container type without breaking this binding.
        target.ll_checkbox = Utils.findRequiredViewAsType(source, R.id.ll_checkbox, "field 'll_checkbox'", ViewGroup.class);
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
        target.song_item_image = Utils.findRequiredViewAsType(source, R.id.song_item_image, "field 'song_item_image'", ImageView.class);
        // The lookup uses id song_grade but reports failures as field 'tv_grade', because the
        // message names the holder field rather than the id.
        target.tv_grade = Utils.findRequiredViewAsType(source, R.id.song_grade, "field 'tv_grade'", TextView.class);
        target.tv_ismv = Utils.findRequiredViewAsType(source, R.id.tv_ismv, "field 'tv_ismv'", TextView.class);
        target.tv_song_type = Utils.findRequiredViewAsType(source, R.id.tv_song_type, "field 'tv_song_type'", TextView.class);
        target.song_item_name = Utils.findRequiredViewAsType(source, R.id.song_item_name, "field 'song_item_name'", TextView.class);
        target.song_item_singer = Utils.findRequiredViewAsType(source, R.id.song_item_singer, "field 'song_item_singer'", TextView.class);
        target.tv_private = Utils.findRequiredViewAsType(source, R.id.tv_private, "field 'tv_private'", TextView.class);
        target.tv_listen_count = Utils.findRequiredViewAsType(source, R.id.tv_listen_count, "field 'tv_listen_count'", TextView.class);
        target.btn_sing = Utils.findRequiredViewAsType(source, R.id.btn_sing, "field 'btn_sing'", Button.class);
        target.ll_move = Utils.findRequiredViewAsType(source, R.id.ll_move, "field 'll_move'", ViewGroup.class);
        target.iv_move = Utils.findRequiredViewAsType(source, R.id.iv_move, "field 'iv_move'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SongListDetailHolder target = this.target;
        // A second unbind sees target already null and throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // All thirteen fields are nulled so the holder no longer refers to any of the row's views
        // after release.
        target.ll_checkbox = null;
        target.checkBox = null;
        target.song_item_image = null;
        target.tv_grade = null;
        target.tv_ismv = null;
        target.tv_song_type = null;
        target.song_item_name = null;
        target.song_item_singer = null;
        target.tv_private = null;
        target.tv_listen_count = null;
        target.btn_sing = null;
        target.ll_move = null;
        target.iv_move = null;
    }
}
