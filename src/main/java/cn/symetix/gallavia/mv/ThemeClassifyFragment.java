/*
 * Shows an MV's theme categories as a tab strip above a ViewPager, built from the MV and view type
 * passed in the arguments. newInstance stores both in a Bundle and onCreate reads them back.
 * onCreateView then binds the views with ButterKnife before building the tabs and pager, since
 * both need the bound views. Tab selection and page swipes drive each other and each saves the
 * current index to TempSp, which the VIDEO_AFTER type uses to reopen the same tab. The clear
 * button posts restore events on EventBus.
 */
package cn.symetix.gallavia.mv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.bean.MV;
import cn.symetix.gallavia.mv.event.ThemeListRestoreEvent;
import cn.symetix.gallavia.mv.event.ThemeRestoreEvent;
import cn.symetix.gallavia.mv.tablayout.TabLayout;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;

import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import org.greenrobot.eventbus.EventBus;

public class ThemeClassifyFragment extends Fragment {

    /**
     * 指定VIEW类型
     */
    public static final String EXTRA_AUDIO_VIDEO_TYPE = "extra_audio_video_type";
    /**
     * Picks the start page: VIDEO_AFTER restores the saved tab, and other types start on the
     * second category.
     */
    private MVActivity.TYPE mType;

    MV mMV;

    /**
     * mv预览情况下需要的数据，所以需要外部传入
     */
    public static final String EXTRA_MV = "extra_mv";
    ImageView iv_clear;
    MVClassifyPagerAdapter pagerAdapter;// 主题分类适配器
    ViewPager vp_content;// 主题分类显示及横滑切换
    TabLayout tabLayoutThemeClassify;// 分类列表TAB标签
    private Unbinder mUnbinder;


    /**
     * MV and the type travel in the arguments Bundle, so they are restored when the system
     * re-creates the fragment.
     */
    public static ThemeClassifyFragment newInstance(MV mv, MVActivity.TYPE audioVideoType) {
        ThemeClassifyFragment fragment = new ThemeClassifyFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_MV, mv);
        args.putSerializable(EXTRA_AUDIO_VIDEO_TYPE, audioVideoType);
        fragment.setArguments(args);
        return fragment;
    }

    public ThemeClassifyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments; a fragment not built through newInstance has none, and this line
        // would throw.
        mMV = (MV) getArguments().getSerializable(EXTRA_MV);
        mType = (MVActivity.TYPE) getArguments().getSerializable(EXTRA_AUDIO_VIDEO_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View mRootView = inflater.inflate(R.layout.fragment_theme_classify, container, false);
        // Binding must come first, because both setup calls below use vp_content and
        // tabLayoutThemeClassify.
        mUnbinder = ButterKnife.bind(this, mRootView);

        // The tabs and both listeners exist before the pager gets its start page, so a start page
        // other than 0 also selects its tab and saves its index.
        loadThemeClassifyTabLayout();
        initViewPager();
        return mRootView;
    }

    /**
     * 初始化切换后主题
     */
    private void initViewPager() {
        pagerAdapter = new MVClassifyPagerAdapter(getChildFragmentManager(), mMV, mType);
        vp_content.setAdapter(pagerAdapter);

        // VIDEO_AFTER restores the index saved by the listeners; otherwise two or more categories
        // open the second, e.g. three themes open page 1.
        if (mType == MVActivity.TYPE.VIDEO_AFTER) {
            int lsatMvThemeTabPos = ISp.BaseSp.getSp(getContext(), TempSp.class).getLsatMvThemeTabPos();
            vp_content.setCurrentItem(lsatMvThemeTabPos);
        } else if (mMV.content.result.themes.size() > 1) {
            vp_content.setCurrentItem(1);
        }

    }



    /**
     * 加载主题分类TabLayout
     */
    private void loadThemeClassifyTabLayout() {
        tabLayoutThemeClassify.removeAllTabs();
        tabLayoutThemeClassify.setTabMode(0);
        for (int i=0,len=mMV.content.result.themes.size();i<len;i++){
            TabLayout.Tab tab = tabLayoutThemeClassify.newTab();
            View view = View.inflate(getContext(), R.layout.item_mv_theme_classfly_tab, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(mMV.content.result.themes.get(i).title);

            tab.setCustomView(view);
            tab.setTag("test"+i);
            tabLayoutThemeClassify.addTab(tab);
        }

        int screenWidth = UIUtil.getInstance().getmScreenWidth();
        // Each tab is fixed at screen width / 6.5, so about six and a half fit; on a 1080px screen
        // that is 166px.
        tabLayoutThemeClassify.setTabMaxWidth((int) (screenWidth * 1.0f / 6.5));
        tabLayoutThemeClassify.setTabMinWidth((int) (screenWidth * 1.0f / 6.5));

        tabLayoutThemeClassify.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ULog.out("ThemeClassifyFragment.onTabSelected:"+tab.getPosition());
                vp_content.setCurrentItem(tab.getPosition());

                // Both listeners save the index, so the last category is remembered whether the
                // user taps a tab or swipes.
                ISp.BaseSp.getSp(getContext(), TempSp.class).saveLastMvThemeTabPos(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ULog.out("ThemeClassifyFragment.onPageSelected:"+position);
                tabLayoutThemeClassify.getTabAt(position).select();

                ISp.BaseSp.getSp(getContext(), TempSp.class).saveLastMvThemeTabPos(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Invoked by the clear button binding; posts both restore events for their subscribers.
     */
    public void clearTheme() {
        EventBus.getDefault().post(new ThemeRestoreEvent());
        EventBus.getDefault().post(new ThemeListRestoreEvent());
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the ButterKnife view references once the view is destroyed.
        mUnbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
