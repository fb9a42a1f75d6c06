/*
 * Binds each filter entry into a grid cell made of a square thumbnail sized from the screen width,
 * a selection marker, a name label and a lock badge. The owning fragment flips isSelected on the
 * items and then notifies the adapter, so bindData only reflects that flag. One shared listener
 * handles taps: it reads the filter from the tapped frame's tag and passes it to the listener set
 * through setOnFilterClickListener, and with none set a tap does nothing.
 */
package cn.symetix.gallavia.mv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.garretra.kshare.GlideApp;

public class FilterAdapter extends BaseRecyclerAdapter<FilterUtil.FilterClass> {
    private OnFilterClickListener onFilterClickListener;

    public interface OnFilterClickListener {
        void onFilterClick(FilterUtil.FilterClass filter);
    }

    public void setOnFilterClickListener(OnFilterClickListener onFilterClickListener) {
        this.onFilterClickListener = onFilterClickListener;
    }

    FilterAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindData(RecyclerViewHolder holder, final FilterUtil.FilterClass item, int position) {
        int imageViewWidth, imageViewHeight;
        // Cell width is the screen width minus five 8dp gaps, split over four columns, and the
        // icon then loses 10dp on each side. With a 1080px screen and dip2px giving 24 for 8 and
        // 30 for 10: (1080 - 120) / 4 = 240, then 240 - 60 = 180px square.
        imageViewWidth = (DisplayUtils.getScreenWidthPix(mContext) - DisplayUtils.dip2px(mContext, 8) * 5) / 4 - DisplayUtils.dip2px(mContext, 10) * 2;
        imageViewHeight = imageViewWidth;

        // A non-zero mIcon is loaded as a drawable resource id, which Glide does because it is
        // boxed to Integer. Zero means the thumbnail comes from filterImageUrl instead.
        if (item.mIcon != 0) {
            GlideApp.with(mContext).load(Integer.valueOf(item.mIcon))
                    .centerCrop()
                    .override(imageViewWidth, imageViewHeight)
                    .into((ImageView) holder.getView(R.id.record_filter_icon));
        } else {
            GlideApp.with(mContext).load(item.filterImageUrl)
                    .centerCrop()
                    .override(imageViewWidth, imageViewHeight)
                    .into((ImageView) holder.getView(R.id.record_filter_icon));
        }

        FrameLayout frameLayout = (FrameLayout) holder.getView(R.id.squareLayout) ;
        ImageView iv_selectimg = (ImageView) holder.getView(R.id.iv_select);

        // The frame loses 8dp per side instead of 10dp, so in the 1080px example it is 240 - 48 =
        // 192px, 12px larger than the thumbnail.
        int width_p = (DisplayUtils.getScreenWidthPix(mContext) - DisplayUtils.dip2px(mContext, 8) * 5) / 4 - DisplayUtils.dip2px(mContext, 8) * 2;
        // RelativeLayout params mean the frame's parent must be a RelativeLayout, which the BELOW
        // rule on the label also relies on.
        RelativeLayout.LayoutParams layoutParams_p = new RelativeLayout.LayoutParams(width_p,
                width_p);
        frameLayout.setLayoutParams(layoutParams_p);

        // Setting resource 0 clears the marker, so a recycled holder does not keep showing a
        // previous item's selection.
        if (item.isSelected) {
            iv_selectimg.setImageResource(R.drawable.mv_filter_selected);
        } else {
            iv_selectimg.setImageResource(0);
        }

        TextView textView = (TextView) holder.getView(R.id.record_filter_name);
        // The label gets the frame's width so the text lines up under it. WRAP_CONTENT lets long
        // names grow downward, and the BELOW rule places it 4dp under the frame.
        int width_txt = (DisplayUtils.getScreenWidthPix(mContext) - DisplayUtils.dip2px(mContext, 8) * 5) / 4 - DisplayUtils.dip2px(mContext, 8) * 2;
        int height_txt = ViewGroup.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_txt, height_txt);
        params.topMargin = DisplayUtils.dip2px(mContext, 4);
        params.addRule(RelativeLayout.BELOW, R.id.squareLayout);
        textView.setLayoutParams(params);

        holder.setText(R.id.record_filter_name, item.mName);
        holder.getView(R.id.record_filter_lock).setVisibility(item.isLock ? View.VISIBLE : View.GONE);
        // The item is stored on the frame so the single shared listener can recover which filter
        // was tapped without a per-position listener.
        frameLayout.setTag(item);
        frameLayout.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onFilterClickListener != null) {
                FilterUtil.FilterClass filter = (FilterUtil.FilterClass) v.getTag();
                onFilterClickListener.onFilterClick(filter);
            }
        }
    };

}
