/*
 * Draws a row of equal-width tabs, one for each page of a ViewPager adapter, with a single
 * indicator line that slides under the selected tab. setupWithViewPager must run first: it stores
 * the pager and adapter, builds the tabs in initView, highlights the current page and registers a
 * listener so that page changes update the tabs. Tab clicks go through onTabSelect with paging
 * enabled, while page-change callbacks pass false so that a selection does not loop back into the
 * pager. The indicator is the line view of whichever tab was current when the tabs were built, and
 * it moves by translationX.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.AnimatorHelper;

import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public class FixedTab extends LinearLayout {
    private float textSize;
    private int textColor;
    private int textSelectColor;
    private int indicatorColor;
    private int indicatorWidthType;
    private float indicatorWidth;
    private float indicatorHeight;


    /**
     * Reads the styling attributes; the defaults are 14 px text, white text and indicator, red
     * selected text, width type 0 and an indicator height of 2 dp.
     */
    public FixedTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedTab);
        textSize = typedArray.getDimension(R.styleable.FixedTab_text_size, 14.0F);
        textColor = typedArray.getColor(R.styleable.FixedTab_text_color, Color.WHITE);
        textSelectColor = typedArray.getColor(R.styleable.FixedTab_text_select_color, Color.RED);

        indicatorColor = typedArray.getColor(R.styleable.FixedTab_indicator_color, Color.WHITE);
        indicatorWidthType = typedArray.getInt(R.styleable.FixedTab_indicator_width_type,0);
        indicatorWidth = typedArray.getDimension(R.styleable.FixedTab_indicator_width,0);

        indicatorHeight = typedArray.getDimension(R.styleable.FixedTab_indicator_height,UIUtil.getInstance().dp2px(2));
        typedArray.recycle();
        setClipChildren(false);
        setOrientation(HORIZONTAL);
    }

    /**
     * Holds the index of the tab selected last; animIndicator compares against this value before
     * it is updated.
     */
    private int currTabIndex;

    /**
     * Reads the attributes the same way as the two-argument constructor.
     */
    public FixedTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedTab);
        textSize = typedArray.getDimension(R.styleable.FixedTab_text_size, 14.0F);
        textColor = typedArray.getColor(R.styleable.FixedTab_text_color, Color.WHITE);
        textSelectColor = typedArray.getColor(R.styleable.FixedTab_text_select_color, Color.RED);

        indicatorColor = typedArray.getColor(R.styleable.FixedTab_indicator_color, Color.WHITE);
        indicatorWidthType = typedArray.getInt(R.styleable.FixedTab_indicator_width_type,0);
        indicatorWidth = typedArray.getDimension(R.styleable.FixedTab_indicator_width,0);

        indicatorHeight = typedArray.getDimension(R.styleable.FixedTab_indicator_height,UIUtil.getInstance().dp2px(2));
        typedArray.recycle();
        setClipChildren(false);
        setOrientation(HORIZONTAL);
    }

    private PagerAdapter mPagerAdapter;
    private ViewPager mPager;
    private View  line;

    private void initView() {
        removeAllViews();

        int count = mPagerAdapter.getCount();
        // Each tab gets an equal share of the screen width, so 1080 px over 3 pages gives 360.
        // With zero pages the float division gives infinity, the int cast clamps it and no tab is
        // added.
        tabWidth = (int) (1.0f * UIUtil.getInstance().getmScreenWidth()/ count);
        for (int i = 0; i < count; i++) {
            View view = inflate(getContext(), R.layout.layout_fix_tab, null);
            int index = i;
            TextView tv = view.findViewById(R.id.tv);
            View line = view.findViewById(R.id.line);
            tv.setText(mPagerAdapter.getPageTitle(index));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTextColor(textColor);

            line.setBackground(new ColorDrawable(indicatorColor));

            // A click selects the tab and also moves the pager.
            view.setOnClickListener(v -> onTabSelect(index, true));

            int width = 0;
            // Type 1 uses the title's unconstrained measured width, type 2 uses the fixed
            // indicatorWidth attribute and type 0 uses the full tab width; any other value leaves
            // the width at 0.
            switch (indicatorWidthType){
                case 1:
                    tv.measure(0,0);
                    width = tv.getMeasuredWidth();
                    break;
                case 2:
                    width = (int) indicatorWidth;
                    break;
                case 0:
                    width = tabWidth;
            }

            RelativeLayout.LayoutParams linelp = (RelativeLayout.LayoutParams) line.getLayoutParams();
            linelp.width = width;
            linelp.height = (int) indicatorHeight;
            line.setLayoutParams(linelp);

            // Only the current page's line stays visible, and it becomes the shared indicator;
            // every other tab's line is hidden.
            int CurrentItem = mPager.getCurrentItem();
            if (i != CurrentItem) {
                line.setVisibility(View.GONE);
            } else {
                 this.line = line;
            }
            // Records which tab hosts the indicator, because later translations are measured from
            // that tab's position.
            visibleLineIndex = CurrentItem;
            currTabIndex = CurrentItem;
            addView(view, new LinearLayout.LayoutParams(tabWidth, -1));
        }
    }

    //动画的位移量
    private int tabWidth;
    private int visibleLineIndex;

    /**
     * Enlarges and recolors the chosen title, resets the others to the medium size and normal
     * color, and starts the indicator animation. After the first call, the dimension resources
     * replace the text size that came from the attributes.
     */
    private void onTabSelect(int tabIndex, boolean isScrollPage) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = getChildAt(i).findViewById(R.id.tv);
            if (i == tabIndex) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bb_large_medium_text_dp));
                tv.setTextColor(textSelectColor);
                animIndicator(tabIndex);
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bb_medium_medium_text_dp));
                tv.setTextColor(textColor);
            }


            if (isScrollPage) {
                mPager.setCurrentItem(tabIndex);
            }
        }
        // This is updated only after animIndicator has compared against the previous value.
        currTabIndex = tabIndex;
    }

    private void animIndicator(int tabIndex) {
        if(line == null){
            return;
        }

        // Selecting the tab that is already current causes no animation, and this includes the
        // first call from setupWithViewPager.
        if (currTabIndex == tabIndex) {
            return;
        }
        float currentX = line.getTranslationX();
        // The offset is counted from the hosting tab: a tabWidth of 360, hosting tab 0 and target
        // 2 give 720, and a target to the left of the host gives a negative shift.
        float endX = tabWidth * (tabIndex - visibleLineIndex);
        ULog.out("animLine:tabIndex=" + tabIndex + ",currTabIndex=" + currTabIndex);
        ULog.out("animLine:getTranslationX=" + line.getTranslationX());
        ULog.out("animLine:tabWidth=" + tabWidth + ",endX=" + endX);
        AnimatorHelper anim = AnimatorHelper.obtain(line, 200);
        anim.updateProp(new AnimatorHelper.PropHolder("translationX", currentX, endX));
    }

    public void setupWithViewPager(ViewPager pager) {
        // Without a pager or an adapter, nothing is built or registered.
        if (pager == null || pager.getAdapter() == null) return;
        mPager = pager;
        mPagerAdapter = pager.getAdapter();
        initView();

        // Passes false because the pager is already showing this page.
        onTabSelect(pager.getCurrentItem(), false);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onTabSelect(position, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPager = null;
        mPagerAdapter = null;
    }

}
