/*
 * Hosts the signed-in user's followed-users list as a UserListFragment in R.id.container. Its
 * header's right button opens the subscription list. ButterKnife.bind fills the header fields and
 * wires the two @OnClick handlers, so it must follow setContentView and come before initView.
 */
package cn.symetix.gallavia.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import barlibrary.ImmersionBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.UserListSimpleActivity;

import com.garretra.kshare.Session;
import com.garretra.kshare.fragments.UserListFragment;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.utils.KShareUtil;

public class MyFollowUserListActivity extends BaseActivity {

    protected ImmersionBar mImmersionBar;

    /**
     * Needs no extras, because the list always uses the current session's uid.
     */
    public static void launch(Context context) {
        Intent targetIntent = new Intent(context, MyFollowUserListActivity.class);
        context.startActivity(targetIntent);
    }

    @BindView(R.id.public_head_back_img)
    View headBacK;
    @BindView(R.id.public_head_title)
    TextView headTitle;

    @BindView(R.id.public_head_right)
    Button headRight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow_user_list);

        initImmersionBar();

        ButterKnife.bind(this);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImmersionBar != null) {
            // Releases the bar set up in initImmersionBar; the null check skips the release when
            // onCreate never set it.
            mImmersionBar.destroy();
        }
    }

    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(isLightTheme());
        mImmersionBar.init();
    }

    private void initView() {
        headBacK.setVisibility(View.VISIBLE);
        headTitle.setText(R.string.title_follow);
        headTitle.setVisibility(View.VISIBLE);

        headRight.setText(R.string.title_notification_manager);
        headRight.setVisibility(View.VISIBLE);

        // Pushes a Follows-type list for the current session uid into the container.
        KShareUtil.push(this, UserListFragment.newInstance(UserList.UserListType.Follows, Session.getCurrentAccount().uid, true), R.id.container);
    }

    @OnClick(R.id.public_head_back_img)
    protected void onBackClick() {
        this.finish();
    }

    @OnClick(R.id.public_head_right)
    protected void onRightClick() {
        // Builds a User_Subscription list for the current uid, titled with the same string as the
        // button, and opens it in UserListSimpleActivity.
        UserList list = new UserList(UserList.UserListType.User_Subscription);
        list.uid = Session.getCurrentAccount().uid;
        list.mTitle = getResources().getString(R.string.title_notification_manager);
        UserListSimpleActivity.launch(this, list);
    }
}
