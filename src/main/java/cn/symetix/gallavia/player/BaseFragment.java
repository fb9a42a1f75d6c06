package cn.symetix.gallavia.player;

import android.support.v4.app.Fragment;

/**
 * A page of PlaylistActivity: the activity shows its list size in the title, refreshes it when its
 * page is selected, and clears it on the user's confirm.
 */
public abstract class BaseFragment extends Fragment {

    /** NORMAL_MODE or EDIT_MODE of the page's list. */
    public abstract void setMode(int mode);

    public abstract void notifyDataSetChanged();

    public abstract int getListSize();

    /** Removes every entry of the list. */
    public abstract void cleanup();
}
