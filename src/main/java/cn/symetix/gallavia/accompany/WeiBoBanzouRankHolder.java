package cn.symetix.gallavia.accompany;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * 排行榜的holder
 */

public class WeiBoBanzouRankHolder extends RecyclerView.ViewHolder {
    /**
     * Filled by ButterKnife only when the holder is built with isItem true; otherwise every view
     * field here stays null.
     */
    LinearLayout ll_title;
    ImageView iv_rank;
    TextView tv_rank;
    ImageView mWeiboUserImage;
    TextView mLike;
    TextView mListen;
    TextView mReply;
    /**
     * The item root cast to ViewGroup; the adapter puts the row's click listener on it.
     */
    public ViewGroup container;

    public WeiBoBanzouRankHolder(View itemView, boolean isItem) {
        super(itemView);
        if (itemView != null && isItem) {
            container = (ViewGroup) itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
