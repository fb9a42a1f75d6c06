/*
 * Binds each Song to a songlist_song_item row: cover image, name, singer, pitch and downloaded
 * badges, plus a sing button whose label depends on the accompaniment type. Tapping the button or
 * its surrounding layout opens the record dialog and, for segment songs, logs an analytics event
 * chosen by isSearchClimax; tapping elsewhere in the row opens the accompaniment page.
 */
package cn.symetix.gallavia.climax.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.umeng.ClimaxRecoder;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.Song;

public class ClimaxSongAdapter extends BaseRecyclerAdapter<Song> {
    public ClimaxSongAdapter(Context context) {
        super(context, R.layout.songlist_song_item);
    }

    /**
     * Set by the owning screen before rows are bound; it only selects which of the two climax-sing
     * events is logged.
     */
    public boolean isSearchClimax;
    @Override
    public void bindData(RecyclerViewHolder aHolder, Song aData, int aPosition) {
        ImageView songImg = (ImageView) aHolder.getView(R.id.song_item_image);
        GlideApp.with(getContext()).load(aData.getSingerPic()).into(songImg);

        aHolder.setText(R.id.song_item_name, aData.name);
        aHolder.setText(R.id.song_item_singer, aData.singer);
        aHolder.setVisible(R.id.song_has_pitch, aData.hasPitch);
        boolean downloaded = Song.isDownloaded(aData.uid);
        aHolder.setVisible(R.id.song_have_downloeded, downloaded);
        // Only Normal and Segment set the label; any other type leaves the button text as it was.
        switch (aData.bztype) {
            case Normal:
                aHolder.setText(R.id.song_item_btn, getContext().getString(R.string.climax_sing_whole));
                break;
            case Segment:
                aHolder.setText(R.id.song_item_btn, getContext().getString(R.string.climax_sing));
                break;
        }

        View.OnClickListener listener = view -> {
            // The cast requires the adapter to be built with an Activity context.
            DialogUtil.showRecordDialog(aData, (Activity) getContext(), true, false, aData.mClimaxInfo);
            if (aData.bztype == Song.BanzouType.Segment) {
                if (isSearchClimax) {
                    ClimaxRecoder.on_search_sing_climax(getContext());
                } else {
                    ClimaxRecoder.on_recommend_sing_climax(getContext());
                }
            }
        };
        aHolder.setOnClickListener(R.id.song_item_btn, listener);
        aHolder.setOnClickListener(R.id.song_item_btn_layout, listener);
        aHolder.setOnClickListener(R.id.song_item_layout, view -> SimpleAccompanyActivity.launch(getContext(), aData));
    }
}
