/*
 * Fills this LinearLayout with title badges, one SVGAImageViewWrap per ImageBean. show rebuilds
 * the badges from scratch. Each badge plays its SVGA when the bean has one, and otherwise Glide
 * loads the bean's URL into the wrapper's animation view. A tap on any badge reaches the ItemClick
 * set through setItemClick, with the tapped view and its bean.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import cn.symetix.gallavia.bean.ImageBean;
import cn.symetix.gallavia.mv.NoDoubleClickListener;

import com.bumptech.glide.Glide;
import com.garretra.kshare.utils.UIUtil;

import java.util.List;

public class PeopleTitlesView extends LinearLayout {
    /**
     * Null until setItemClick is called; clicks are dropped while it is null.
     */
    private ItemClick mItemClick;

    public interface ItemClick {
        public void onItemClick(View view, ImageBean people);
    }

    public PeopleTitlesView(Context context) {
        super(context);
    }

    public PeopleTitlesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PeopleTitlesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null list leaves the current badges in place; an empty one clears them and adds none.
     */
    public void show(List<ImageBean> list, int titlesFlag) {
        if (list == null || list.size() < 0)
            return;
        removeAllViews();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Only the last badge gets no right margin: for three beans the margins are dp4, dp4,
            // 0.
            SVGAImageViewWrap imageViewWrap = generateImageView(i == size - 1, list.get(i), titlesFlag);
            addView(imageViewWrap);
        }
    }

    /**
     * Converted once per view instance, at construction.
     */
    int dp4 = UIUtil.getInstance().dp2px(4.0F);

    private SVGAImageViewWrap generateImageView(final boolean isLast, final ImageBean imageBean, int titlesFlag) {
        SVGAImageViewWrap viewWrap = new SVGAImageViewWrap(getContext());
        viewWrap.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mItemClick != null) {
                    mItemClick.onItemClick(v, imageBean);
                }
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = isLast ? 0 : dp4;
        // size2 values are applied as given, without dp conversion; a null size2 keeps
        // WRAP_CONTENT for both sides.
        if (imageBean.getSvga() != null) {
            Pair<Integer, Integer> size2 = imageBean.getSvga().getSize2();
            if (size2 != null) {
                lp.width = size2.first;
                lp.height = size2.second;
            }
            viewWrap.setLayoutParams(lp);
            viewWrap.show(imageBean.getSvga());
        } else {
            // getSize must return at least two entries, width then height in dp; {20, 12} on a 3x
            // screen gives a 60 by 36 px badge.
            int[] size = imageBean.getSize();
            lp.width = UIUtil.getInstance().dp2px(size[0]);
            lp.height = UIUtil.getInstance().dp2px(size[1]);
            viewWrap.setLayoutParams(lp);
            Glide.with(getContext()).load(imageBean.getUrl()).into(viewWrap.getAnimationView());
        }
        return viewWrap;
    }

    public void setItemClick(ItemClick itemClick) {
        mItemClick = itemClick;
    }
}
