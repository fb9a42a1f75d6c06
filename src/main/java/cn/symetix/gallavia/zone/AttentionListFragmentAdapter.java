/*
 * Pager adapter with two tabs for one user id, a follows list and a subscription list, each a
 * UserListFragment created lazily and then cached.
 */
package cn.symetix.gallavia.zone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garretra.kshare.fragments.UserListFragment;
import com.garretra.kshare.requestobjs.UserList;

public class AttentionListFragmentAdapter extends FragmentPagerAdapter {
    private static final String[] CONTENT = new String[] { "    关注    ", "   提醒   " };

    public String uid;
    private UserListFragment fragment1;
    private UserListFragment fragment2;

    public AttentionListFragmentAdapter(FragmentManager fm, String uid) {
        super(fm);
        this.uid = uid;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
        case 0:
            // Each fragment is created once and reused; uid is read only at creation, so later
            // changes to the public field do not reach them. Positions other than 0 and 1 return
            // null.
            if (null == fragment1) {
                fragment1 = UserListFragment.newInstance(
                        UserList.UserListType.Follows, uid);
            } 
            fragment = fragment1;
            break;

        case 1:
            if (null == fragment2) {
                fragment2 = UserListFragment.newInstance(
                        UserList.UserListType.User_Subscription, uid);
            }
            fragment = fragment2;
            break;
        default:
            break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo maps any non-negative position onto the two titles; for example, 3 gives the
        // second.
        return CONTENT[position % CONTENT.length].toUpperCase();
    }

    @Override
    public int getCount() {
        // Fixed at two, matching the two cached fragments in getItem.
        return CONTENT.length;
    }
}
