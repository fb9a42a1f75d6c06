/*
 * Specialises the zone list adapter for use alongside a PlayerFragment2. When a row showing the
 * video that is currently playing is attached again, or a video song is clicked, it tells the
 * fragment to remove its player. It forwards play-list additions to the base class only in append
 * mode.
 */
package cn.symetix.gallavia.dynamic;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import cn.symetix.gallavia.player.list.PlayerFragment2;
import cn.symetix.gallavia.playlist.PlayListContorller;

import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoLiuBean;

import java.util.List;

public class PlayMultiItemAdapterForZone extends MultiItemAdapterForZone {
    public PlayMultiItemAdapterForZone(List<WeiBoLiuBean> arg_list, Activity arg_context, RecyclerView listivew, boolean showhot) {
        super(arg_list, arg_context, listivew, showhot);
    }
    
    public void setPlayerFragment(PlayerFragment2 playerFragment) {
        this.playerFragment = playerFragment;
    }
    
    /**
     * Optional. While it is null, no player removal is done here.
     */
    public PlayerFragment2 playerFragment;
    
    @Override
    public void onViewAttachedToWindow(
            SimpleAdapterViewHolder holder) {
        // Rows attached while the list is not on screen skip both the player check and the base
        // class handling.
        if (!isShowingInScreen())
            return;
        
        if (holder.mItemView.getTag() == null || !(holder.mItemView.getTag() instanceof WeiBo))
            return;
        WeiBo song = (WeiBo) holder.mItemView.getTag();
        WeiBo videoWeiBo = song.getFanchangWeibo();
        if (videoWeiBo == null)
            return;

        // Whether the row is playing is checked by the fanchang song's baseURL, while the media
        // type is read from the fanchang weibo.
        boolean isPlaying = PlayListContorller.getInstance().isPlaying(song.getFanchangSong().baseURL);
        // view types 1 and 7 are the video item layouts
        boolean isVideo = videoWeiBo.getMediaType() == WeiBo.MediaType.Video &&
                (holder.getItemViewType() == TYPE_VIDEO || holder.getItemViewType() == TYPE_DYNAMIC_VIDEO);
        // The player is removed before the base class handles the attach, so the reattached video
        // row does not keep an old player.
        if (isPlaying && isVideo && playerFragment != null) {
            playerFragment.removePlayer();
        }
        super.onViewAttachedToWindow(holder);
    }
    
    @Override
    protected void beforeVideoSongClick() {
        super.beforeVideoSongClick();
        // Runs after the base class preparation, so the fragment's player is removed before the
        // clicked video starts.
        if (playerFragment != null)
            playerFragment.removePlayer();
    }
    
    /**
     * Only stored and returned by the accessors below; no logic here reads it.
     */
    private boolean isShowing = false;
    
    @Override
    protected void addToPlayList(Object data, boolean append, boolean remove) {
        // Calls that are not in append mode are dropped, so this adapter can only add to the play
        // list and never replace it.
        if (append) {
            super.addToPlayList(data, append, remove);
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }
}
