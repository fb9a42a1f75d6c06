/*
 * Adds a marker on the first tab title to RoomTabLayout's highlight, driven by the index from
 * HomeTabsObj's getGeBangTab. When the selected position equals that index, the first title gets a
 * right-side icon, a 4dp gap and 9dp horizontal padding. Otherwise the icon is removed and the
 * padding is reset to the strip's tab padding. A negative index skips this step, so only the base
 * highlight runs.
 */
package cn.gallavia.blackbeauty.main.fangjian.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import cn.symetix.gallavia.R;

import com.garretra.kshare.requestobjs.HomeTabsObj;
import com.garretra.kshare.utils.UIUtil;

public class SongTopTabLayout extends RoomTabLayout {

    public SongTopTabLayout(Context context) {
        super(context);
    }

    public SongTopTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SongTopTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPos(int position) {

        // Read on every call, so a changed index takes effect on the next selection.
        int indexArea = HomeTabsObj.getInstance().getGeBangTab().getIndexArea();

        if(indexArea>=0) {
            if (position == indexArea) {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_area_select_tip);
                // setCompoundDrawables uses the drawable's own bounds, so they must be set or
                // nothing is drawn.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                getTitleView(0).setCompoundDrawables(null, null, drawable, null);
                getTitleView(0).setCompoundDrawablePadding(UIUtil.getInstance().dp2px(4));  //标签与图片的间距
                getTitleView(0).setPadding(UIUtil.getInstance().dp2px(9),0,UIUtil.getInstance().dp2px(9),0);
            } else {
                getTitleView(0).setCompoundDrawables(null, null, null, null);
                getTitleView(0).setCompoundDrawablePadding(UIUtil.getInstance().dp2px(0));
                getTitleView(0).setPadding((int)getTabPadding(),0,(int)getTabPadding(),0);
            }
        }

        updateTextBg(position);
        updateTextColor(position);
    }
}
