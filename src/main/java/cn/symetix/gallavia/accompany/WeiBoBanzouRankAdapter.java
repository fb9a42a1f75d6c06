/*
 * Feeds a ranked list of WeiBo entries into a RecyclerView. Each row shows a rank, a title, an
 * avatar, and the like, listen and reply counts of the source song. Callers replace or extend the
 * list through clearItem and addItem, each of which redraws every row. Rows 0 to 2 get themed
 * medal images and later rows a printed number; tapping a row opens PlayerFragmentActivity for
 * that entry.
 */
package cn.symetix.gallavia.accompany;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class WeiBoBanzouRankAdapter extends BaseRecyclerAdapter<WeiBoBanzouRankHolder> implements IWeiBoAdapter {
    /**
     * Backing list in rank order; a row's position is its list index, so its rank is the index
     * plus 1.
     */
    private List<WeiBo> mWeiboList = new ArrayList<>();
    private ImageLoader loader;
    private Context mContext;

    public WeiBoBanzouRankAdapter(Context context) {
        mContext = context;
        loader = ImageLoaderUtil.getInstance();
    }

    @Override
    public void clearItem() {
        mWeiboList.clear();
        notifyDataSetChanged();
    }

    @Override
    public void addItem(List<WeiBo> items) {
        mWeiboList.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public WeiBoBanzouRankHolder getViewHolder(View view) {
        // isItem false means the holder skips ButterKnife binding, so its view fields stay null.
        return new WeiBoBanzouRankHolder(view, false);
    }

    @Override
    public WeiBoBanzouRankHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // Inflated without a parent, so the layout_ params on the XML root are not applied.
        View view = View.inflate(mContext, R.layout.item_weibolist_banzhou_rank, null);
        return new WeiBoBanzouRankHolder(view, true);
    }

    @Override
    public void onBindViewHolder(WeiBoBanzouRankHolder holder, int position, boolean isItemTop) {
        WeiBo weiBo = mWeiboList.get(position);
        // Example: position 0 gets icon_rank_one and hides the number; position 4 hides the image
        // and prints "5".
        if (position < 3) {
            // 显示排名1-3的奖牌
            holder.iv_rank.setVisibility(View.VISIBLE);
            holder.tv_rank.setVisibility(View.GONE);
            switch (position) {
                case 0:
                    holder.iv_rank.setImageResource(AttrsUtils.getValueOfResourceIdAttr(mContext,
                            R.attr.icon_rank_one, R.drawable.bb_rank_small_1_icon));
                    break;
                case 1:
                    holder.iv_rank.setImageResource(AttrsUtils.getValueOfResourceIdAttr(mContext,
                            R.attr.icon_rank_two, R.drawable.bb_rank_small_2_icon));
                    break;
                case 2:
                    holder.iv_rank.setImageResource(AttrsUtils.getValueOfResourceIdAttr(mContext,
                            R.attr.icon_rank_three, R.drawable.bb_rank_small_3_icon));
                    break;
            }

        } else {
            // 其他排名，显示数字
            holder.iv_rank.setVisibility(View.GONE);
            holder.tv_rank.setVisibility(View.VISIBLE);
            holder.tv_rank.setText((position + 1) + "");
        }
        // A non-numeric or null level parses as 0 instead of failing the bind.
        int level = 0;
        try {
            level = Integer.parseInt(weiBo.level);
        } catch (NumberFormatException e) {
        }

        TitleController.getInstance("伴奏详情", holder.ll_title).lowKey(weiBo.getExtension().lowkey, weiBo.getExtension().peerage_lowkey)
                .titleW(weiBo.getFullName(), R.style.bb_medium_medium_dp_text_view).level(level);
        loader.displayImage(weiBo.getFace(), holder.mWeiboUserImage, ImageUtil.getOvaledCornerDefaultOption());
        WeiBo.TypeWeibo type = weiBo.getWeiBoType();
        // Counters are blanked first because holders are recycled; only FIRST-type entries refill
        // them, so other types show empty counts.
        holder.mLike.setText("");
        holder.mListen.setText("");
        holder.mReply.setText("");
        switch (type) {
            case FIRST:
                showWeiboSong(weiBo, holder);
                break;
        }
        // The lambda captures weiBo, so the row opens the entry it was last bound to.
        holder.container.setOnClickListener(v -> PlayerFragmentActivity.launch(mContext, weiBo));
    }

    private void showWeiboSong(WeiBo weibo, WeiBoBanzouRankHolder holder) {
        // Counts come from the entry returned by getFanchangWeibo; a NONE type, or a source that
        // is missing or deleted, leaves them blank.
        if (weibo.getFanChangType() != WeiBo.FanchangType.NONE) {
            WeiBo from = weibo.getFanchangWeibo();
            if (from != null && holder != null) {
                if (from.isDeleted()) {
                    return;
                }

                String like = from.liked_count;

                String listen = from.listend_count;

                String comment = from.replys;

                holder.mLike.setText(like);
                holder.mListen.setText(listen);
                holder.mReply.setText(comment);
            }
        }

    }

    @Override
    public int getAdapterItemCount() {
        return mWeiboList.size();
    }
}
