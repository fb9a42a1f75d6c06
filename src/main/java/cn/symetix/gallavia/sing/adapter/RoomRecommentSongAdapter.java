/*
 * Reuses the hot-song row binding for room recommendations but hides the rank area, indents the
 * row content by 16dp, disables row taps, hands the sing action to an IGoSong callback and uses
 * its own layout.
 */
package cn.symetix.gallavia.sing.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.IGoSong;
import cn.symetix.gallavia.sing.holder.HotSongHolder;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.UIUtil;

public class RoomRecommentSongAdapter extends HotSongAdapter {
    private int dp16 = UIUtil.getInstance().dp2px(16);
    private IGoSong goSong;

    public RoomRecommentSongAdapter(Context context, IGoSong goSong) {
        super(context);
        this.goSong = goSong;

    }

    @Override
    public void onBindViewHolder(HotSongHolder holder, int position, boolean footer) {
        super.onBindViewHolder(holder, position, footer);
        holder.index_rl.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.ccl.getLayoutParams();
        layoutParams.leftMargin = dp16;
        holder.ccl.setLayoutParams(layoutParams);
        // Replaces the parent's detail listener with an empty one so row taps do nothing, while
        // the button still reaches goSing.
        holder.container.setOnClickListener(v -> {

        });
    }

    @Override
    public void goSing(Context mContext, Song song) {
        if (goSong != null) {
            goSong.onGoSong(song);
        }
    }

    @Override
    protected int reslayout() {
        return R.layout.item_room_tj_song;
    }
}
