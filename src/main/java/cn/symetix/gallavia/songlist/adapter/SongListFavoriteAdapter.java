/*
 * Shows the user's favorited song lists as rows. Each row copies one cover into three stacked
 * image views and shows the name, a description with a fallback, and the owner's face, nickname,
 * level and time when an owner is present. Tapping a row opens SongListDetailActivity for its
 * slid. The play button fetches the list's songs, adds them to the default playlist and plays the
 * first on the shared player. A long press asks for confirmation before unfavoriting; when the
 * request succeeds the item is removed, the rows are redrawn and the count listener gets the
 * remaining size.
 */
package cn.symetix.gallavia.songlist.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.playlist.PlayListUtil;
import cn.symetix.gallavia.songlist.activity.SongListDetailActivity;
import cn.symetix.gallavia.songlist.holder.SongListFavoriteHolder;
import cn.symetix.gallavia.widget.LevelSvgaView;
import cn.symetix.gallavia.zone.ZoneWorkFragmentAdapter;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import tv.danmaku.ijk.media.SquareIjkPlayer;

public class SongListFavoriteAdapter extends BaseRecyclerAdapter<SongListFavoriteHolder> {

    protected List<SongList> mSongListList = new ArrayList<>();

    /**
     * Player shared with the caller; playAll only sets its URL and starts it.
     */
    private SquareIjkPlayer mPlayer;
    private ZoneWorkFragmentAdapter.CountListener countListener;
    /**
     * Maps the first cover view to the item it was last bound to, so late image callbacks for
     * recycled rows can be dropped.
     */
    private final Map<View, SongList> mBoundItems = new WeakHashMap<>();

    public SongListFavoriteAdapter(SquareIjkPlayer player,ZoneWorkFragmentAdapter.CountListener countListener) {
        mPlayer = player;
        this.countListener = countListener;
    }

    public void addAll(List<SongList> list) {
        if (list != null) {
            mSongListList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mSongListList.clear();
        notifyDataSetChanged();
    }

    @Override
    public SongListFavoriteHolder getViewHolder(View view) {
        return new SongListFavoriteHolder(view, false);
    }

    @Override
    public SongListFavoriteHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        final SongListFavoriteHolder holder = new SongListFavoriteHolder(View.inflate(parent.getContext(),
                R.layout.item_songlist_favorite, null), true);
        return holder;
    }

    @Override
    public void onBindViewHolder(SongListFavoriteHolder holder, int position, boolean isItem) {
        final SongList songList = mSongListList.get(position);
        Context context=holder.mContainer.getContext();
        mBoundItems.put(holder.iv_songlist_pic, songList);
        // All three cover views get the same drawable, but only iv_songlist_pic is the map key, so
        // that one check guards all three.
        GlideApp.with(context).load(songList.pic).into(new SimpleTarget<Drawable>() {
             @Override
             public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                 if (mBoundItems.get(holder.iv_songlist_pic) != songList) {
                     return;
                 }
                 holder.iv_songlist_pic3.setImageDrawable(drawable);
                 holder.iv_songlist_pic2.setImageDrawable(drawable);
                 holder.iv_songlist_pic.setImageDrawable(drawable);
             }
             @Override
             public void onLoadFailed(Drawable errorDrawable) {
                 super.onLoadFailed(errorDrawable);
                 if (mBoundItems.get(holder.iv_songlist_pic) != songList) {
                     return;
                 }
                holder.iv_songlist_pic3.setImageResource(R.drawable.bg_songlist);
                 holder.iv_songlist_pic2.setImageResource(R.drawable.bg_songlist);
                 holder.iv_songlist_pic.setImageResource(R.drawable.bg_songlist);
              }
          });
        holder.tv_songlist_name.setText(songList.name);
        holder.tv_song_desc.setText(
                TextUtils.isEmpty(songList.desc) ? context.getString(R.string.songlist_desc) : songList.desc
        );
        holder.mContainer.setOnClickListener( v-> {
            SongListDetailActivity.launch(context,songList.slid);
            }
        );
        holder.iv_play.setOnClickListener(  v-> {
            playAll(songList);
        });
        holder.mContainer.setOnLongClickListener((View v) ->{
            // The row's context must be an Activity for the dialog, otherwise this cast throws
            // ClassCastException; returning true consumes the long press.
            showDeleteDialog((Activity) context,songList);
         return true;
        });

        Account user=songList.user;
        ULog.out("SongListFavoriteAdapter.user("+ position +"):"+user);
        // Visibility is set in both branches because a recycled row may have shown another owner's
        // block.
        if(user!=null){
            GlideApp.with(context).load(user.getFace()).into(holder.iv_face);
            holder.tv_username.setText(user.nickname);
            setImageViewLevel(holder.iv_level,user.mLevel);
            setForTime(holder.tv_time,songList.ts);
            holder.rl_user_info.setVisibility(View.VISIBLE);
        }else{
            holder.rl_user_info.setVisibility(View.GONE);
        }
    }

    private void showDeleteDialog(Activity activity, SongList songList) {
        // Only the OK button leads to delete; cancel or dismissal leaves the favorite in place.
        MMAlert.showMyAlertDialog(activity, activity.getString(R.string.alert), "确定要取消收藏此歌单吗?",
                R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton == MMAlert.MMAlertOK) {
                            delete(songList);
                        }
                    }
                });

    }

    /**
     * Sends the unfavorite request through the SongList itself and reacts on the listener attached
     * to it.
     */
    private void delete(SongList songList) {
        songList.unCollectSongList();
        songList.setListener(new SimpleRequestListener(){
            @Override
            public void onRequestFinished(final RequestObj obj) {
                ToastUtil.showLong("取消收藏成功");
                // Removal matches by equals. The listener then receives the constant 1 with the
                // number of lists left, for example 4 after removing one of 5.
                mSongListList.remove(songList);
                notifyDataSetChanged();
                if(countListener!=null){
                    countListener.onCount(1,mSongListList.size());
                }
            }

            @Override
            public void onRequestFailed(final RequestObj obj) {
                // On failure the list is left unchanged and a toast reports the returned status
                // through the application context.
                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);
            }
        });


    }


    /**
     * Fetches the list's songs through getSongListPrePage, and on success plays from the first
     * fetched work.
     */
    private void playAll(SongList songList){
        songList.getSongListPrePage(true);
        songList.setListener(new SimpleRequestListener(){
            @Override
            public void onRequestFinished(final RequestObj obj) {
                super.onRequestFinished(obj);
                // An empty fetched list returns without touching the playlist or the player.
                if(songList.songCollectList.songlist.size()<=0){
                    return;
                }

                final WeiBo bo = songList.songCollectList.songlist.get(0);
                // The whole fetched list is handed to the default playlist, then the first work's
                // song_url is loaded and played.
                PlayListUtil.addToDefault(bo,songList.songCollectList.songlist);
                mPlayer.setUrl(bo.song_url);
                mPlayer.play();
            }
        });
    }

    /**
     * Shows the auth badge only when isauth is non-empty, loading auth as the image source;
     * otherwise the view is hidden.
     */
    private void setImageViewAuth(ImageView iv, String isauth, String auth){
        if(!TextUtils.isEmpty(isauth)) {
            iv.setVisibility(View.VISIBLE);
            GlideApp.with(iv.getContext()).load(auth).into(iv);
        }else{
            iv.setVisibility(View.GONE);
        }
    }

    private void setForTime(TextView tv, long ts){
        // The raw ts value is formatted by DateUtil.converTime before display.
        tv.setText(DateUtil.converTime(ts));
    }

    private void setImageViewLevel(LevelSvgaView tv, int lv) {
        // The level badge is drawn at 18dp converted to pixels for the current screen.
        tv.show(lv, UIUtil.getInstance().dp2px(18f));
    }

    @Override
    public int getAdapterItemCount() {
        // A null list gives zero rows.
        return mSongListList == null ? 0 : mSongListList.size();
    }

}
