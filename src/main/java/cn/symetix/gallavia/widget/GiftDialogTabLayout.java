/*
 * Tab strip for the gift dialog, built on SlidingTabLayout. Tabs are sized to their titles, the
 * selected title is enlarged, and tab clicks drive the ViewPager and reset the owning
 * SendGiftBottomDialog to its Normal tab. init(theme, dialog) and setTitleSize must come before
 * setViewPager, since setViewPager reads titleSize and the dialog's origin, and enable and
 * dissable read the theme. notifyDataSetChanged replaces the library's tab click handling, so this
 * class keeps its own copies of the select listener and snap flag to reproduce it.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public class GiftDialogTabLayout extends SlidingTabLayout {

    private ViewPager mViewPager;
    private OnTabSelectListener onTabSelectListener;
    private boolean mSnapOnTabClick;
    private int titleSize;
    private SendGiftBottomDialog.Theme dialogTheme;
    private SendGiftBottomDialog mDialog;

    public GiftDialogTabLayout(Context context) {
        super(context);
    }

    public GiftDialogTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftDialogTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitleSize(int size) {
        titleSize = size;
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        super.setViewPager(viewPager);
        setTextBold(2);
        setTabWidth(titleSize);
        // Tab 0 is enlarged at once. Later page selections, from swipes or clicks, enlarge the new
        // tab through the listener below.
        zoomIndicatorTitle(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                zoomIndicatorTitle(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    /**
     * Animates every title over 300ms from its current scale: 1.25 for the tab at position and 1.0
     * for the rest. Passing -1 therefore returns all titles to normal size.
     */
    private void zoomIndicatorTitle(int position) {
        int count = getTabCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                TextView item = (TextView) getTitleView(i);
                if (position == i) {
                    AnimatorHelper.obtain(item, 300)
                            .updateProp(new AnimatorHelper.PropHolder("scaleX", item.getScaleX(), 1.25f)
                                    , new AnimatorHelper.PropHolder("scaleY", item.getScaleY(), 1.25f));
                } else {
                    AnimatorHelper.obtain(item, 300)
                            .updateProp(new AnimatorHelper.PropHolder("scaleX", item.getScaleX(), 1.0f)
                                    , new AnimatorHelper.PropHolder("scaleY", item.getScaleY(), 1.0f));
                }
            }
        }
    }

    /**
     * Computes a tab width in px from the screen width and hands it to the library in dp. Outside
     * BOX_SETTING, a quarter of the screen is set aside. For example, a 1080px screen with size 5
     * gives (1080-270)/3.625 = 223px.
     */
    private void setTabWidth(int size) {
        float p;
        int sideW;
        if (mDialog.getFrom() == SendGiftBottomDialog.FROM.BOX_SETTING) {
            sideW = 0;
            p = size <= 4 ? 4f : 4.625f;
        } else {
            sideW = UIUtil.getInstance().getmScreenWidth()/4;
            p = size <= 3 ? 3f : 3.625f;
        }
        int w = (int) ((UIUtil.getInstance().getmScreenWidth()-sideW) / p);
        ULog.out("setTabWidth:screen="+UIUtil.getInstance().getmScreenWidth()+",bagW="+sideW+",valideW="+(UIUtil.getInstance().getmScreenWidth()-sideW));
        ULog.out("setTabWidth:p="+p+",w="+w);
        ULog.out("setTabWidth:tabCount="+getTabCount());
        super.setTabWidth(UIUtil.getInstance().pxTodp(w));
        notifyDataSetChanged();
    }

    @Override
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        super.setOnTabSelectListener(listener);
        onTabSelectListener = listener;
    }

    @Override
    public void setSnapOnTabClick(boolean snapOnTabClick) {
        super.setSnapOnTabClick(snapOnTabClick);
        mSnapOnTabClick = snapOnTabClick;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mViewPager == null) {
            return;
        }
        // When the pager has an adapter, each tab gets the width of its title measured at a fixed
        // 60px text size plus 8dp on each side. A 120px title, for example, gives 120 + 2*padding.
        // Tabs are spaced by 4dp, and the last one gets 32dp on its right.
        int padding = DisplayUtils.dip2px(getContext(), 8);
        int rightSparePadding = DisplayUtils.dip2px(getContext(), 4);
        int rightPadding = DisplayUtils.dip2px(getContext(), 32);
        final ViewGroup tabStrip = (ViewGroup) getChildAt(0);
        final PagerAdapter adapter = mViewPager.getAdapter();
        final TextPaint paint = new TextPaint();
        paint.setTextSize(60);
        int tabCount = getTabCount();
        if (tabCount > 0) {
            for (int i = 0; i < tabCount; i++) {
                View tabView = tabStrip.getChildAt(i);
                if (adapter != null) {
                    float textWidth = paint.measureText(adapter.getPageTitle(i).toString());
                    int needWidth = (int) textWidth+(padding*2);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    if (lp != null) {
                        lp.width = needWidth;
                        if (i + 1 != tabCount) {
                            lp.rightMargin = rightSparePadding;
                        } else {
                            lp.rightMargin = rightPadding;
                        }
                        tabView.setLayoutParams(lp);
                        Log.e("tab", "needWidth=" +needWidth+"    textWidth==" + textWidth);
                    }
                }
                // Each of these listeners replaces the library's click handling. If the clicked
                // tab differs from the pager's current item, it moves the pager, without animation
                // when snap is on, and calls onTabSelect; otherwise it calls onTabReselect. Every
                // click, reselects included, then clears the dialog's bag page record and switches
                // it to its Normal tab.
                tabView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = tabStrip.indexOfChild(v);
                        setCurrentTab(position);
                        if (position != -1) {
                            ULog.d("位置===", "mViewPager位置=="+mViewPager.getCurrentItem()+"     position=="+ position);
                            if (mViewPager.getCurrentItem() != position) {
                                if (mSnapOnTabClick) {
                                    mViewPager.setCurrentItem(position, false);
                                } else {
                                    mViewPager.setCurrentItem(position);
                                }
                                if (onTabSelectListener != null) {
                                    onTabSelectListener.onTabSelect(position);
                                }
                            } else {
                                if (onTabSelectListener != null) {
                                    onTabSelectListener.onTabReselect(position);
                                }
                            }
                        }
                        if (mDialog != null) {
                            mDialog.clearBagPageRecord();
                            mDialog.switchTab(SendGiftBottomDialog.TabType.Normal);
                        }
                    }
                });
            }
        }
    }

    public void dissable() {
        // All titles return to normal size and the indicator is made transparent. Selected and
        // unselected text share one theme colour, so no tab looks selected.
        zoomIndicatorTitle(-1);
        setIndicatorColor(0);
        // dialogTheme comes from init; only BLACK and WHITE change the text colours.
        switch (dialogTheme) {
            case BLACK:{
                setTextSelectColor(ContextCompat.getColor(getContext(), R.color.color_cdcdcd));
                setTextUnselectColor(ContextCompat.getColor(getContext(), R.color.color_cdcdcd));
            } break;
            case WHITE:{
                setTextSelectColor(ContextCompat.getColor(getContext(), R.color.font_color3));
                setTextUnselectColor(ContextCompat.getColor(getContext(), R.color.font_color3));
            } break;
        }

    }

    /**
     * Restores the selected look: the indicator and selected text in colorGallavia9, unselected
     * text in the theme colour, then the title at position enlarged.
     */
    public void enable(int position) {
        ULog.out("enable:"+position);
        setIndicatorColor(ContextCompat.getColor(getContext(), R.color.colorGallavia9));
        setTextSelectColor(ContextCompat.getColor(getContext(), R.color.colorGallavia9));
        switch (dialogTheme) {
            case BLACK: {
                setTextUnselectColor(ContextCompat.getColor(getContext(), R.color.color_cdcdcd));
            } break;
            case WHITE: {
                setTextUnselectColor(ContextCompat.getColor(getContext(), R.color.font_color3));
            } break;
        }

        zoomIndicatorTitle(position);
    }



    public void init(SendGiftBottomDialog.Theme theme, SendGiftBottomDialog mDialog) {
        dialogTheme = theme;
        this.mDialog = mDialog;
        // enable(-1) applies the theme colours without enlarging any title.
        enable(-1);
    }


}
