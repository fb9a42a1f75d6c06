/*
 * Feeds a refreshable recycler list of WeiBo rows. addItem appends a batch to the internal list
 * and clearItem empties it, and each triggers a full redraw. Binding fills the title row with the
 * name, level and lowkey values and loads the avatar. It shows an invite-song block only for FIRST
 * rows. Tapping a row opens the player for that WeiBo, while the song button in a FIRST row starts
 * mic-and-record for that row's song.
 */
package cn.symetix.gallavia.accompany;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.utils.TitleController;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class WeiBoBanzouRankInviteAdapter extends BaseRecyclerAdapter<WeiBoBanzouRankInviteHolder> implements IWeiBoAdapter {
    private List<WeiBo> mWeiboList = new ArrayList<>();
    private Activity mContext;
    private ImageLoader loader;

    public WeiBoBanzouRankInviteAdapter(Activity context) {
        this.mContext = context;
        loader = ImageLoaderUtil.getInstance();
    }

    @Override
    public void clearItem() {
        mWeiboList.clear();
        notifyDataSetChanged();
    }

    @Override
    public void addItem(List<WeiBo> list) {
        mWeiboList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public WeiBoBanzouRankInviteHolder getViewHolder(View view) {
        // A holder built here passes isItem false, so it binds no views and its container stays
        // null.
        return new WeiBoBanzouRankInviteHolder(view, false);
    }

    @Override
    public WeiBoBanzouRankInviteHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // the list. Passing isItem true makes the holder bind its views.
        return new WeiBoBanzouRankInviteHolder(View.inflate(mContext, R.layout.item_weibolist_banzhou_rank_invite, null), true);
    }

    @Override
    public void onBindViewHolder(WeiBoBanzouRankInviteHolder myHolder, int position, boolean isItem) {
        final WeiBo bo = mWeiboList.get(position);
        // level stays 0 whenever bo.level does not parse, including null. For example, "12" gives
        // 12 and "" or "abc" gives 0.
        int level = 0;
        try {
            level = Integer.parseInt(bo.level);
        }catch (NumberFormatException e) {}
        TitleController.getInstance("伴奏详情",myHolder.ll_title)
                .lowKey(bo.getExtension().lowkey, bo.getExtension().peerage_lowkey)
                .titleW(bo.getFullName(), R.style.bb_medium_medium_dp_text_view)
                .level(level);
        loader.displayImage(bo.getFace(), myHolder.mWeiboUserImage, ImageUtil.getOvaledCornerDefaultOption());

        WeiBo.TypeWeibo weiBoType = bo.getWeiBoType();
        // Only FIRST rows show the invite-song views and button. Other types hide them.
        switch (weiBoType) {
            case FIRST:
                showInviteSong(bo, myHolder);
                break;
            default:
                // Holders are recycled, so a holder last bound to a FIRST row would otherwise keep
                // showing the block and keep a listener for another row's song.
                myHolder.llInviteSong.setVisibility(View.GONE);
                myHolder.llSongBtn.setVisibility(View.GONE);
                myHolder.song_item_btn.setOnClickListener(null);

                break;
        }

        // The lambda captures this row's final bo, so each recycled container launches the item it
        // was last bound to.
        myHolder.container.setOnClickListener(v -> PlayerFragmentActivity.launch(mContext, bo));
    }

    private void showInviteSong(WeiBo bo, WeiBoBanzouRankInviteHolder myHolder) {
        Song song = bo.getSong();
        myHolder.llInviteSong.setVisibility(View.VISIBLE);
        myHolder.llSongBtn.setVisibility(View.VISIBLE);
        // The song is read once at bind time, and the button records that song even if the WeiBo
        // changes later.
        myHolder.song_item_btn.setOnClickListener(v -> RoomUtil.getMicAndRecord(mContext, song));
        // For example, a hechang_count of 5 gives the text "5人合唱过".
        String str = bo.hechang_count +"人合唱过";
        myHolder.song_item_hechang_count.setText(str);
    }

    @Override
    public int getAdapterItemCount() {
        return mWeiboList.size();
    }

}
