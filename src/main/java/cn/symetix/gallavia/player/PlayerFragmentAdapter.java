/*
 * Supplies the player's pager pages for one WeiBo: position 0 is a photo fragment and any other
 * position a lyric fragment, each built once on first request and then reused from its field. The
 * seek callback and click listener are handed over only at creation time, so they must be set
 * before getItem first builds a page.
 */
package cn.symetix.gallavia.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.widget.OneLineLyricView;

class PlayerFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Fixed at 1 in the shown code, so the pager reports only the photo page.
     */
    private int mCount = 1;

    public PlayerLyricFragment mPlayerLyricFragment;
    public PlayerPhotoFragment mPlayerPhotoFragment;
    private WeiBo inputWeibo;
    private OneLineLyricView.SeekToCallback mSeekToCallback;
    private View.OnClickListener userPhotoAreaOnClickListener;

    public PlayerFragmentAdapter(FragmentManager fm, WeiBo inputWeibo) {
        super(fm);
        this.inputWeibo = inputWeibo;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            if (mPlayerPhotoFragment != null) {
                return mPlayerPhotoFragment;
            } else {
                mPlayerPhotoFragment = PlayerPhotoFragment.newInstance(
                        inputWeibo, userPhotoAreaOnClickListener);
                return mPlayerPhotoFragment;
            }
        } else {
            if (mPlayerLyricFragment != null) {
                return mPlayerLyricFragment;
            } else {
                mPlayerLyricFragment = PlayerLyricFragment.newInstance(
                        inputWeibo, mSeekToCallback, userPhotoAreaOnClickListener);
                return mPlayerLyricFragment;
            }
        }
    }

    @Override
    public int getCount() {
        return mCount;
    }

    /**
     * The stored weibo is used by pages built later; an existing lyric fragment is updated only
     * when both fragments have already been built.
     */
    public void resetData(WeiBo weiBo) {
        this.inputWeibo = weiBo;
        if (mPlayerPhotoFragment != null && mPlayerLyricFragment != null) {
            mPlayerLyricFragment.resetData(weiBo);
        }
    }

    public PlayerLyricFragment getmPlayerLyricFragment() {
        return mPlayerLyricFragment;
    }

    public PlayerPhotoFragment getmPlayerPhotoFragment() {
        return mPlayerPhotoFragment;
    }

    public void setSeekToCallback(OneLineLyricView.SeekToCallback seekToCallback) {
        mSeekToCallback = seekToCallback;
    }

    public void setOnClickListener(View.OnClickListener userPhotoAreaOnClickListener) {
        this.userPhotoAreaOnClickListener = userPhotoAreaOnClickListener;
    }
}
