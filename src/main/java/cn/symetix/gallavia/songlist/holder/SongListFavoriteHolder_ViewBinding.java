/*
 * Assigns the eleven view fields of a SongListFavoriteHolder from views found by id in a row, and
 * clears them on unbind. The stored target lets unbind reach the holder and marks whether the
 * binding is still live, so release succeeds only once.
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
import cn.symetix.gallavia.widget.LevelSvgaView;

public class SongListFavoriteHolder_ViewBinding implements Unbinder {
    private SongListFavoriteHolder target;

    @UiThread
    public SongListFavoriteHolder_ViewBinding(SongListFavoriteHolder target, View source) {
        this.target = target;

        // Uses findRequiredView without a class, so only the view's presence is checked; any view
        // type at rl_user_info is accepted, while a missing id still throws IllegalStateException.
        target.rl_user_info = Utils.findRequiredView(source, R.id.rl_user_info, "field 'rl_user_info'");
        target.iv_face = Utils.findRequiredViewAsType(source, R.id.iv_face, "field 'iv_face'", ImageView.class);
        // Requires the view at iv_level to be a LevelSvgaView; a plain ImageView at that id would
        // throw here.
        target.iv_level = Utils.findRequiredViewAsType(source, R.id.iv_level, "field 'iv_level'", LevelSvgaView.class);
        target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
        target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
        // The three picture fields are looked up separately, so each of the three ids has to be
        // present in the layout.
        target.iv_songlist_pic3 = Utils.findRequiredViewAsType(source, R.id.iv_songlist_pic3, "field 'iv_songlist_pic3'", ImageView.class);
        target.iv_songlist_pic2 = Utils.findRequiredViewAsType(source, R.id.iv_songlist_pic2, "field 'iv_songlist_pic2'", ImageView.class);
        target.iv_songlist_pic = Utils.findRequiredViewAsType(source, R.id.iv_songlist_pic, "field 'iv_songlist_pic'", ImageView.class);
        target.tv_songlist_name = Utils.findRequiredViewAsType(source, R.id.tv_songlist_name, "field 'tv_songlist_name'", TextView.class);
        target.tv_song_desc = Utils.findRequiredViewAsType(source, R.id.tv_song_desc, "field 'tv_song_desc'", TextView.class);
        target.iv_play = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'iv_play'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SongListFavoriteHolder target = this.target;
        // Throws when the binding has already been released, because target was nulled by the
        // earlier call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every one of the eleven fields is nulled, leaving the holder with no references to the
        // row's views.
        target.rl_user_info = null;
        target.iv_face = null;
        target.iv_level = null;
        target.tv_username = null;
        target.tv_time = null;
        target.iv_songlist_pic3 = null;
        target.iv_songlist_pic2 = null;
        target.iv_songlist_pic = null;
        target.tv_songlist_name = null;
        target.tv_song_desc = null;
        target.iv_play = null;
    }
}
