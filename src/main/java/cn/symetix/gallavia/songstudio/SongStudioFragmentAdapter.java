/*
 * Supplies the two pages of the song studio pager and their tab titles. Both fragments are created
 * with the adapter and kept in public fields, so the hosting fragment can reach the recording
 * page's list adapter. getItem creates a fragment again only if its field was cleared.
 */
package cn.symetix.gallavia.songstudio;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.symetix.gallavia.main.MicRoomFragment;

import com.garretra.kshare.utils.ULog;

class SongStudioFragmentAdapter extends FragmentPagerAdapter {
    public static final String TAG = "DynamicFragment";
    /**
     * Titles are in page order, and their count is what getCount reports.
     */
    private static final String[] CONTENT = new String[] {"录歌", "房间"};
	public VodFragmentNew vodFragment = VodFragmentNew.newInstance();
	public MicRoomFragment mMicRoomFragment = MicRoomFragment.newInstance();

	public SongStudioFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
    	ULog.d(TAG, "getItem = "+position);
        switch (position) {
        case 1:
        	if (mMicRoomFragment == null) {
        		mMicRoomFragment = MicRoomFragment.newInstance();
        	}
        	return mMicRoomFragment;
        case 0:
        	if (vodFragment == null) {
        		vodFragment = VodFragmentNew.newInstance();
        	}
            return vodFragment;
        default:
            // Any position other than 0 or 1 yields no fragment.
            return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a restore the pager reuses the restored page without calling getItem, so
        // vodFragment is pointed at the page that is actually shown.
        Object item = super.instantiateItem(container, position);
        if (position == 0) {
            vodFragment = (VodFragmentNew) item;
        }
        return item;
    }

    @Override
    public CharSequence getPageTitle(int position) {
    	// The modulo keeps the lookup inside the two-element array for any non-negative position.
    	return CONTENT[position % CONTENT.length].toUpperCase();
    }
    
    @Override
    public int getCount() {
        return CONTENT.length;
    }
}
