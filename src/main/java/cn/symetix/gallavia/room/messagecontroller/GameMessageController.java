/*
 * Connects to a game server through a SocketRouter and queues every incoming socket message onto a
 * Handler bound to the main looper. On the main thread, parsed BaseGameMessage values go to each
 * process registered for their key, chosen by the message flag, and errors are posted on EventBus
 * as GameSocketMessageErrorEvent. Register, unregister and the dispatch lookup share mLock.
 * clean() detaches and drops the router, empties all registrations and purges queued handler
 * messages. sendMessage has an effect only after connectGame has produced an active router.
 */
package cn.symetix.gallavia.room.messagecontroller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.symetix.gallavia.notchtools.helper.ThreadUtils;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.card.model.GameConfig;
import cn.symetix.gallavia.room.event.GameSocketMessageErrorEvent;
import cn.symetix.gallavia.room.message.GameMessageKey;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.game.BaseGameMessage;

import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 游戏 消息处理管理类
 */
public class GameMessageController implements SocketRouter.OnSocketRouterListener
{
    private SocketRouter mSocketRouter;
    /**
     * Guards mMessageProcessMap during register, unregister and the dispatch lookup, so those
     * steps can run on threads other than the main one.
     */
    private final Object mLock = new Object();
    /**
     * Maps the string from GameMessageKey.getKey() to its processes; a list is created on first
     * registration for a key and stays in the map even after it becomes empty.
     */
    private HashMap<String, List<LiveMessageProcessV2<BaseGameMessage>>> mMessageProcessMap = new HashMap<>();

    private Handler mHandler = null;
    private static final int MESSAGE = 1;
    private static final int ERROR = MESSAGE + 1;

    public GameMessageController()
    {
        initHandler(Looper.getMainLooper());
    }

    // init handler
    private void initHandler(Looper looper)
    {
        // Bound to the main looper from the constructor, so every process callback and error event
        // is raised on the main thread.
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg)
            {
                // Messages queued before clean() arrive after the router field is nulled and are
                // dropped here, as are any that arrive while the router reports it is not valid.
                if (mSocketRouter == null || !mSocketRouter.isValid())
                {
                    Log.d("lz99_", "cant handle msg, game controller may be cleaned");
                    return;
                }
                switch (msg.what)
                {
                    case MESSAGE:
                    {
                        if (msg.obj instanceof SocketMessage)
                        {
                            SocketMessage ret = (SocketMessage) msg.obj;
                            processSocketMessage(ret);
                        }
                        break;
                    }
                    case ERROR:
                    {
                        if (msg.obj instanceof SocketMessage)
                        {
                            SocketMessage ret = (SocketMessage) msg.obj;
                            // ERROR messages without an mError are ignored; OnSocketError queues
                            // messages without checking this.
                            if (ret.mError != null)
                            {
                                processErrorSocketMessage(ret);
                            }
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * 连接游戏服务器
     * @param config
     */
    public void connectGame(GameConfig config, GameConnected connected)
    {
        if (config == null)
        {
            return;
        }
        // The old connection is closed before the address is validated, so a config with an empty
        // addr or a port of 0 still disconnects; only a null config leaves it untouched.
        SocketRouter temp = mSocketRouter;
        if (temp != null)
        {
            temp.disconnect();
        }
        if (TextUtils.isEmpty(config.addr) || config.port <= 0)
        {
            return;
        }
        // The router is built with the GAME type only once; later calls reuse it and just change
        // host and port.
        if (mSocketRouter == null)
        {
            mSocketRouter = new SocketRouter(config.addr, config.port, SocketRouter.MsgType.GAME);
        }
        else
        {
            mSocketRouter.setHostPort(config.addr, config.port);
        }
        if (mSocketRouter != null)
        {
            mSocketRouter.setListener(this);
            // The connected callback fires only when connect() returns true; a failed connect
            // gives no callback.
            boolean success = mSocketRouter.connect();
            if (success && connected != null)
            {
                connected.onGameConnected(config);
            }
        }
    }

    /**
     * 断开游戏服务器
     */
    public void disconnectGame()
    {
        // Disconnects without clearing the field, so a later connectGame reuses the same router.
        if (mSocketRouter != null && mSocketRouter.isActive())
        {
            mSocketRouter.disconnect();
        }
    }

    /**
     * 注册要处理消息的process
     * @param key 要处理的消息key
     * @param process 要处理此消息的实例
     */
    public void registerMessageProcess(GameMessageKey key, LiveMessageProcessV2 process)
    {
        if (key == null || process == null)
        {
            return;
        }
        synchronized (mLock)
        {
            registerProcess(key.getKey(), process);
        }
    }

    // 原始注册的具体实现
    private void registerProcess(String key, LiveMessageProcessV2 process)
    {
        List<LiveMessageProcessV2<BaseGameMessage>> processList = mMessageProcessMap.get(key);
        if (processList == null)
        {
            processList = new ArrayList<>();
            mMessageProcessMap.put(key, processList);
        }
        // There is no duplicate check: registering the same process twice for a key makes it
        // receive each message twice.
        processList.add(process);
    }

    // 取消注册的具体实现
    private void unregisterProcess(String key, LiveMessageProcessV2 process)
    {
        List<LiveMessageProcessV2<BaseGameMessage>> processList = mMessageProcessMap.get(key);
        if (processList != null)
        {
            // remove drops only the first matching entry, so one unregister undoes one
            // registration.
            if (processList.contains(process))
            {
                processList.remove(process);
            }
        }
    }

    /**
     * 取消注册 要接收的消息
     * @param key
     * @param process
     */
    public void unregisterMessageProcess(GameMessageKey key, LiveMessageProcessV2 process)
    {
        if (key == null || process == null)
        {
            return;
        }
        synchronized (mLock)
        {
            unregisterProcess(key.getKey(), process);
        }
    }

    /**
     * 发送消息
     * @param msg
     */
    public void sendMessage(BaseGameMessage msg)
    {
        sendMessage(msg, false);
    }

    /**
     * 发送消息
     * @param msg
     * @param isReliable
     */
    public void sendMessage(BaseGameMessage msg,boolean isReliable)
    {
        // Sends are dropped without notice when there is no router or it is not active.
        if (msg == null || mSocketRouter == null || !mSocketRouter.isActive())
        {
            return;
        }
        // The one-argument overload passes isReliable as false.
        mSocketRouter.sendMessage(msg.getSocketMessage(),isReliable);
    }

    /**
     * 游戏服务器是否有效
     * @return
     */
    public boolean isActive()
    {
        boolean ret = false;
        if (mSocketRouter != null)
        {
            ret = mSocketRouter.isActive();
        }
        return ret;
    }

    /**
     * 清理资源
     */
    public void clean()
    {
        ULog.d("lz99_", "game controller clean");
        // The local copy lets the background disconnect keep using the router after the field is
        // set to null, so disconnect does not block the calling thread.
        SocketRouter temp = mSocketRouter;
        if (temp != null)
        {
            mSocketRouter.setListener(null);
            mSocketRouter = null;
            // 在其他线程里面disconnect
            ThreadUtils.exec(() -> temp.disconnect());
        }
        // Clearing the lists does not affect a dispatch already in progress, because
        // choseMessageProcess iterates over its own copy.
        for (Map.Entry<String, List<LiveMessageProcessV2<BaseGameMessage>>> entry : mMessageProcessMap.entrySet())
        {
            List<LiveMessageProcessV2<BaseGameMessage>> list = entry.getValue();
            if (list != null)
            {
                list.clear();
            }
        }
        mMessageProcessMap.clear();

        if (mHandler != null)
        {
            // A null token removes every pending MESSAGE and ERROR entry, so nothing queued before
            // clean() is delivered.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public SocketRouter getSocketRouter()
    {
        return mSocketRouter;
    }

    //socket error
    private void processErrorSocketMessage(SocketMessage message)
    {
        EventBus.getDefault().post(new GameSocketMessageErrorEvent(message));
    }

    //socket message
    private void processSocketMessage(SocketMessage message)
    {
        // Only messages with a parsed result and a non-null key reach the processes; anything else
        // is dropped without notice.
        if (message != null && message.mResult != null && message.mResult.mParseResult != null &&
                                                            message.mResult.mParseResult.getKey() != null)
        {
            // A non-zero error code sends the message to the error event instead of to the
            // processes.
            if (message.mError != null && message.mError.getError() != 0)
            {
                processErrorSocketMessage(message);
            }
            else
            {
                if (message.mResult.mParseResult instanceof BaseGameMessage)
                {
                    BaseGameMessage gameBase = (BaseGameMessage) message.mResult.mParseResult;
                    choseMessageProcess(gameBase);
                }
            }
        }
    }

    // message chose process
    @SuppressWarnings("all")
    private void choseMessageProcess(BaseGameMessage value) {

        if(null == value) {
            return;
        }
        List<LiveMessageProcessV2<BaseGameMessage>> processList;
        synchronized (mLock) {
            List<LiveMessageProcessV2<BaseGameMessage>> registered = mMessageProcessMap.get(value.mKey.getKey());
            if(null == registered) {
                return;
            }
            // The list is copied under the lock and callbacks run outside it, so a process may
            // register or unregister during its own callback without a concurrent-modification
            // failure or holding the lock.
            processList = new ArrayList<>(registered);
        }
        for(LiveMessageProcessV2 process : processList) {
            ULog.out("choseMessageProcess begin " + value.mKey + "; flag: " + value.mFlag + "; process: " + process);
            if(null == process) {
                continue;
            }
            // Server and Vehicle flags both call onServerMsg; Broadcast, Normal and ACK each have
            // their own callback, and a flag not listed here reaches no process.
            switch (value.mFlag) {
                case Message_Server: {
                    process.onServerMsg(value);
                }
                break;
                case Message_Broadcast: {
                    process.onBroadcastMsg(value);
                }
                break;
                case Message_Normal: {
                    process.onNormalMsg(value);
                }
                break;
                case Message_ACK: {
                    process.onAckMsg(value);
                }
                break;
                case Message_Vehicle: {
                    process.onServerMsg(value);
                }
                break;
            }
        }
    }

    @Override
    public void OnMessageReceived(SocketMessage message) {
        if(null == message) {
            return ;
        }
        // The receive time is stamped on the socket thread, before the message waits in the
        // handler queue.
        message.mBeginTime = System.currentTimeMillis();
        // A null mError or an error code of 0 counts as a normal message; for example, code 5 is
        // routed to ERROR.
        if(null == message.mError || 0 == message.mError.getError()) {
            Message.obtain(mHandler, MESSAGE, message).sendToTarget();
        } else {
            Message.obtain(mHandler, ERROR, message).sendToTarget();
        }
    }

    @Override
    public void OnSocketError(SocketMessage message) {

        if(null == message) {
            return;
        }
        // Every socket error is queued as ERROR; the handler drops it if it has no mError.
        Message.obtain(mHandler, ERROR, message).sendToTarget();
    }

    /**
     * 游戏连接成功的回调
     */
    public interface GameConnected
    {
        /**
         * Receives the same config that was passed to connectGame, after connect() returned true.
         */
        void onGameConnected(GameConfig config);
    }
}
