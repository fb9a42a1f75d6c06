/*
 * Shows the friend-side list of chat conversations in a pull-to-refresh RecyclerView that supports
 * paging, opening a chat and deleting a conversation. onCreateView builds the views first and then
 * an AcConversationPresenter, which is handed the shared TalkListAdapter3 and this fragment as its
 * UI callback. The presenter fills the adapter and calls loadDataComplete, which ends the refresh
 * animations and shows or hides an empty-state panel. A long press confirms and deletes a
 * conversation, then cleans the local database and the recent-contact store. FollowEvents arrive
 * through the EventBus between onCreate and onDestroy and either reload the list or drop one
 * conversation.
 */
package cn.symetix.gallavia.dynamic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.dynamic.txim.View.ITalkListFramentUI;
import cn.symetix.gallavia.dynamic.txim.present.AcConversationPresenter;
import cn.symetix.gallavia.event.FollowEvent;
import cn.symetix.gallavia.interfaces.IRecylerViewItemListener;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.ui.BaseFragmentTab;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.RecentContactUserSp;

import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.ULog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * adapter3 and mPresenter are protected, and initView and initData are protected hooks. initView
 * must run first because initData hands the adapter that initView creates to the presenter.
 */
public class TalkListFragmentFriend2 extends BaseFragmentTab implements View.OnClickListener, IRecylerViewItemListener,ITalkListFramentUI {

    private final static String TAG = TalkListFragmentFriend2.class.getName();

    private RecyclerView rcv;
    protected TalkListAdapter3 adapter3;

    private View container;
    private View noResultView;
    private SmartRefreshLayout refresh_layout;
    protected AcConversationPresenter mPresenter = null;

    public static TalkListFragmentFriend2 newInstance() {
        return new TalkListFragmentFriend2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is what lets receiveFollowNotify get FollowEvents. It is paired with the
        // unregister in onDestroy, not with the view's lifetime.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated against the parent without attaching, so the root's layout params
        // are resolved while the fragment manager attaches the view itself.
        this.container = (ViewGroup) inflater.inflate(R.layout.activity_talk_list_v7, container, false);
        noResultView = this.container.findViewById(R.id.no_result_layout);
        ULog.d(TAG, "onCreateView");
        // The order matters: initView creates adapter3 and the refresh listeners, and initData
        // then builds the presenter those listeners call.
        initView(this.container);
        initData();
        return this.container;
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateNotify has an empty body here, so resuming adds no extra work.
        updateNotify();
    }

    protected void initView(View container) {
        // The chat button is hidden but still gets a listener, so the chat_btn branch of onClick
        // runs only if the button is made visible again.
        container.findViewById(R.id.chat_btn).setVisibility(View.GONE);
        container.findViewById(R.id.chat_btn).setOnClickListener(this);
        refresh_layout = (SmartRefreshLayout) container.findViewById(R.id.refresh_layout);
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Load-more is turned back on because onLoadMore disables it once the presenter
                // reports the end. Loading then restarts with loadConversation(0).
                refresh_layout.setEnableLoadMore(true);
                mPresenter.loadConversation(0);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Once the presenter reports the end, load-more is switched off and no request is
                // made. A pull to refresh turns it back on.
                if (mPresenter.isLoadFinished()){
                    refresh_layout.setEnableLoadMore(false);
                    return;
                }
                mPresenter.loadMoreConversation();
            }
        });
        rcv = (RecyclerView) container.findViewById(R.id.rcv);
        // The true passed here and to the presenter in initData marks this as the friend variant;
        // TalkStrangerFragment passes false to both.
        adapter3 = new TalkListAdapter3(getActivity(), true);
        adapter3.setItemListener(this);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcv.setAdapter(adapter3);

    }

    protected void initData() {
        // A new presenter is created each time the view is created, and onDestroyView releases it
        // when that view goes away.
        mPresenter = new AcConversationPresenter(getActivity(), true);
        mPresenter.setAdapter3(adapter3);
        mPresenter.setFramentUI(this);
        // This is called after setAdapter3 and setFramentUI, so the presenter has both of its
        // targets before it starts listening.
        mPresenter.setConversationListener();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat_btn:
            {
                // Anonymous accounts are sent to third-party login, tagged with a string naming
                // this list, instead of to the friends list.
                if (!Session.getCurrentAccount().isAnonymous()) {
                    UserList friendlist = new UserList(UserList.UserListType.FRIENDS);
                    friendlist.mTitle = "我的好友";
                    SimpleUserListActivity.launch(getActivity(), friendlist, true);
                } else {
                    LoginByThirdActivity.launch(getActivity(), "talklist_我的好友");
                }
            }
            break;
            case R.id.tv_no_login:
                LoginByThirdActivity.launch(getActivity(), getActivity().getClass().getSimpleName());
                break;
        }
    }

    @Override
    public void updateNotify() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mPresenter is set in initData, which onCreateView always runs before this view can be
        // destroyed.
        mPresenter.onVieDestory();
    }

    @Override
    public void onConversationChanged(List<ConversationInfo> dataSource) {

    }

    /**
     * The user confirms before deleting, and the listener attached after show() handles both
     * buttons. Rows found in the adapter's old talk data exist only locally, so they are removed
     * from the database and the adapter directly. Other rows are deleted through the presenter,
     * and local records are cleaned only after it reports success. Cancel does nothing.
     */
    private void showDeleteListDialog(final ConversationInfo talk) {

        MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(),
                getActivity().getSupportFragmentManager()).setMessage(R.string.delete_ok_ma)
                .setNegativeButtonText(R.string.cancel).setPositiveButtonText(R.string.delete).show();

        dialog.setISimpleDialogListener(new ISimpleDialogListener() {
            @Override
            public void onPositiveButtonClicked(int requestCode) {
                if (adapter3.getOldTalkData().contains(talk)) {
                    deleteOldVersionTalk(talk, true);
                    adapter3.deleteOldConversion(talk);
                }else {
                    mPresenter.deleteConversation(talk, new IUIKitCallback<Void>(){
                        @Override
                        public void onSuccess(Void data) {
                            super.onSuccess(data);
                            deleteOldVersionTalk(talk, false);
                        }

                        @Override
                        public void onError(String module, int errCode, String errMsg) {
                            // On error, no local cleanup runs, so the stored talk and its messages
                            // remain.
                            super.onError(module, errCode, errMsg);
                        }
                    });
                }
            }

            @Override
            public void onNegativeButtonClicked(int requestCode) {

            }
        });

    }


    /**
     * Converts the conversation id with TxImManager.getAcUid to the key used by the local store.
     * Only if DBManager holds a talk under that key does it remove the talk, its messages and its
     * RecentContactUserSp entry. Any exception is caught and dropped, so a failed cleanup never
     * reaches the dialog callback.
     */
    private void deleteOldVersionTalk(ConversationInfo talk, boolean isOldTalk) {
        try {
            final String gotyeComId = TxImManager.getAcUid(talk.getId());
            if (DBManager.getInstance(getActivity()).getTalkById(gotyeComId) != null) {
                DBManager.getInstance(getActivity()).deleteTalk(gotyeComId);
                DBManager.getInstance(getActivity()).deleteMessageWithOne(gotyeComId, false);
                ISp.BaseSp.getSp(getContext(), RecentContactUserSp.class).remove(gotyeComId);
            }
        } catch (Exception e) {

        }
    }



    @Override
    public void onItemLongClick(int pos) {
        showDeleteListDialog(adapter3.getItem(pos));
    }

    @Override
    public void onItemClick(int pos) {
        // A negative position such as -1 is ignored before adapter3.getItem is called.
        if(pos < 0)return;

        ConversationInfo conversationInfo = adapter3.getItem(pos);
        // The unread count is cleared on the item itself before the chat opens, and the row and
        // the red-dot badge are redrawn. For example, 3 unread becomes 0 at once, without waiting
        // for the presenter.
        if (conversationInfo.getUnRead() > 0){
            conversationInfo.setUnRead(0);
            adapter3.notifyItemChanged(pos);
            adapter3.notifyRedDotChange();
        }
        ChatInfo chatInfo = AcConversationPresenter.getChatInfo(conversationInfo);
        // Group conversations open the group chat screen and all others the one-to-one message
        // screen, each with the ChatInfo built from the same item.
        if(conversationInfo.isGroup()) {
            FamilyGroupChatActivity.launch(getActivity(), chatInfo);
        } else {
            MessageActivity2.launch(getActivity(), chatInfo);
        }
    }

    private void updateNoResultView() {
        // Both animations are ended on every load result, whichever gesture started it.
        refresh_layout.finishRefresh();
        refresh_layout.finishLoadMore();
        // An item count of 0 shows the empty panel. Its content depends on whether the network is
        // reachable at this moment.
        if (adapter3 != null && adapter3.getItemCount() <= 0) {
            noResultView.setVisibility(View.VISIBLE);
            if (!NetWorkUtil.isNetworkState(getActivity())) {
                // When offline, tapping the panel retries with loadConversation(0). The listener
                // stays set after connectivity returns.
                noResultView.findViewById(R.id.no_result_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.loadConversation(0);
                    }
                });
                ((ImageView) noResultView.findViewById(R.id.no_result_icon))
                        .setImageResource(R.drawable.btn_no_network);
                ((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText(R.string.neterror_tip_retry);
            } else {
                ((ImageView) noResultView.findViewById(R.id.no_result_icon))
                        .setImageResource(R.drawable.message_no_view_icon);
                ((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText(R.string.no_friend_message);
                ((TextView) noResultView.findViewById(R.id.no_result_text_tip2)).setText("");
            }
        } else {
            noResultView.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadDataComplete() {
        // Presenter callbacks can arrive after the activity is gone or finishing, and this guard
        // keeps them from touching views then.
        if (getActivity() != null && !getActivity().isFinishing()) {
            updateNoResultView();
        }
    }

    /**
     * This runs on the main thread because both branches touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveFollowNotify(FollowEvent followEvent) {
        // A Follow event reloads the whole list through autoRefresh. Any other style removes that
        // user's conversation, found by converting the account id with TxImManager.getTxUid, and
        // then rechecks the empty panel.
        if (followEvent.getEventStyle() == FollowEvent.EventStyle.Follow) {
            refresh_layout.autoRefresh();
        } else {
            adapter3.deleteConversion(TxImManager.getTxUid(followEvent.getAcUid()));
            updateNoResultView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
