/*
 * Three-page pager for the room's mic panel: mic requests, room users and chosen songs. The
 * constructor arguments are held and passed to each page's factory on demand. The page count comes
 * from the titles array.
 */
package cn.symetix.gallavia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.symetix.gallavia.room.AgoraRequestMicListFragment;
import cn.symetix.gallavia.room.RoomUserFragment;
import cn.symetix.gallavia.room.SongChooseFragment;
import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.requestobjs.Room;

import java.util.HashMap;

public class AgoraInviteInfoAdapter extends FragmentPagerAdapter {
    /**
     * The order here must match the branches in getItem, because position 0 is requests, 1 is
     * users and 2 is songs.
     */
    private String[] titles = {"申请上麦", "邀请上麦", "已点伴奏"};
    private Room mRoom = null;
    private int mPos;
    private HashMap<String, User> onMicUsers;
    private int actionType;
    private boolean mIsOnMic;
    private String mUid;

    public AgoraInviteInfoAdapter(FragmentManager fm, int actionType, Room room, int pos, HashMap<String, User> onMicUsers, boolean mIsOnMic, String uid) {
        super(fm);
        this.mRoom = room;
        this.mPos = pos;
        this.actionType = actionType;
        this.onMicUsers = onMicUsers;
        this.mIsOnMic = mIsOnMic;
        this.mUid = uid;
    }

    @Override
    public Fragment getItem(int position) {
        // The request page always receives the fixed flags true and false. Position 1 reads
        // mRoom.rid, so a null room fails there. Any position above 1 falls through to the song
        // page.
        return position == 0 ? AgoraRequestMicListFragment.newInstance(actionType, mRoom, mPos, true, false) : (position == 1 ? RoomUserFragment.getInstance(mRoom.rid, onMicUsers) : SongChooseFragment.newInstance(mRoom, mIsOnMic, mUid));
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
