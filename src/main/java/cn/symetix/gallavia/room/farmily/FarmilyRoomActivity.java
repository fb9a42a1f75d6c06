/*
 * Hosts the family list for users who have not yet joined a club, and leaves as soon as they have
 * one. onCreate builds a full-screen FrameLayout and pushes the list fragment into it with its
 * header shown. onResume and the join-success event both open the user's own club through
 * MyFarmilyFragmentActivity and then finish this activity.
 */
package cn.symetix.gallavia.room.farmily;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.event.JoinFamilyClubSucEvent;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.Session;
import com.garretra.kshare.utils.KShareUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FarmilyRoomActivity extends BaseFragmentActivity {


    public static void launch(Context ct) {
        Intent starter = new Intent(ct, FarmilyRoomActivity.class);
        ct.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout content = new FrameLayout(this);
        // id is a field initialised at construction, so it already holds its value here even
        // though it is declared below; the same id is the container passed to KShareUtil.push.
        content.setId(id);
        setContentView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // The fragment is only built on first creation; a restored one goes back into the
        // container by itself.
        if (savedInstanceState == null) {
            FarmilyRoomFragment2 fra = ZoneFarmilyFragment.newInstance();
            fra.isShowHead=true;
            KShareUtil.push(this, fra, id);
        }
    }
    private int id = 1184001;

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so coming back here after joining or creating a club elsewhere
        // redirects at once.
        String clubId = Session.getCurrentAccount().clubId;
        if(!TextUtils.isEmpty(clubId)){
            MyFarmilyFragmentActivity.launch(this, clubId);
            finish();
        }
    }

    /**
     * Runs on the main thread when a JoinFamilyClubSucEvent is posted, for example by
     * FarmilyRoomAdapter2 after a no-audit application succeeds; clubId is read fresh from the
     * session.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void joinFarmilySuccess(JoinFamilyClubSucEvent event) {
        MyFarmilyFragmentActivity.launch(this, Session.getCurrentAccount().clubId);
        finish();
    }
}
