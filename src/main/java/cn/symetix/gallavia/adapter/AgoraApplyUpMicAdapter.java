/*
 * Two-page pager for the apply-for-mic panel. Page 0 is the mic apply list, built from type, room,
 * position and the admin flag. Page 1 is the chosen-song list, built from room, the on-mic flag
 * and uid. The titles array fixes the page count at two.
 */
package cn.symetix.gallavia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.symetix.gallavia.room.ApplyMicListFragment;
import cn.symetix.gallavia.room.SongChooseFragment;

import com.garretra.kshare.requestobjs.Room;

public class AgoraApplyUpMicAdapter extends FragmentPagerAdapter {
	private String[] titles = {"申请上麦", "已点伴奏"};
	private int mType;
	private Room mRoom = null;
	private int mPos;
	private boolean isAdmin;
	private boolean mIsOnMic;
	private String mUid;

    public AgoraApplyUpMicAdapter(FragmentManager fm, int type, Room room, int pos, boolean isAdmin, boolean mIsOnMic, String uid) {
        super(fm);
        this.mType = type;
        this.mRoom = room;
        this.mPos = pos;
        this.isAdmin = isAdmin;
        this.mIsOnMic = mIsOnMic;
        this.mUid = uid;
    }
	
	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 yields the song page. FragmentPagerAdapter calls getItem only
		// when it has no fragment for that position, so these instances are not rebuilt on every
		// swipe.
		return position == 0 ? ApplyMicListFragment.newInstance(mType, mRoom, mPos,isAdmin) : SongChooseFragment.newInstance(mRoom, mIsOnMic, mUid);
	}
    
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

	@Override
	public int getCount() {
		return titles.length;
	}

}
