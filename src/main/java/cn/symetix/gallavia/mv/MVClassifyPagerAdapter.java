/*
 * Supplies one ThemeListFragment page for each theme in the loaded MV data, passing each page its
 * position and the MVActivity type.
 */
package cn.symetix.gallavia.mv;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.symetix.gallavia.mv.bean.MV;

public class MVClassifyPagerAdapter extends FragmentPagerAdapter {
    private MV mMV;
    private MVActivity.TYPE mType;

    public MVClassifyPagerAdapter(FragmentManager fm, MV data, MVActivity.TYPE type) {
        super(fm);
        mMV = data;
        mType = type;
    }

    @Override
    public Fragment getItem(int position) {
        return ThemeListFragment.newInstance(mMV, position, 1, false,mType);
    }

    @Override
    public int getCount() {
        // mMV must already hold a loaded theme list, and the count is read from it on every call.
        return mMV.content.result.themes.size();
    }
}
