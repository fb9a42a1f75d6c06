/*
 * Shows the conversation list of a designated service account, read from the local database, and
 * keeps it up to date. On each resume, and on each incoming private chat or share broadcast,
 * getNewData checks whether the current session user is a service account. If it is, the talks are
 * reloaded from DBManager into the adapter. If not, any non-anonymous user is logged out and a
 * fixed service account is logged in, and a successful login reply tells the bound MessageCenter
 * to switch user and reloads the list. Search filters the same database list by name, and opening
 * or deleting a talk lowers the shared unread counter and broadcasts the change.
 */
package cn.symetix.gallavia.dynamic;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.messagecenter.MessageCenterAction;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.ShareMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.ui.BaseFragmentTab;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.RecentContactUserSp;

import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.NobleService;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.service.UpdateNotifyService;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.MD5;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.List;

public class NobleServiceFragment extends BaseFragmentTab implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemLongClickListener {

    private final static String TAG = NobleServiceFragment.class.getName();
    private TalkListAdapter adapter;
    private ListView listView;
    private PullToRefreshListView mPullToRefreshListView;
    private View noResultView;
    private ProgressLoadingDialog dialog;
    private View container;
    private ImageView iv_search_cancel;
    /**
     * Set by mServiceConnection. It is null until the service connects and again after it
     * disconnects, so loginSuccess checks it before use.
     */
    private MessageCenter.MessageCenterBinder mMessageCenterBinder;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder b) {
            mMessageCenterBinder = (MessageCenter.MessageCenterBinder) b;
        }

        public void onServiceDisconnected(ComponentName className) {
            mMessageCenterBinder = null;
        }
    };

    /**
     * Receives the callbacks of the login requests started in loginServiceAccount. It shows the
     * loading dialog on start and hides it on finish or failure. It uses the dialog created in
     * initView, so a request must not start before onCreateView has run.
     */
    private SimpleRequestListener requestListener = new SimpleRequestListener() {
        @Override
        public void onRequestStarted(RequestObj requestObj) {
            // Showing a window for an activity that is gone or finishing can fail, so the dialog
            // is touched only while the activity is alive.
            if (!dialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                dialog.show();
            }
        }

        @Override
        public void onRequestFinished(RequestObj requestObj) {
            if (dialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                dialog.cancel();
            }
            // The cast holds because this listener is attached only to Account requests in this
            // class.
            Account user = (Account) requestObj;
            switch (requestObj.getAPIKey()) {
                case APIKey_Login:
                    // An errno of -1000 is treated as success. Any other code is turned into
                    // user-facing text by ContextError and shown as a toast.
                    if (user.getErrno() == -1000) {
                        loginSuccess();
                    } else {
                        Toaster.showLong(getActivity(), ContextError.getErrorString(requestObj.getErrno(), requestObj.getErrObj()));
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj requestObj) {
            if (dialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                dialog.cancel();
            }
            // On failure the dialog is hidden and an error toast is shown. No retry is scheduled
            // here; the next getNewData call (on resume or on a broadcast) tries the login again.
            Toaster.showLong(getActivity(), ContextError.getErrorString(requestObj.getErrno(), requestObj.getErrObj()));
        }
    };

    public static NobleServiceFragment newInstance() {
        NobleServiceFragment fr = new NobleServiceFragment();
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE starts MessageCenter if it is not already running. This binding is
        // paired with unbindService in onDestroy, not with the view lifecycle.
        getActivity().bindService(new Intent(getActivity(), MessageCenter.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = (ViewGroup) inflater.inflate(R.layout.activity_talk_list_for_noble_service, null);
        ULog.d(TAG, "onCreateView");
        // Broadcasts arrive on the main thread, so the receiver cannot call processSocketMessage
        // before initView and initData have finished in this same call.
        registerMessageCenterReceiver(getActivity());
        initView(container);
        initData();
        return container;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPullToRefreshListView.setVisibility(View.VISIBLE);
        // Every return to the fragment rebuilds the list, which also catches up on any broadcasts
        // skipped while isRunningInBg was set.
        getNewData();
        updateNotify();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so each new view registers exactly one
        // fresh receiver.
        unregisterMessageCenterReceiver(getActivity());
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        getActivity().unbindService(mServiceConnection);
        super.onDestroy();
    }

    /**
     * Either rebuilds the list synchronously from the database or starts an asynchronous login. In
     * the login case the list is reloaded later, when the reply reaches loginSuccess.
     */
    public void getNewData() {
        ULog.out("NobleService.uid="+Session.getCurrentAccount().uid);
        if (NobleService.isService(Session.getCurrentAccount().uid)) {
            adapter.clearItem();
            List<Talk> list = DBManager.getInstance(getActivity()).getNobleServiceTalk();
            adapter.addItem(list);
            updateNoResultView();
        } else {
            // An anonymous account is replaced by the login without being logged out. A named
            // account is logged out and its stored session deleted first.
            if (!Session.getCurrentAccount().isAnonymous()){
                Session.getSharedSession().getAccount().logout();
                Session.getSharedSession().deleteAccount();
            }
            loginServiceAccount();
        }
    }

    // logs in with the dedicated customer-service account
    private void loginServiceAccount() {
        Account account = new Account();
        account.userName = "service_user";
        // Only a hash is set on the Account: the MD5 of the user name concatenated with the MD5 of
        // a fixed string.
        account.passwordMd5 = MD5.md5sum("service_user" + MD5.md5sum("PASSWORD_PLACEHOLDER"));
        account.setListener(requestListener);
        account.login();
    }

    /**
     * ChangeUser is skipped if the service is not yet bound. getNewData then finds the service
     * account current and fills the list.
     */
    private void loginSuccess() {
        if (mMessageCenterBinder != null)
            mMessageCenterBinder.ChangeUser();
        getNewData();
    }

    protected void initView(View v) {
        // The notification header in the shared layout is hidden and the title is set in code.
        v.findViewById(R.id.notify_list_header).setVisibility(View.GONE);
        TextView tv_title = (TextView) v.findViewById(R.id.title_name);
        tv_title.setText("消息");
        noResultView = v.findViewById(R.id.no_result_layout);
        search_user_edit = (EditText) v.findViewById(R.id.search_user_edit);
        // The cursor stays hidden until the field is tapped, and the cancel button hides it again.
        search_user_edit.setCursorVisible(false);
        search_user_edit.setOnClickListener(v1 -> {
                search_user_edit.setCursorVisible(true);
        });
        search_user_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cancel button appears as soon as there is text. Only the cancel click hides
                // it again.
                if (s.length() > 0) {
                    iv_search_cancel.setVisibility(View.VISIBLE);
                }
                // Every edit re-runs the filter. This includes the empty text set by the cancel
                // button, which restores the full list.
                searchTalk(s.toString());
            }
        });
        // The field is assigned after the watcher is registered. This still works because the
        // watcher fires only on later edits.
        iv_search_cancel = (ImageView) v.findViewById(R.id.iv_search_cancel);
        iv_search_cancel.setVisibility(View.GONE);
        iv_search_cancel.setOnClickListener(v12 -> {
                iv_search_cancel.setVisibility(View.GONE);
                search_user_edit.setCursorVisible(false);
                search_user_edit.setText("");
                KShareUtil.hideSoftInputFromWindow(getActivity(), v);
        });
        adapter = new TalkListAdapter(getActivity());
        mPullToRefreshListView = (PullToRefreshListView) v.findViewById(R.id.public_items_listview);
        listView = mPullToRefreshListView.getRefreshableView();

        mPullToRefreshListView.setOnRefreshListener(this);
        // The offset lets the adapter account for header rows that the ListView places before its
        // items.
        adapter.setOffset(listView.getHeaderViewsCount());
        // Only pull-down is enabled, so onPullUpToRefresh is never triggered.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        dialog = new ProgressLoadingDialog(getActivity(), "loading...");
    }

    /**
     * Reloads the talks from the database on every call and keeps those whose name contains the
     * text, case-sensitively. For example, "Ann" matches "Anna" but not "anna". For a non-service
     * user it starts the login instead, and the list shown after that login is unfiltered.
     */
    private void searchTalk(String str) {
        if (NobleService.isService(Session.getCurrentAccount().uid)) {
            adapter.clearItem();
            List<Talk> list = DBManager.getInstance(getActivity()).getNobleServiceTalk();
            if (TextUtils.isEmpty(str)) {
                adapter.addItem(list);
            } else {
                List<Talk> newlist = new ArrayList<Talk>();
                for (Talk t : list) {
                    if (t.getName().contains(str)) {
                        newlist.add(t);
                    }
                }
                adapter.addItem(newlist);
            }
        } else {
            loginServiceAccount();
        }
    }

    /**
     * Repeats the list view lookup and refresh listener from initView, then attaches the click
     * handlers and the adapter. UpdateNotifyService is started only for non-anonymous accounts.
     */
    public void initData() {
        listView = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);
        if (!Session.getCurrentAccount().isAnonymous()) {
            getActivity().startService(new Intent(getActivity(), UpdateNotifyService.class));
        }
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_no_login:
                LoginByThirdActivity.launch(getActivity(), getActivity().getClass().getSimpleName());
                break;

            default:
                break;
        }
    }

    // region PullToRefreshBase.OnRefreshListener2
    @Override
    public void onPullDownToRefresh() {
        // The pull indicator is ended at once. Data is reloaded by onResume and by the broadcasts,
        // not by pulling.
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh() {
    }

    // endregion

    @Override
    public void updateNotify() {
    }

    private EditText search_user_edit;

    /**
     * Deletion runs only on the positive button. The negative button does nothing.
     */
    private void showDeleteListDialog(final Talk talk) {
        MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(
                getActivity(), getActivity().getSupportFragmentManager()).setMessage(R.string.delete_ok_ma)
                .setNegativeButtonText(R.string.cancel)
                .setPositiveButtonText(R.string.delete).show();
        dialog.setISimpleDialogListener(new ISimpleDialogListener() {
            @Override
            public void onPositiveButtonClicked(int requestCode) {
                // The row is removed from the adapter before the shared counter, the database and
                // the recent-contact store are updated.
                adapter.removeItem(talk, true);
                // The counter is lowered by the talk's unread count and clamped at zero. For
                // example, a counter of 3 minus 5 unread gives -2, which becomes 0.
                Session.getSharedSession().getNotifyNum().notifyMessage -= talk.getUnread();
                if (Session.getSharedSession().getNotifyNum().notifyMessage < 0) {
                    Session.getSharedSession().getNotifyNum().notifyMessage = 0;
                }
                // Tells other listeners in the app that the unread total has changed.
                getActivity().sendBroadcast(new Intent("update_notifymessage_broadcast"));
                // The talk row, its messages and its recent-contact entry are all removed using
                // the talk id as the key.
                DBManager.getInstance(getActivity()).deleteTalk(talk.getId());
                DBManager.getInstance(getActivity()).deleteMessageWithOne(talk.getId(), false);
                ULog.out("recentContact删除记录的最近联系人");
                ISp.BaseSp.getSp(getContext(), RecentContactUserSp.class).remove(talk.getId());
            }

            @Override
            public void onNegativeButtonClicked(int requestCode) {
            }
        });
    }

    // region OnItemLongClickLister
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int listPosition, long id) {
        // The list position includes header rows. With one header, tapping list position 1 selects
        // adapter index 0, and a tap on the header gives -1, which the range check ignores.
        int position = listPosition - listView.getHeaderViewsCount();
        if (position > -1 && position < adapter.getList().size()) {
            Talk talk = adapter.getList().get(position);
            showDeleteListDialog(talk);
        }
        // Returning true consumes the long press, so no item click follows, even when the press is
        // on a header.
        return true;
    }

    // endregion

    // region OnItemClickLister

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position to an adapter index in the same way as onItemLongClick.
        position = position - listView.getHeaderViewsCount();
        if (position > -1 && position < adapter.getList().size()) {
            Talk talk = adapter.getList().get(position);
            int num = talk.getUnread();
            if (num > 0) {
                TalkListAdapter.ViewHolder vh = (TalkListAdapter.ViewHolder) view.getTag();
                num = talk.getUnread();
                // The in-memory Talk is cleared and the visible badge is hidden directly, without
                // rebinding the row.
                talk.setUnread(0);
                if (vh != null && vh instanceof TalkListAdapter.ViewHolder) {
                    vh.messagenum.setVisibility(View.GONE);
                }
                // The shared counter is lowered by this talk's unread count and clamped at zero.
                // For example, 4 minus 1 gives 3, and 2 minus 5 gives 0.
                num = Session.getSharedSession().getNotifyNum().notifyMessage - num;
                if (num < 0)
                    num = 0;
                Session.getSharedSession().getNotifyNum().notifyMessage = num;
                ULog.d(TAG, "UPDATE_NOTIFYMESSAGE_BROADCAST");
                getActivity().sendBroadcast(new Intent("update_notifymessage_broadcast"));
            }
            // The conversation opens whether or not it had unread messages.
            MessageActivity2.launch(getActivity(), talk);
        }
    }

    // endregion

    private class MessageCenterReceiver extends BroadcastReceiver {

        /**
         * Every failure while parsing or handling the broadcast is caught and logged, so a
         * malformed intent cannot crash the app.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Broadcasts skipped here are not queued. The list is next rebuilt by getNewData.
                if (isRunningInBg)
                    return;
                MessageCenterAction LiveRoomAction = MessageCenterAction.createCenterAction(intent.getAction());

                SocketMessage.MessageError error = null;
                if (intent.hasExtra("extend_error")) {
                    error = (SocketMessage.MessageError) intent.getSerializableExtra("extend_error");
                }
                SocketMessage msg = null;
                if (intent.hasExtra("extends")) {
                    // The JSON-like extra is parsed as a LIVE socket message. A missing extra
                    // leaves msg null, and processSocketMessage rejects null.
                    msg = SocketMessage.createMessage(intent.getStringExtra("extends"),
                            SocketRouter.MsgType.LIVE);
                }
                if (msg != null)
                    ULog.d(TAG, "messageCenterReceiver: message: " + msg.getSocketMessageValue());
                if (error != null)
                    ULog.d(TAG, "messageCenterReceiver: error: " + error.getErrorString() + "; code: "
                            + error.getError());

                // Only the private message-center action is handled, and it is also the only
                // action in the receiver's filter.
                switch (LiveRoomAction) {
                    case MessageCenter_Private:
                        processSocketMessage(msg);
                        break;

                    default:
                        break;
                }

            } catch (Exception e) {
                ULog.d(TAG, "messageCenterReceiver: failed to handle broadcast: " + e);
            }
        }
    }

    /**
     * Holds the receiver from registration until unregistration. Null means nothing is registered.
     */
    private MessageCenterReceiver mMessageCenterReceiver = null;

    /**
     * Creates a new receiver on each call. It must be paired with unregisterMessageCenterReceiver
     * before the next call, or the previous receiver stays registered.
     */
    public void registerMessageCenterReceiver(Context context) {
        mMessageCenterReceiver = new MessageCenterReceiver();
        IntentFilter _filter = new IntentFilter();
        _filter.addAction(MessageCenterAction.MessageCenter_Private.getValue());
        // Not exported: from API 33 by the flag, below it by the app's own signature permission,
        // so only the app's own broadcasts are delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mMessageCenterReceiver, _filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mMessageCenterReceiver, _filter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * The null check makes a second unregister call a no-op instead of an error.
     */
    public void unregisterMessageCenterReceiver(Context context) {
        if (mMessageCenterReceiver != null) {
            context.unregisterReceiver(mMessageCenterReceiver);
            mMessageCenterReceiver = null;
        }
    }

    /**
     * Reloads the list when a chat message arrives with the normal, server or broadcast flag, or a
     * share arrives with the server or normal flag. Acknowledgements are only logged.
     */
    private void processSocketMessage(SocketMessage arg_message) {
        if (arg_message == null || arg_message.mResult == null || arg_message.mResult.mParseResult == null
                || arg_message.mResult.mParseResult.getKey() == null) {
            ULog.d(TAG, "message type error");
            return;
        }
        // Messages that carry a non-zero error code are ignored without logging.
        if (arg_message.mError != null && arg_message.mError.getError() != 0) {
            return;
        }
        ULog.d(TAG, "processSocketMessage: " + arg_message.getSocketMessageValue());
        MessageKey msgKey = null;
        if (arg_message.mResult.mParseResult.getKey() instanceof MessageKey)
            msgKey = (MessageKey) arg_message.mResult.mParseResult.getKey();
        switch (msgKey) {
            case Message_STalk:
                ChatMessage msg = (ChatMessage) arg_message.mResult.mParseResult;
                // The chat cast relies on the Message_STalk key always being paired with a
                // ChatMessage parse result.
                switch (arg_message.mResult.mParseResult.mFlag) {
                    case Message_ACK:
                        ULog.d(TAG, "message ack for " + msg.mMessageId);
                        break;
                    case Message_Normal:
                    case Message_Server:
                    case Message_Broadcast:
                        ULog.d(TAG, "revice message for " + msg.mMessage);
                        getNewData();
                        break;
                }
                break;
            case Message_Share:
                ShareMessage msg4 = (ShareMessage) arg_message.mResult.mParseResult;
                switch (arg_message.mResult.mParseResult.mFlag) {
                    case Message_Server:
                    case Message_Normal:
                        getNewData();
                        break;

                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the empty view only when the adapter's list is empty. With no network the view gets a
     * retry click and the no-network icon and tip; otherwise it shows the no-messages icon and
     * text.
     */
    private void updateNoResultView() {
        if (adapter != null && adapter.getList() != null && adapter.getList().size() <= 0) {
            noResultView.setVisibility(View.VISIBLE);
            if (!NetWorkUtil.isNetworkState(getActivity())) {
                noResultView.findViewById(R.id.no_result_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry shows the refresh indicator and reloads. onPullDownToRefresh is
                        // what ends the indicator.
                        mPullToRefreshListView.setRefreshing(true);
                        getNewData();
                    }
                });
                ((ImageView) noResultView.findViewById(R.id.no_result_icon)).setImageResource(R.drawable.btn_no_network);
                ((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText(R.string.neterror_tip_retry);
            } else {
                ((ImageView) noResultView.findViewById(R.id.no_result_icon))
                        .setImageResource(R.drawable.message_no_view_icon);
                ((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText(R.string.no_friend_message);
                ((TextView) noResultView.findViewById(R.id.no_result_text_tip2)).setText("");
            }
            // Returning here keeps the empty view visible. The view is hidden only when the list
            // has items.
            return;
        }
        noResultView.setVisibility(View.GONE);
    }
}
