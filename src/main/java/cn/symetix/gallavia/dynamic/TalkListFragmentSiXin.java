package cn.symetix.gallavia.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.ui.BaseFragmentTab;
import cn.symetix.gallavia.widget.TabPageIndicatorSixin;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.SimpleUsersInfoObj;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.requestobjs.UserList;

/**
 * Hosts the message tabs in a ViewPager with a TabPageIndicatorSixin. A broadcast receiver
 * refreshes the tab red dots.
 */
public class TalkListFragmentSiXin extends BaseFragmentTab {

    private final static String TAG = TalkListFragmentSiXin.class.getName();

    private MessageCenterReceiver mMessageCenterReceiver = null;



    private ViewPager mPager;
    private View container;
    private TabPageIndicatorSixin indicator;
    private SiXinFragmentPageAdapter mAdapter;

    public static TalkListFragmentSiXin newInstance() {
        return new TalkListFragmentSiXin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the activity context. onDestroy unregisters with getActivity() again,
        // which has to be the same context.
        registerMessageCenterReceiver(getActivity());
        TxImManager.getInstance().delectRoomSysConversion();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        this.container = (ViewGroup) inflater.inflate(R.layout.frag_talk_list, null);
        initData();
        initView();
        return this.container;
    }

    private void initData() {
        // The static unread counters are reset each time the view is built.
        SiXinUnreadMessage.messageGunazhu = 0;
        SiXinUnreadMessage.messageMoshengren = 0;
    }

    private void initView() {

        View back = container.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        TextView title = (TextView) container.findViewById(R.id.head_title);
        title.setText(R.string.head_weibo_message);

        container.findViewById(R.id.head_tv_add).setVisibility(View.VISIBLE);
        ((TextView)container.findViewById(R.id.head_tv_add)).setText(R.string.contact_people);
        container.findViewById(R.id.head_tv_add).setOnClickListener((View v) ->
        {
            if (!Session.getCurrentAccount().isAnonymous()) {
                UserList friendlist = new UserList(UserList.UserListType.FRIENDS);
                friendlist.mTitle = "我的好友";
                SimpleUserListActivity.launch(getActivity(), friendlist, true);
            } else {
                LoginByThirdActivity.launch(getActivity(), "talklist_我的好友");
            }
        });

        mAdapter = new SiXinFragmentPageAdapter(getActivity().getSupportFragmentManager());
        mPager = (ViewPager) container.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        indicator = (TabPageIndicatorSixin) container.findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        mPager.setCurrentItem(0);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the selected tab index in position.
                TalkListFragmentSiXin.this.position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SimpleUsersInfoObj.clearUser();
        unregisterMessageCenterReceiver(getActivity());
    }

    // 注册当有消息来的时候的广播reciver
    public void registerMessageCenterReceiver(Context context) {
        // Pairs with unregisterMessageCenterReceiver; the field holds only the latest receiver.
        mMessageCenterReceiver = new MessageCenterReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_sixin_ui_broadcast");
        context.registerReceiver(mMessageCenterReceiver, intentFilter);
    }

    public void unregisterMessageCenterReceiver(Context context) {
        // The null check, together with nulling the field, makes a second call a no-op.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        if (null != mMessageCenterReceiver) {
            context.unregisterReceiver(mMessageCenterReceiver);
            mMessageCenterReceiver = null;
        }
    }

    private int position;

    private class MessageCenterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("update_sixin_ui_broadcast")) {
                    // indicator is set only in onCreateView while the receiver is live from
                    // onCreate, so this relies on the view having been built.
                    indicator.changeRedDotStatus();
                }
            }
        }
    }
}
