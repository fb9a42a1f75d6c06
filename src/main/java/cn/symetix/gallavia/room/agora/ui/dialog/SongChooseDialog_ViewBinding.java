/*
 * Looks up each @BindView field of SongChooseDialog in the inflated layout by its resource id, and
 * sets all of them back to null on unbind. ButterKnife.bind in the dialog's createView leads to
 * this constructor, and the returned object's unbind releases the views.
 */
package cn.symetix.gallavia.room.agora.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SongChooseDialog_ViewBinding implements Unbinder {
    private SongChooseDialog target;

    /**
     * Each lookup uses findRequiredViewAsType, which fails if the id is absent or the view has a
     * different type. The quoted field name is used in that failure's message.
     */
    @UiThread
    public SongChooseDialog_ViewBinding(SongChooseDialog target, View source) {
        this.target = target;

        target.tvSongChooseTitle = Utils.findRequiredViewAsType(source, R.id.tvSongChooseTitle, "field 'tvSongChooseTitle'", TextView.class);
        target.songListView = Utils.findRequiredViewAsType(source, R.id.songListView, "field 'songListView'", RecyclerView.class);
        target.chooseSongBtn = Utils.findRequiredViewAsType(source, R.id.chooseSongBtn, "field 'chooseSongBtn'", TextView.class);
        target.tvEmptyView = Utils.findRequiredViewAsType(source, R.id.tvEmptyView, "field 'tvEmptyView'", TextView.class);
        target.notHostLayout = Utils.findRequiredViewAsType(source, R.id.notHostLayout, "field 'notHostLayout'", LinearLayout.class);
        target.hostLayout = Utils.findRequiredViewAsType(source, R.id.hostLayout, "field 'hostLayout'", LinearLayout.class);
        target.controlMic = Utils.findRequiredViewAsType(source, R.id.controlMic, "field 'controlMic'", TextView.class);
        target.controlGetSong = Utils.findRequiredViewAsType(source, R.id.controlGetSong, "field 'controlGetSong'", TextView.class);
        target.tvAnchorTip = Utils.findRequiredViewAsType(source, R.id.tvAnchorTip, "field 'tvAnchorTip'", TextView.class);
        target.tvChooseSongTip = Utils.findRequiredViewAsType(source, R.id.chooseSongTip, "field 'tvChooseSongTip'", TextView.class);
        target.contentLayout = Utils.findRequiredViewAsType(source, R.id.contentLayout, "field 'contentLayout'", RelativeLayout.class);
        target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", ViewGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SongChooseDialog target = this.target;
        // A second call to unbind throws, because the first call clears target. This makes a
        // repeated unbind fail loudly instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSongChooseTitle = null;
        target.songListView = null;
        target.chooseSongBtn = null;
        target.tvEmptyView = null;
        target.notHostLayout = null;
        target.hostLayout = null;
        target.controlMic = null;
        target.controlGetSong = null;
        target.tvAnchorTip = null;
        target.tvChooseSongTip = null;
        target.contentLayout = null;
        target.rootLayout = null;
    }
}
