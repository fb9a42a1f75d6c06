/*
 * Shows the stranger-side list of chat conversations, following the same flow as
 * TalkListFragmentFriend2 but with the adapter and presenter built with false and a banner image
 * above the list. onCreateView inflates the layout, initView wires refresh, paging and the
 * RecyclerView, and initData sizes and loads the banner before creating AcConversationPresenter.
 * The presenter fills adapter3 and reports back through loadDataComplete, which updates the
 * empty-state panel. Long-press deletion and local cleanup work as in the friend list.
 * FollowEvents are handled the opposite way: UnFollow reloads this list, and any other event
 * removes that user's conversation.
 */
package cn.symetix.gallavia.dynamic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.dynamic.txim.View.ITalkListFramentUI;
import cn.symetix.gallavia.dynamic.txim.present.AcConversationPresenter;
import cn.symetix.gallavia.event.FollowEvent;
import cn.symetix.gallavia.interfaces.IRecylerViewItemListener;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.RecentContactUserSp;

import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.UIUtil;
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

public class TalkStrangerFragment extends Fragment implements IRecylerViewItemListener,ITalkListFramentUI {

    private final static String TAG = TalkStrangerFragment.class.getName();

    private RecyclerView rcv;
    private TalkListAdapter3 adapter3;

    private View noResultView;
    /**
     * This is the root view inflated in onCreateView. initView and initData look up all their
     * views from it, so both must run after inflation.
     */
    private ViewGroup container;
    private SmartRefreshLayout refresh_layout;
    private AcConversationPresenter mPresenter = null;

    public static TalkStrangerFragment newInstance() {
        return new TalkStrangerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets receiveFollowNotify get FollowEvents; it is paired with the unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // With a null parent, the root's layout_ attributes are not resolved against the
        // container. The view is still returned for the fragment manager to attach.
        this.container = (ViewGroup) inflater.inflate(R.layout.activity_talk_list_v7, null);
        initView();
        initData();
        return this.container;
    }


    protected void initView() {
        noResultView = container.findViewById(R.id.no_result_layout);
        refresh_layout = (SmartRefreshLayout) container.findViewById(R.id.refresh_layout);
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Pull to refresh turns load-more back on, since onLoadMore disables it at the
                // end, and then reloads with loadConversation(0).
                refresh_layout.setEnableLoadMore(true);
                mPresenter.loadConversation(0);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                if (mPresenter.isLoadFinished()){
                    // finishLoadMore ends the spinner this gesture already started before
                    // load-more is disabled, and no request is sent once the presenter reports the
                    // end.
                    refresh_layout.finishLoadMore();
                    refresh_layout.setEnableLoadMore(false);
                    return;
                }
                mPresenter.loadMoreConversation();
            }
        });
        rcv = (RecyclerView) container.findViewById(R.id.rcv);
        // The false matches the presenter built in initData; the friend list passes true to both.
        adapter3 = new TalkListAdapter3(getActivity(), false);
        adapter3.setItemListener(this);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcv.setAdapter(adapter3);

    }

    public void initData() {
        ImageView stranger_tip = container.findViewById(R.id.stranger_tip);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stranger_tip.getLayoutParams();
        // The banner height keeps a 640:88 ratio to screen width. For example, a screen 1080 px
        // wide gives 1080 * 88 / 640 = 148 px after integer division.
        layoutParams.height = UIUtil.getInstance().getmScreenWidth() * 88 / 640;
        stranger_tip.setLayoutParams(layoutParams);
        // The banner is made visible here; the friend list uses the same layout and never touches
        // this view.
        stranger_tip.setVisibility(View.VISIBLE);
        ImageLoaderUtil.getInstance().displayImage("https://cdn.example/2015/09/14/stranger.jpg", stranger_tip);

        // The presenter is built after initView has created adapter3, which it is handed
        // immediately.
        mPresenter = new AcConversationPresenter(getActivity(), false);
        mPresenter.setAdapter3(adapter3);
        mPresenter.setFramentUI(this);
        mPresenter.setConversationListener();
    }

    @Override
    public void onItemClick(int pos) {
        // The row's unread count is cleared locally and the row and red dot redrawn before a group
        // or one-to-one chat opens, chosen by isGroup.
        ConversationInfo conversationInfo = adapter3.getItem(pos);
        if (conversationInfo.getUnRead() > 0){
            conversationInfo.setUnRead(0);
            adapter3.notifyItemChanged(pos);
            adapter3.notifyRedDotChange();
        }
        ChatInfo chatInfo = AcConversationPresenter.getChatInfo(conversationInfo);
        if(conversationInfo.isGroup()) {
            FamilyGroupChatActivity.launch(getActivity(), chatInfo);
        } else {
            MessageActivity2.launch(getActivity(), chatInfo);
        }
    }

    @Override
    public void onItemLongClick(int pos) {
        showDeleteListDialog(adapter3.getItem(pos));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check lets teardown run even if initData never created the presenter.
        if (mPresenter != null) {
            mPresenter.onVieDestory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConversationChanged(List<ConversationInfo> dataSource) {

    }

    @Override
    public void loadDataComplete() {
        // This skips view updates when a presenter callback arrives after the activity is gone or
        // finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            updateNoResultView();
        }
    }

    /**
     * Rows in the adapter's old talk data are deleted locally at once. Other rows are deleted
     * through the presenter, with local cleanup only on success. Cancel does nothing.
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
     * Maps the id with TxImManager.getAcUid. When DBManager holds that talk, it removes the talk,
     * its messages and its RecentContactUserSp entry, and any exception is swallowed.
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

    /**
     * Ends both animations on every result. An empty adapter shows either an offline retry panel
     * or the no_stranger_message text, depending on current connectivity.
     */
    private void updateNoResultView() {
        refresh_layout.finishRefresh();
        refresh_layout.finishLoadMore();
        if (adapter3 != null && adapter3.getItemCount() <= 0) {
            noResultView.setVisibility(View.VISIBLE);
            if (!NetWorkUtil.isNetworkState(getActivity())) {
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
                ((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText(R.string.no_stranger_message);
                ((TextView) noResultView.findViewById(R.id.no_result_text_tip2)).setText("");
            }
        } else {
            noResultView.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveFollowNotify(FollowEvent followEvent) {
        // An UnFollow event reloads the whole list. Any other style removes the conversation found
        // through TxImManager.getTxUid and rechecks the empty panel.
        if (followEvent.getEventStyle() == FollowEvent.EventStyle.UnFollow) {
            refresh_layout.autoRefresh();
        } else {
            adapter3.deleteConversion(TxImManager.getTxUid(followEvent.getAcUid()));
            updateNoResultView();
        }
    }
}
