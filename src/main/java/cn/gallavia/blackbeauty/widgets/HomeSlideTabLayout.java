package cn.gallavia.blackbeauty.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.bumptech.glide.Glide;
import com.flyco.tablayout.SlidingTabLayout;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.HomeTabsObj;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

/**
 * Sliding tab layout built from HomeTabsObj's tab beans. It adds optional image tabs, a scaled-up
 * bold selected tab and an animated unread badge per tab.
 */
public class HomeSlideTabLayout extends SlidingTabLayout {

    private static final String TAG = "HomeSlideTabLayout";

    /**
     * Starts from the theme colour. changeTabTextsColor may switch it.
     */
    private int unselectColor = ThemeUtils.getInstance().isLightTheme() ? R.color.wb_text_dark_light : R.color.bb_text_dark_light;

    private int tabMargin;

    public HomeSlideTabLayout(Context context) {
        super(context);
    }

    public HomeSlideTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeSlideTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The margin is in dp and is read each time the tabs are rebuilt.
     */
    public void init(int margin){
        this.tabMargin = margin;
        setTextUnselectColor(getResources().getColor(unselectColor));
    }


    @Override
    public void setViewPager(ViewPager vp) {
        super.setViewPager(vp);
        // Removing before adding keeps a repeated setViewPager on the same pager from registering
        // the listener twice.
        vp.removeOnPageChangeListener(listener);
        vp.addOnPageChangeListener(listener);
    }

    private ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            zoomIndicatorTitle(position);
        }
    };

    private void zoomIndicatorTitle(int position) {
        int childCount = getTabCount();
        // Beans are indexed by tab position. With fewer beans than tabs the lookup would run past
        // the list, so the zoom is skipped.
        if(HomeTabsObj.getInstance().getRmTabBeans().size() < childCount){
            return;
        }
        if(childCount > 0){
            for(int i = 0; i < childCount;i++){
                TextView titleView = getTitleView(i);
                ImageView iv = getImageView(getTabRootView(i));
                HomeTabsObj.TabBean bean = HomeTabsObj.getInstance().getRmTabBeans().get(i);
                if(position == i){
                    if(iv != null){
                        GlideApp.with(getContext()).load(bean.getImage_selected()).into(iv);
                        // The selected tab grows to 1.25x over 300 ms. Image tabs also switch to
                        // the selected image.
                        AnimatorHelper.obtain(iv,300).updateProp(new AnimatorHelper.PropHolder("scaleX",iv.getScaleX(),1.25f),new AnimatorHelper.PropHolder("scaleY",iv.getScaleY(),1.25f));
                    }else{
                        AnimatorHelper.obtain(titleView,300).updateProp(new AnimatorHelper.PropHolder("scaleX",titleView.getScaleX(),1.25f),new AnimatorHelper.PropHolder("scaleY",titleView.getScaleY(),1.25f));
                    }
                    titleView.setTypeface(Typeface.DEFAULT_BOLD);
                }else {
                    if(iv != null){
                        GlideApp.with(getContext()).load(bean.getImage()).into(iv);
                        AnimatorHelper.obtain(iv,300).updateProp(new AnimatorHelper.PropHolder("scaleX",iv.getScaleX(),1.0f),new AnimatorHelper.PropHolder("scaleY",iv.getScaleY(),1.0f));
                    }else{
                        AnimatorHelper.obtain(titleView,300).updateProp(new AnimatorHelper.PropHolder("scaleX",titleView.getScaleX(),1.0f),new AnimatorHelper.PropHolder("scaleY",titleView.getScaleY(),1.0f));
                    }
                    titleView.setTypeface(Typeface.DEFAULT );
                }
            }
        }

    }

    public void showRedDot(HomeTabsObj.Mode mode, final int number){
        int pos = -1;
        for(int i = 0; i < HomeTabsObj.getInstance().getRmTabBeans().size(); i++){
            HomeTabsObj.TabBean bean = HomeTabsObj.getInstance().getRmTabBeans().get(i);
            if(bean.getMode() ==  mode){
                pos = i;
                break;
            }
        }
        if(pos == -1)return;
        final TextView msgView;

        int padding = UIUtil.getInstance().dp2px(4);
        // Counts above 9 drop the side padding so the digits fit the 28 dp badge.
        if(number > 9){
            padding = 0;
        }
        msgView = getTextView(containerLL().getChildAt(pos));
        msgView.setBackgroundResource(R.drawable.msg_tips_bg);
        final RelativeLayout.LayoutParams vlp = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        vlp.width = getRedDotWidth(number);
        vlp.height = DisplayUtils.dip2px(getContext(),16) ;
        // Negative margins of half the badge size centre it on the title's top-right corner. A 16
        // dp high badge gets -8 dp top.
        vlp.topMargin =   -vlp.height/2;
        vlp.rightMargin = -vlp.width/2 ;

        vlp.addRule(RelativeLayout.ALIGN_RIGHT,R.id.tv_tab_title);
        vlp.addRule(RelativeLayout.ALIGN_TOP,R.id.tv_tab_title);
        msgView.setScaleX(0.4f);
        msgView.setScaleY(0.4f);
        msgView.setAlpha(0.0f);
        msgView.setPadding(padding,0,padding,0);
        msgView.setLayoutParams(vlp);
        msgView.setTextSize(10f);
        msgView.setText(number > 99 ? "99+" : String.valueOf(number));
        msgView.setVisibility(View.VISIBLE);
        Animator animator = AnimatorInflater.loadAnimator(getContext(),R.animator.animor_online_num);
        animator.setTarget(msgView);
        animator.start();
        // After the pop-in, the badge shrinks to an 8 dp dot. A 16 dp wide badge gets an X scale
        // of 0.5 and a 28 dp one about 0.29. The layout is then set to 8 dp at scale 1 and the
        // text cleared, so the number shows only briefly.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                int diameter = UIUtil.getInstance().dp2px(8);
                ULog.d(TAG,"getScalex:"+msgView.getScaleX()+"  to:"+((float)diameter/vlp.width));
                ULog.d(TAG,"getScaleY:"+msgView.getScaleY()+"  to:"+((float)diameter/vlp.width));
                AnimatorHelper.obtain(msgView,100).setAnimatorListener(new AnimatorHelper.SimpleAnimatorListener(){
                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        super.onAnimationEnd(animation);
                        msgView.setScaleX(1.0f);
                        msgView.setScaleY(1.0f);
                        vlp.height = DisplayUtils.dip2px(getContext(),8) ;
                        vlp.width = DisplayUtils.dip2px(getContext(),8);
                        vlp.topMargin =   -vlp.height/2;
                        vlp.rightMargin = -vlp.width/2 ;
                        msgView.setLayoutParams(vlp);
                        msgView.setText("");
                    }
                }).updateProp(new AnimatorHelper.PropHolder("scaleX",msgView.getScaleX(), (float)diameter/vlp.width),new AnimatorHelper.PropHolder("scaleY",msgView.getScaleY(), (float)diameter/vlp.height));
            }
        });
    }

    @Override
    public void hideMsg(int pos) {
        // Positions past the last tab fall back to the last one.
        if(pos >= getTabCount()){
            pos =  getTabCount() - 1;
        }
        TextView msgView = (TextView) getTabRootView(pos).findViewById(R.id.home_tab_tv);
        if (null != msgView) {
            msgView.setVisibility(View.GONE);
        }
    }

    public int getRedDotWidth(int unreadMsgCnt) {
        // Counts of 10 or more get the 28 dp badge. Smaller ones get 16 dp, matching the 16 dp
        // height.
        if(unreadMsgCnt >= 10){
            return UIUtil.getInstance().dp2px(28);
        }else{
            return UIUtil.getInstance().dp2px(16);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after the base class has rebuilt its tabs, because it edits those tab views.
        adjustDataSetChanged();
    }

    protected void adjustDataSetChanged(){
        LinearLayout llTabs = containerLL();
        llTabs.setClipChildren(false);
        int tabCount = llTabs.getChildCount();
        int tabBeanSize = HomeTabsObj.getInstance().getRmTabBeans().size();
        ULog.d(TAG,"childcount:"+tabCount+"  tabBeanSize:"+tabBeanSize);

        // Tab views and beans are matched by index. On a count mismatch no tab is customised.
        if(tabCount != tabBeanSize) return;
        for(int i = 0; i< tabCount; i++){

            RelativeLayout rlTab = getTabRootView(i);
            TextView titleView = getTitleView(i);
            rlTab.setClipChildren(false);
            // Swaps the base badge view for one with id home_tab_tv, which showRedDot and
            // hideMsg look up.
            rlTab.removeView(getMsgView(i));
            rlTab.addView(generaMsgView());
            if(! TextUtils.isEmpty(HomeTabsObj.getInstance().getRmTabBeans().get(i).getImage())){
                // The image goes in at index 0 so it is drawn beneath the title and the badge.
                rlTab.addView(generaImageView(HomeTabsObj.getInstance().getRmTabBeans().get(i)),0);
            }
            titleView.setLayoutParams(getTabTitleLpParams(i,HomeTabsObj.getInstance().getRmTabBeans().get(i)));
        }
        // An unspecified measure gives the natural total width of the tabs, which is compared with
        // the space available.
        containerLL().measure(0,0);


        int contentPaddingLR = UIUtil.getInstance().dp2px(8);
        int ivSize = UIUtil.getInstance().dp2px(44);
        // Available width is the screen minus three 8 dp paddings and two 44 dp icons. On a 360 dp
        // screen that is 360-24-88=248 dp.
        int selfWidht = UIUtil.getInstance().getmScreenWidth() - contentPaddingLR * 3 - ivSize * 2;
        int measureWidth = containerLL().getMeasuredWidth();
        ULog.d(TAG,"selfWidht:"+selfWidht+"  measureWidth:"+measureWidth);

        // When all tabs fit, each gets weight 1 and zero title margins so they share the width
        // equally.
        if(selfWidht >= measureWidth){ //使tab平分
            for(int i = 0 ; i < tabCount;i++){
                LinearLayout.LayoutParams svLp = (LinearLayout.LayoutParams) getTabRootView(i).getLayoutParams();
                svLp.weight = 1;
                getTabRootView(i).setLayoutParams(svLp);

                TextView text = getTitleView(i);
                RelativeLayout.LayoutParams lvlp = (RelativeLayout.LayoutParams) text.getLayoutParams();
                lvlp.setMargins(0,0,0,0);
                text.setLayoutParams(lvlp);
            }
            setTabSpaceEqual(true);
        }
    }

    private RelativeLayout.LayoutParams getTabTitleLpParams(int pos, HomeTabsObj.TabBean tabBean) {
        TextView titleView = getTitleView(pos);
        RelativeLayout.LayoutParams textvlp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        if(!TextUtils.isEmpty(tabBean.getImage())){
            // Image tabs clear the title text. If a size is given, the title takes the image size,
            // so the tab is measured by it.
            titleView.setText("");
            if(!TextUtils.isEmpty(tabBean.getSize())){
                // Size must be "WxH" in dp with two integers. For example, "40x20" gives 40 by 20
                // dp.
                String[] sizes = tabBean.getSize().split("x");
                textvlp.width = DisplayUtils.dip2px(getContext(),Integer.valueOf(sizes[0]));
                textvlp.height = DisplayUtils.dip2px(getContext(),Integer.valueOf(sizes[1]));
            }
        }
        // tabMargin is in dp and applied on both sides of the title.
        textvlp.setMargins(DisplayUtils.dip2px(getContext(),tabMargin),0,DisplayUtils.dip2px(getContext(),tabMargin),0);
        return textvlp;
    }

    private ImageView generaImageView(HomeTabsObj.TabBean tabBean) {
        ImageView iv = new ImageView(getContext());
        iv.setId(R.id.home_tab_iv);
        RelativeLayout.LayoutParams lp;
        if(!TextUtils.isEmpty(tabBean.getSize())){
            String[] sizes = tabBean.getSize().split("x");
            int w = DisplayUtils.dip2px(getContext(),Integer.valueOf(sizes[0]));
            int h = DisplayUtils.dip2px(getContext(),Integer.valueOf(sizes[1]));
            lp = new RelativeLayout.LayoutParams(w,h);
        }else{
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if(!TextUtils.isEmpty(tabBean.getImage())){
            Glide.with(getContext()).load(tabBean.getImage()).into(iv);
        }
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv.setLayoutParams(lp);
        return iv;
    }

    private TextView generaMsgView(){
        TextView msgView = new TextView(getContext());
        msgView.setId(R.id.home_tab_tv);
        msgView.setTextColor(getResources().getColor(R.color.bb_text_normal));
        msgView.setGravity(Gravity.CENTER);
        // Invisible but still laid out, until showRedDot shows it.
        msgView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams lvlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        msgView.setLayoutParams(lvlp);
        return msgView;
    }

    private ImageView getImageView(ViewGroup rootView) {
        return (ImageView) rootView.findViewById(R.id.home_tab_iv);
    }

    private TextView getTextView(View childAt) {
        return (TextView) childAt.findViewById(R.id.home_tab_tv);
    }

    public RelativeLayout getTabRootView(int position) {
        return  (RelativeLayout) containerLL().getChildAt(position);
    }
    public  void setTabTextColor(int position,int colorResId){
        ((TextView) containerLL().getChildAt(position).findViewById(R.id.tv_tab_title)).setTextColor(getResources().getColor(colorResId));
    }

    public LinearLayout containerLL() {
        return (LinearLayout) this.getChildAt(0);
    }

    public void changeTabTextsColor(int curPosi) {
        // Jx and activity pages use a fixed translucent white for unselected titles. Other pages
        // follow the light or dark theme.
        boolean is_jx = HomeTabsObj.getInstance().isJxPage(curPosi);
        boolean is_Activity = HomeTabsObj.getInstance().isActivityPage(curPosi);
        if(is_jx || is_Activity){
            unselectColor = R.color.color_b7ffffff;
        }else{
            unselectColor = ThemeUtils.getInstance().isLightTheme() ? R.color.wb_text_dark_light : R.color.bb_text_dark_light;
        }
        ULog.d(TAG,"changeTabTextsColor curPosi="+curPosi+"  is_jx="+is_jx+"   is_Activity="+is_Activity);
        setTextUnselectColor(getResources().getColor(unselectColor));

        for(int i=0;i<HomeTabsObj.getInstance().getRmTabBeans().size();i++){
            if(i != curPosi){
                setTabTextColor(i, unselectColor);
            }else{
                getTitleView(i).setTextColor(getTextSelectColor());
            }
        }
    }
}
