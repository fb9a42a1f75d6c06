/*
 * Hosts one MyFarmilyFragment2 for the family whose id comes in the clubid extra, and keeps it in
 * step with family events from EventBus. onCreate decides whether that family belongs to the
 * current account (isMe). On first start it creates the fragment; after recreation it looks the
 * fragment up. It registers for events, and onDestroy unregisters. A settings change refreshes the
 * fragment, a quit event switches to FarmilyRoomActivity, and onResume closes an own-family page
 * once the account has no clubId.
 */
package cn.symetix.gallavia.room.farmily;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.WeiXinOnekeyLoginActivity;
import cn.symetix.gallavia.room.event.FamilySetChangeEvent;
import cn.symetix.gallavia.room.event.QuitFamilyEvent;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.Session;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFarmilyFragmentActivity extends BaseFragmentActivity {

    private int id = 1184001;
    public boolean isMe;
    private MyFarmilyFragment2 sf_new;

    /**
     * Passes an empty where, so onCreate skips the anonymous-login check.
     */
    public static void launch(Context context, String clubid) {
        launch(context, clubid, "");
    }

    public static void launch(Context context, String clubid, String where) {
        Intent intent = new Intent(context, MyFarmilyFragmentActivity.class);
        intent.putExtra("clubid", clubid);
        intent.putExtra("where", where);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_framily);
        EventBus.getDefault().register(this);
        // Runs only on first creation. After a recreate, sf_new and isMe are restored in the else branch.
        if (savedInstanceState == null) {
            String clubid = getIntent().getStringExtra("clubid");
            String where = getIntent().getStringExtra("where");
            // where 为 "1" 且当前为匿名账号时,先进入登录
            if ("1".equals(where) && Session.getCurrentAccount().isAnonymous()) {
                WeiXinOnekeyLoginActivity.launche(this);
            }
            // Case-insensitive match against the account's clubId; on a mismatch isMe keeps its
            // default of false.
            if (clubid.equalsIgnoreCase(Session.getCurrentAccount().clubId)) {
                isMe = true;
            }
            sf_new = MyFarmilyFragment2.newInstance(true, clubid, isMe);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.frame, sf_new);
            transaction.commitAllowingStateLoss();
            // Runs the add at once, so the fragment is attached before onCreate returns instead of
            // on a later queued pass.
            sf_new.getFragmentManager().executePendingTransactions();
        } else {
            isMe = savedInstanceState.getBoolean("isMe");
            // The fragment manager restores the fragment itself, so only a reference is fetched
            // here; isMe comes from the saved state, not from the intent.
            sf_new = (MyFarmilyFragment2) getSupportFragmentManager().findFragmentById(R.id.frame);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the recreate branch in onCreate can read it back.
        outState.putBoolean("isMe", isMe);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isMe) {
            if (TextUtils.isEmpty(Session.getCurrentAccount().clubId)) {
                // 当前账号已不在家族中,关闭页面
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFamilyInfoChange(FamilySetChangeEvent event) {
        // findFragmentById can return null, so a missing fragment just skips the refresh.
        if (sf_new != null) {
            sf_new.refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitFamilyEvent(QuitFamilyEvent event) {
        FarmilyRoomActivity.launch(MyFarmilyFragmentActivity.this);
        MyFarmilyFragmentActivity.this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
