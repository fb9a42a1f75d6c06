/*
 * Pager adapter that creates one ThemeListFragment per theme of an MV and leaves out the theme
 * titled as the main page. updateData builds the visible theme list and records where the main
 * page sat. getPosition turns a pager index back into an index into the full theme list, so each
 * fragment reads the right theme from the MV.
 */
package cn.symetix.gallavia.mv;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.bean.MV;

import com.garretra.kshare.KShareApplication;

import java.util.ArrayList;
import java.util.List;

public class ThemePagerAdapter extends FragmentStatePagerAdapter {

    private MV mMV;
    private MVActivity.TYPE mAudioVideoType;
    private List<MV.Content.Result.Theme> mThemeList;
    private boolean isExistMainPage = false;
    /**
     * Index of the main page theme in the full list; it is only used when isExistMainPage is true.
     */
    private int mMainPagePos = 0;

    public ThemePagerAdapter(FragmentManager fm, MV mMV, MVActivity.TYPE type) {
        super(fm);
        this.mMV = mMV;
        mAudioVideoType = type;
        updateData();
    }

    private void updateData() {
        mThemeList = new ArrayList<>();
        for (int index = 0; index < mMV.content.result.themes.size(); index++) {
            // Themes are matched against the localized main page string, so the check depends on
            // the current language resources.
            if (!mMV.content.result.themes.get(index).title.equals(KShareApplication.getInstance().getResources().getString(R.string.main_page))) {
                mThemeList.add(mMV.content.result.themes.get(index));
            } else {
                isExistMainPage = true;
                mMainPagePos = index;
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Every page is built as TYPE_MORE, so a selection on any page also posts a dismiss event.
        return ThemeListFragment.newInstance(mMV, getPosition(position),
                ThemeListFragment.TYPE_MORE, mAudioVideoType);
    }

    @Override
    public int getCount() {
        return mThemeList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mThemeList.get(position).title;
    }

    /**
     * Pager positions at or after the removed main page shift up by one. For example, with the
     * main page at index 1, pager position 0 maps to theme 0 and pager position 1 maps to theme 2.
     */
    private int getPosition(int position) {
        if (isExistMainPage) {//如果存在第一个主页,则计算出的position要跳过主页
            if (position >= mMainPagePos) {// 如果主页在当前页面之前，则需要加1
                ++position;
            }
            return position;
        }
        return position;
    }
}
