/*
 * Hosts a single family list fragment in a container built in code: launch packs a Club and a list
 * type into the Intent, and onCreate reads them back under the same keys to push either the member
 * list or the apply-for list.
 */
package cn.symetix.gallavia.room.farmily;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.utils.KShareUtil;

public class FarmilyMemberFragmentActivity extends BaseFragmentActivity
{
    /**
     * View id given to the FrameLayout; KShareUtil.push places the chosen fragment into the view
     * with this id.
     */
    private int id = 1184001;

    public static void launch(Context context, Club club, FamilyMemberListFragment.UserListType type)
    {
        Intent intent = new Intent(context, FarmilyMemberFragmentActivity.class);
        // The Club and the enum travel as Serializable extras and are read back with
        // getSerializableExtra.
        intent.putExtra("club", club);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The container is built every time, so a restored fragment finds it; the fragment is
        // pushed only when there is no saved state.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(id);
        setContentView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (savedInstanceState == null)
        {
            Club club = (Club) getIntent().getSerializableExtra("club");
            FamilyMemberListFragment.UserListType type =
                    (FamilyMemberListFragment.UserListType) getIntent().getSerializableExtra("type");
            // Any other type value, or no type extra at all, leaves the container empty.
            if (type == FamilyMemberListFragment.UserListType.Farmily_Member_list)
            {
                KShareUtil.push(this, FamilyMemberListFragment.newInstance(club.mRoom, club, 1), id);
            }
            else if (type == FamilyMemberListFragment.UserListType.Farmily_Apply_For_list)
            {
                KShareUtil.push(this, FamilyApplyListFragment.newInstance(club.mRoom, club, 1), id);
            }
        }
    }

}
