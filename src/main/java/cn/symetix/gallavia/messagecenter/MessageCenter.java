/*
 * Runs an Android bound service that receives parsed socket messages as a router listener and acts
 * on them on the handler's thread. OnMessageReceived and OnSocketError wrap each message in a
 * handler Message tagged MESSAGE or ERROR. The handler sends MESSAGE to processSocketMessage,
 * which stores users in the database, broadcasts update_notifymessage_broadcast or marks
 * acknowledged chats, and sends ERROR to processErrorSocketMessage, which can set the status to
 * STOP. Clients reach the service through MessageCenterBinder, which routes outgoing messages and
 * can stop it. In test mode a local broadcast receiver injects raw message text as if it came from
 * the socket.
 */
package cn.symetix.gallavia.messagecenter;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.main.MainTabHostActivity;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.ShareMessage;
import cn.symetix.gallavia.room.message.SocketMessage;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;

public class MessageCenter extends Service implements SocketRouter.OnSocketRouterListener {
    public static final String TAG = "MessageCenter";
    /**
     * Starts at STOP; processErrorSocketMessage sets it to STOP again on two error codes.
     */
    private MessageCenterStatus mStatus = MessageCenterStatus.STOP;
    private MessageCenterBinder mBinder = new MessageCenterBinder();
    /**
     * While false, both test receiver methods return at once, so the test broadcast is never
     * registered.
     */
    private boolean testModel = false;// 测试模式

    private static final int MESSAGE = 1;
    private static final int ERROR = 2;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread creating the
     * service, the main thread for a service; socket callbacks are moved here before any database
     * or broadcast work.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ULog.d("SocketRouter", "handleMessage msg: " + msg);
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE:
                    if (msg.obj instanceof SocketMessage) {
                        SocketMessage msg2 = (SocketMessage) msg.obj;
                        ULog.d("SocketRouter", "message type error" + msg2);
                        processSocketMessage(msg2);
                    }
                    break;
                case ERROR:
                    if (msg.obj instanceof SocketMessage) {
                        SocketMessage msg2 = (SocketMessage) msg.obj;
                        // ERROR messages without an error object are dropped here.
                        if (msg2.mError != null) {
                            ULog.d("SocketRouter", "msg2.error: " + msg2.mError.getErrorString());
                            processErrorSocketMessage(msg2);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ULog.d(TAG, "--------MessageCenter onCreate---------------");
        KShareApplication.getInstance().priorityInApplication();
        registerTestReceiver();
    }

    @Override
    public void onDestroy() {
        ULog.d(TAG, "--------MessageCenter onDestroy---------------");
        super.onDestroy();
        // Registration and unregistration check the same testModel flag, so they stay paired.
        unRegisterTestReceiver();
    }

    private void stopService() {
        stopSelf();
        // The process is killed only when the main tab activity is not running, so stopping the
        // service with the UI open keeps the app alive.
        if (!MainTabHostActivity.isRunning) {
            CommonUtil.killProcess(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void processSocketMessage(SocketMessage msg) {
        // A missing link anywhere from message to parse key ends processing with a log line.
        if (msg == null || msg.mResult == null || msg.mResult.mParseResult == null || msg.mResult.mParseResult.getKey() == null) {
            ULog.d("SocketRouter", "message type error:" + msg);
            return;
        }
        // A nonzero error code takes the error path even when the message arrived as MESSAGE; an
        // error object with code 0 counts as success.
        if (msg.mError != null && msg.mError.getError() != 0) {
            processErrorSocketMessage(msg);
            return;
        }
        MessageKey key = null;
        ULog.d("SocketRouter", "processSocketMessage: " + msg.getSocketMessageValue());
        if (msg.mResult.mParseResult.getKey() instanceof MessageKey) {
            key = (MessageKey) msg.mResult.mParseResult.getKey();
        }
        if (key == null) {
            ULog.d("SocketRouter", "message type error:" + msg);
            return;
        }
        switch (key) {
            case Message_Share:
                ShareMessage mshareMessage2 = (ShareMessage) msg.mResult.mParseResult;
                // For shares only the normal flag updates data; broadcast and server flags are
                // accepted and ignored.
                switch (msg.mResult.mParseResult.mFlag) {
                    case Message_Normal:
                        //更新用户信息
                        DBManager.getInstance(this).insertUser(mshareMessage2.mFrom);
                        Intent intent = new Intent("update_notifymessage_broadcast");
                        sendBroadcast(intent);
                        break;
                    case Message_Broadcast:
                        break;
                    case Message_Server:
                        break;
                    default:
                        break;
                }
                break;
            case Message_STalk:
                ChatMessage socketMsg = (ChatMessage) msg.mResult.mParseResult;
                ULog.out("收到新消息.processSocketMessage.ChatMessage：" + socketMsg);
                switch (msg.mResult.mParseResult.mFlag) {
                    case Message_Normal:
                    case Message_Broadcast:
                    case Message_Server:
                        // When the sender's uid matches the logged-in account ignoring case, the
                        // message is our own, so the other party is the recipient; for example a
                        // chat from uid ab to cd seen by account AB stores cd.
                        if (!Session.getCurrentAccount().uid.equalsIgnoreCase(socketMsg.mFrom.mUid)) {
                            //更新用户信息
                            DBManager.getInstance(this).insertUser(socketMsg.mFrom);
                        } else {
                            DBManager.getInstance(this).insertUser(socketMsg.mTo);
                        }
                        // 发广播，通知我们最新的消息
                        Intent intent = new Intent("update_notifymessage_broadcast");
                        sendBroadcast(intent);
                        break;
                    case Message_ACK:
                        ULog.d(TAG, "message ack for " + socketMsg.mMessageId);
                        String alertMsg = socketMsg.getAlert_msg();
                        // An ack carries the id of the sent message; status 0 and the ack's alert
                        // text are written to that stored message.
                        DBManager.getInstance(this).updateMessageStatus(socketMsg.mMessageId, 0, alertMsg);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void processErrorSocketMessage(SocketMessage msg) {
        if (msg == null || msg.mError == null) {
            return;
        }
        ULog.d(TAG, "message Error: " + msg.mError.getErrorString());
        if (msg == null || msg.mError == null) {
            return;
        }
        // Codes 100404 and 100405 move the status to STOP; all other codes are only logged.
        switch (msg.mError.getError()) {
            case 100404:
            case 100405:
                mStatus = MessageCenterStatus.STOP;
                break;
            default:
                break;
        }
    }

    @Override
    public void OnMessageReceived(SocketMessage msg) {
        // Null messages are dropped; a nonzero error code routes to ERROR, while code 0 or no
        // error object routes to MESSAGE.
        if (msg != null) {
            Message newMsg = new Message();
            if (msg.mError != null && msg.mError.getError() != 0) {
                newMsg.what = ERROR;
            } else {
                newMsg.what = MESSAGE;
            }
            newMsg.obj = msg;
            mHandler.sendMessage(newMsg);
        }
    }

    @Override
    public void OnSocketError(SocketMessage error) {
        // Socket errors always take the ERROR path, though the handler still drops one whose
        // mError is null.
        if (error != null) {
            Message newMsg = new Message();
            newMsg.what = ERROR;
            newMsg.obj = error;
            mHandler.sendMessage(newMsg);
        }
    }

    /**
     * Handed to clients from onBind; its methods reach the enclosing service through
     * MessageCenter.this.
     */
    public class MessageCenterBinder extends Binder {
        public boolean isActive() {
            return false;
        }

        public void checkAndConnect() {

        }

        public void ChangeUser() {

        }

        public void killService() {
            MessageCenter.this.stopService();
        }

        /**
         * Secret chats and room or topic shares are first offered to sendMessage2; if that returns
         * false, or for any other message including null, the call falls through to the service's
         * sendMessage.
         */
        public boolean sendMessage(LiveMessage msg) {
            if (msg != null) {
                if (msg instanceof ChatMessage) {
                    ChatMessage msg3 = (ChatMessage) msg;
                    if (msg3.mChatType == ChatMessage.ChatType.Chat_Secret) {
                        // 发送消息
                        if (sendMessage2(msg3)) {
                            return true;
                        }
                    }
                } else if (msg instanceof ShareMessage) {
                    ShareMessage msg2 = (ShareMessage) msg;
                    if (msg2.isShareRoom() || msg2.isShareTopic()) {
                        if (sendMessage2(msg2)) {
                            return true;
                        }
                    }
                }
            }
            return MessageCenter.this.sendMessage(msg);
        }
    };

    /**
     * 测试模式下注册本地测试广播，用于向消息中心模拟推送消息
     */
    private void registerTestReceiver() {
        if (!testModel)
            return;
        IntentFilter filter = new IntentFilter("TEST_SOCKET_MESSAGE");
        if (testReceiver == null) {
            testReceiver = new TestSocketReceiver();
        }
        ULog.out("TestSocketReceiver注册测试广播！");
        registerReceiver(testReceiver, filter);
    }

    private void unRegisterTestReceiver() {
        if (!testModel)
            return;
        if (testReceiver != null) {
            unregisterReceiver(testReceiver);
        }
    }

    /**
     * Created on first registration and kept so onDestroy can unregister the same instance.
     */
    private TestSocketReceiver testReceiver;

    public class TestSocketReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            ULog.out("TestSocketReceiver收到新消息:" + msg);
            // The raw text from the msg extra is parsed as a LIVE socket message and fed through
            // OnMessageReceived, so it follows the same handler path as real traffic.
            SocketMessage socketMsg = SocketMessage.createMessage(msg, SocketRouter.MsgType.LIVE);
            OnMessageReceived(socketMsg);
        }

    }

    private boolean sendMessage(LiveMessage msg) {
        return true;
    }

    private boolean sendMessage2(ChatMessage smsg) {
        return true;
    }

    private boolean sendMessage2(ShareMessage smsg) {
        return true;
    }

    public enum MessageCenterStatus {
        BEGIN, STOP, RUNNING
    }
}
