/*
 * Shows a paged list of room users whom the current account can invite onto a mic, leaving out
 * offline admins, the current account, applicants and users already on a mic. Each onStart first
 * runs a GetMics request on an RxJava io thread and records its users in hasApplyForUsers. Then,
 * on the main thread, it starts a GetUsers RoomUserList whose results mUserRequestListener merges
 * into the adapter and filters. Live mic messages, routed through the host activity's
 * LiveMessageController, keep onMicUsers, hasApplyForUsers and the adapter's invited users
 * current. Pull-to-refresh and load-more hand off to mRoomUserList.
 */
package cn.symetix.gallavia.room;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.RoomUserAdapter;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.UserSortUtil;
import cn.symetix.gallavia.widget.NoResultView;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class RoomUserFragment extends BaseFragment {
    /**
     * Stays null until the applicant fetch in initNetModel finishes, so a refresh or load-more
     * before then just stops its spinner.
     */
    public RoomUserList mRoomUserList;
    public String rid;
    /**
     * Keyed by uid and read from the arguments in onCreate. XChangeMicProcess adds and removes
     * entries; onAgreeClick and the list filter read it.
     */
    public HashMap<String, User> onMicUsers;
    /**
     * Keyed by uid. Filled from the GetMics result and from ReqMic broadcasts. An entry is removed
     * when that user goes down from a mic.
     */
    public HashMap<String, User> hasApplyForUsers = new HashMap<String, User>();
    /**
     * Holds the chain started in initNetModel so that onStop, or the next initNetModel, can cancel
     * it before it starts the user-list load.
     */
    private Disposable mMicsDisposable;
    public static final String TAG = RoomUserFragment.class.getSimpleName();
    /**
     * Puts rid and the on-mic map into the arguments bundle, which onCreate reads back into the
     * fields.
     */
    public static RoomUserFragment getInstance(String rid, HashMap<String, User> onMicUsers) {
        ULog.d(TAG, "inout rid:" + rid);

        RoomUserFragment fragment = new RoomUserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("rid", rid);

        bundle.putSerializable("onMicUsers", onMicUsers);
        fragment.setArguments(bundle);

        return fragment;
    }

    @BindView(R.id.rev)
    RecyclerView mRev;
    @BindView(R.id.content_rl)
    RelativeLayout content_rl;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.no_result_vw)
    NoResultView noResultView;
   private RoomUserAdapter mUserAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            rid = getArguments().getString("rid");
            onMicUsers = (HashMap<String, User>) getArguments().getSerializable("onMicUsers");
        }
        // With any other host activity, messageController stays null, so registration is skipped
        // and no live mic messages reach this fragment.
        if(getActivity() instanceof LiveRoomActivity){
            messageController = ((LiveRoomActivity)getActivity()).getMessageController();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_user, null);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before the processors are registered, because XInviteMicProcess
        // writes into mUserAdapter.
        initSmartRefreshLayout();
        initRecyClerView();
        registerMessageController();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the lists are fetched again each time the fragment becomes
        // visible.
        initNetModel();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here stops the chain from starting a GetUsers load after the fragment has
        // stopped.
        if (mMicsDisposable != null) {
            mMicsDisposable.dispose();
            mMicsDisposable = null;
        }
    }

    private void initSmartRefreshLayout() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The empty view is hidden before reloading, and showNoResultView shows it again
                // only if the new result is empty.
                noResultView.setVisibility(View.GONE);
                if (mRoomUserList == null) {
                    refreshlayout.finishRefresh();
                    return;
                }
                // The results come back through mUserRequestListener, which replaces and filters
                // the adapter data.
                mRoomUserList.refreshPage();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if (mRoomUserList == null) {
                    refreshlayout.finishLoadMore();
                    return;
                }
                mRoomUserList.getNextPage();
            }
        });
    }

    private void initRecyClerView() {
        mUserAdapter = new RoomUserAdapter(getActivity(), R.layout.layout_request_mic_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRev.setLayoutManager(layoutManager);
        mRev.setAdapter(mUserAdapter);
        mUserAdapter.setCallBack(new RoomUserAdapter.ICallBack() {
            @Override
            public void onAgreeClick(User user) {
                // A user who is already on a mic or has already applied gets a toast instead of a
                // new invite.
                if(onMicUsers.containsKey(user.mUid)){
                    Toaster.showShort(getActivity(),"用户已上麦");
                    return;
                }
                if(hasApplyForUsers.containsKey(user.mUid)){
                    Toaster.showShort(getActivity(),"用户已申请上麦");
                    return;
                }
                // Only users found in neither map reach this post. The MicEvent is delivered to
                // subscribers on the default EventBus.
                EventBus.getDefault().post(new MicEvent(9,user));
            }
        });
    }

    private void initNetModel() {
        ULog.d(TAG, "rid=" + rid);
        // Disposes a previous chain that is still pending, so two applicant fetches never both go
        // on to start a user-list load.
        if (mMicsDisposable != null) {
            mMicsDisposable.dispose();
        }
        // The emitter bridges the callback-based RoomUserList into one emission. The request
        // starts on an io thread and accept runs on the main thread.
        mMicsDisposable = Observable.create(new ObservableOnSubscribe<List<User>>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<List<User>> emitter) throws Exception {
                RoomUserList roomUserList = new RoomUserList(RoomUserList.UserListType.GetMics);
                roomUserList.roomid = rid;
                roomUserList.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj roomListReq) {
                        super.onRequestFinished(roomListReq);
                        // Success and failure both emit the request's list and complete, so the
                        // GetUsers load in accept starts even when the applicant fetch fails.
                        emitter.onNext(((RoomUserList)roomListReq).mUserList);
                        emitter.onComplete();
                    }

                    @Override
                    public void onRequestFailed(RequestObj roomListReq) {
                        super.onRequestFailed(roomListReq);
                        emitter.onNext(((RoomUserList)roomListReq).mUserList);
                        emitter.onComplete();
                    }
                });
                roomUserList.getNextPage();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<User>>() {
                    @Override
                    public void accept(List<User> users) throws Exception {
                        // A null list is skipped, and the user load still proceeds.
                        if(users != null){
                            for (User user : users) {
                                hasApplyForUsers.put(user.mUid,user);
                            }
                            }
                        // A new request object is built each time, so paging starts again from the
                        // first page.
                        mRoomUserList = new RoomUserList(RoomUserList.UserListType.GetUsers);
                        mRoomUserList.setListener(mUserRequestListener);
                        mRoomUserList.roomid = rid;
                        mRoomUserList.refreshPage();
                    }
                });

    }

    private SimpleRequestListener mUserRequestListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj reqobj) {
            // Called first, so the spinner stops whatever the outcome.
            comRequestEnd();
            // Only an errno of -1000 updates the list. Any other code just stops the spinner, and
            // the adapter keeps its old data.
            if(reqobj.getErrno() == -1000) {
                // Offline entries are pruned from the two admin lists before the merge, so they
                // never enter the adapter data.
                filterUnOnLineManager(mRoomUserList.mSuperAdminList);
                filterUnOnLineManager(mRoomUserList.mAdminUserList);
                UserSortUtil.addToAllUser(mUserAdapter.getDataList(),mRoomUserList);
                // The filters after the merge edit the adapter's own list in place, and the
                // adapter is notified only afterwards.
                filterMySelf(mUserAdapter.getDataList());
                filterHasApplyForAndOnMicUser(mUserAdapter.getDataList());
                upRecViewContent();
                showNoResultView();
            }
        }

        @Override
        public void onRequestFailed(RequestObj reqobj) {
            comRequestEnd();
            showNoResultView();
        }

        // Removing through the iterator avoids the ConcurrentModificationException that
        // list.remove would cause during iteration. An empty or null list is left untouched.
        public void filterUnOnLineManager(List<User> users) {
            if (users != null && users.size() > 0) {
                Iterator<User> it = users.iterator();
                if (it != null) {
                    while (it.hasNext()) {
                        User cur = it.next();
                        if (!cur.onLine) {
                            it.remove();
                        }
                    }
                }
            }
        }
        //过滤申请上麦的用户
        public void filterHasApplyForAndOnMicUser(List<User> users){
            // The room is read on each pass, so the seat checks below use the room as it stands
            // when the results arrive.
            Room room = LiveRoomShareObject.getInstance().getRoom();
            if (users != null && users.size() > 0) {
                Iterator<User> it = users.iterator();
                if (it != null) {
                    while (it.hasNext()) {
                        User cur = it.next();
                        //过滤已申请上麦用户
                        if(hasApplyForUsers.containsKey(cur.mUid)){
                            it.remove();
                        }
                        //过滤已上麦用户
                        else if(onMicUsers.containsKey(cur.mUid)){
                            it.remove();
                        }
                        else if((room.hostMicer != null&&room.hostMicer.isOnHostMic
                                &&TextUtils.equals(room.hostMicer.mUid,cur.mUid))
                                ||(room.guestMicer != null&&room.guestMicer.isOnHostMic
                                &&TextUtils.equals(room.guestMicer.mUid,cur.mUid))
                                ||(room.ownerMicer != null&&room.ownerMicer.isOnHostMic
                                &&TextUtils.equals(room.ownerMicer.mUid,cur.mUid))){
                            it.remove();
                        }
                    }
                }
            }
        }

        public void filterMySelf(List<User> users){
            if (users != null && users.size() > 0) {
                Iterator<User> it = users.iterator();
                if (it != null) {
                    while (it.hasNext()) {
                        User cur = it.next();
                        //过滤自己
                        if (TextUtils.equals(cur.mUid, Session.getCurrentAccount().uid)) {
                            it.remove();
                        }

                    }
                }
            }
        }
    };

    /**
     * The view is shown only for an empty list. A non-empty result leaves its visibility
     * unchanged.
     */
    public void showNoResultView() {
        if (mUserAdapter.getDataList().size() == 0) {
            noResultView.setVisibility(View.VISIBLE);
            noResultView.setContentViewHeight(-1);
            noResultView.setEmptyResource(R.drawable.agora_invite_empty);
            TextView textView = (TextView) noResultView.findViewById(R.id.no_result_text_tip);
            textView.setText("暂无可邀请的观众");

        }
    }

    public void upRecViewContent() {
        mUserAdapter.notifyDataSetChanged();
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMessageController();
    }
    /**
     * Both are finished because the listener cannot tell whether a refresh or a load-more started
     * the request.
     */
    public void comRequestEnd() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * Maps each mic message key to its processor. The same instances are used for registering and
     * unregistering, so the controller receives matching pairs.
     */
    private HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {
        {
            put(MessageKey.Message_X_ReqMic, new XReqMicMessageProcess());
            put(MessageKey.Message_X_InviteMic, new XInviteMicProcess());
            put(MessageKey.Message_X_ChangeMic, new XChangeMicProcess());
            put(MessageKey.Message_X_ConfirmMic, new XConfirmMicProcess());

        }
    };
    //上下麦变化
    private class XChangeMicProcess extends LiveMessageProcessV2<MicMessage>{


        @Override
        public void onServerMsg(MicMessage msg) {
            // A message naming a down user takes only this branch, even if it also names an up
            // user. These map changes affect later filtering and clicks, not the rows already
            // shown.
            if(msg.mDownUser != null&&!TextUtils.isEmpty(msg.mDownUser.mUid)){
                onMicUsers.remove(msg.mDownUser.mUid);
                hasApplyForUsers.remove(msg.mDownUser.mUid);
            }else if(msg.mUpUser != null&&!TextUtils.isEmpty(msg.mUpUser.mUid)){
                onMicUsers.put(msg.mUpUser.mUid,msg.mUpUser);
            }
        }

    }

    ;
    protected class XConfirmMicProcess extends LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onAckMsg(LiveMessage msg) {

        }

        @Override
        public void onServerMsg(LiveMessage msg) {

        }
    }
    //邀请上麦列表
    protected class XInviteMicProcess extends LiveMessageProcessV2<MicMessage> {


        @Override
        public void onCommonProcess(MicMessage msg) {
            super.onCommonProcess(msg);
            // Marks the invited user in the adapter. A message without a target is ignored.
            if (msg.to!=null){
                mUserAdapter.addInvitedUser(msg.to);
            }
        }
    }

    protected class XReqMicMessageProcess extends LiveMessageProcessV2<MicMessage> {


        @Override
        public void onBroadcastMsg(MicMessage msg) {
            // The fragment's own requests are not recorded. The entry is keyed by the requester's
            // uid, and only the keys are read elsewhere in this class.
            if (!msg.mUser.mUid.equals(Session.getCurrentAccount().uid)) {
                hasApplyForUsers.put(msg.mUser.mUid, msg.mUpUser);
            }
        }
    }

    private LiveMessageController messageController;
    private void registerMessageController() {
        if (messageController == null) {
            return;
        }
        // Registers every entry of messageProcessMap with the activity's controller.
        for (Map.Entry<MessageKey, LiveMessageProcessV2> entry : messageProcessMap
                .entrySet()) {
            messageController.registerMessageProcess(entry.getKey(),
                    entry.getValue());
        }
    }

    private void unregisterMessageController() {
        if (messageController == null) {
            return;
        }
        Set<Map.Entry<MessageKey, LiveMessageProcessV2>> entrys = messageProcessMap
                .entrySet();
        // stopTickMessage is called before the processors are removed. Registration happens in
        // onActivityCreated, and this runs in onDestroyView.
        messageController.stopTickMessage();
        for (Map.Entry<MessageKey, LiveMessageProcessV2> entry : entrys) {
            messageController.unregisterMessageProcess(entry.getKey(),
                    entry.getValue());
        }
    }
}
