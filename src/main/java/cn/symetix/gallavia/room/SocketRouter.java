/*
 * Keeps a client TCP connection through Apache MINA that exchanges newline-delimited UTF-8 text.
 * Each incoming line goes either raw to a simple listener or, parsed into a SocketMessage, to a
 * per-message or router-wide listener. initSocketRouter builds a fresh connector with the
 * text-line codec and this object as handler, and connect must follow it to open the session that
 * the send methods write to. Tagged sends get a numeric id kept in messageList, and a reply
 * carrying that id picks up the stored command and listener. Failures and closes reach the router
 * listener as SocketMessage objects with mError set.
 */
package cn.symetix.gallavia.room;

import android.text.TextUtils;

import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.SocketMessage.MessageError;

import com.garretra.kshare.utils.ULog;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class SocketRouter extends IoHandlerAdapter {
    public static final String TAG = "SocketRouter";
    // 发送tag
    private long currentMessageId = 0;
    /**
     * Pending tagged sends keyed by their tag string. processMessage fills it on send and removes
     * one entry when a reply with that tag arrives; disconnect empties it. Entries whose reply
     * never comes stay until disconnect.
     */
    private Map<String, SocketMessage> messageList = new ConcurrentHashMap<String, SocketMessage>();

    IoConnector connector = null;
    private String mHost = null;
    private int mPort = 0;
    private ConnectFuture mFuture = null;
    private IoSession mSession = null;
    /**
     * When true, onMessageReceived hands raw lines to simpleRouterListener and skips parsing; only
     * setSimpleRouterListener sets it, and nothing in this class resets it.
     */
    private boolean isSimple = false;
    private OnSimpleRouterListener simpleRouterListener = null;
    private String preMsg;
    /**
     * Passed to SocketMessage.createMessage for every parsed incoming line; LIVE unless the
     * three-argument constructor sets it.
     */
    private MsgType msgType = MsgType.LIVE;

    public enum MsgType {
        LIVE, GAME;
    }

    public SocketRouter() {

    }

    /**
     * Constructors that take a host build the connector at once but do not connect; call connect
     * afterward.
     */
    public SocketRouter(String host, int port) {
        mHost = host;
        mPort = port;
        msgType = MsgType.LIVE;
        initSocketRouter();
    }

    public SocketRouter(String host, int port, MsgType type) {
        mHost = host;
        mPort = port;
        msgType = type;
        initSocketRouter();
    }

    /**
     * Rebuilds the connector and closes any open session, so the next connect targets the new
     * address.
     */
    public void setHostPort(String host, int port) {
        mHost = host;
        mPort = port;

        initSocketRouter();
    }

    /**
     * 5 * 1000 = 5000 fits in a short (max 32767); it is the connect timeout in milliseconds.
     */
    private static short TIME_OUT = 5 * 1000;
    /**
     * Given to setReaderIdleTime, which MINA reads as seconds; sessionIdle below only logs the
     * event.
     */
    private static int Read_TIME_OUT = 5000;

    /**
     * Closes any previous session and disposes the previous connector before building a new one,
     * so the router holds one connector at a time.
     */
    private void initSocketRouter() {
        if (mSession != null) {
            mSession.close(true);
            mSession = null;
        }
        // dispose() here does not wait for the old connector's threads, unlike the dispose(true)
        // in disconnect.
        if (connector != null) {
            connector.dispose();
        }
        connector = new NioSocketConnector();
        connector.setConnectTimeoutMillis(TIME_OUT);

        IoSessionConfig sessionConfig = connector.getSessionConfig();
        ULog.d(TAG, "config readeridletime: " + sessionConfig.getReaderIdleTime());
        sessionConfig.setReaderIdleTime(Read_TIME_OUT);
        ULog.d(TAG, "config readeridletime: " + sessionConfig.getReaderIdleTime());

        // UTF-8 text lines delimited by '\n', up to 1 MiB each
        TextLineCodecFactory codec_factory = new TextLineCodecFactory(Charset
                .forName("UTF-8"), LineDelimiter.UNIX.getValue(),
                LineDelimiter.UNIX.getValue());
        codec_factory.setDecoderMaxLineLength(1048576);
        codec_factory.setEncoderMaxLineLength(1048576);

        try {
            connector.getFilterChain().addLast("codec",
                    new ProtocolCodecFilter(codec_factory));
        } catch (IllegalArgumentException e2) {

        }
        // MINA calls the session callbacks below on this instance, so they share its listener and
        // pending-message state.
        connector.setHandler(this);
        ULog.d(TAG, "config readeridletime: " + connector.getSessionConfig().getReaderIdleTime());
    }

    /**
     * Works even after disconnect has nulled connector, because initSocketRouter builds a new one
     * before connecting.
     */
    public boolean reConnect() {
        initSocketRouter();
        return connect();
    }

    /**
     * Blocks the calling thread until the attempt ends, bounded by TIME_OUT. An empty host or a
     * port of zero or less returns false with no listener call. getSession throws when the attempt
     * failed, and a null connector throws at connect; both land in the catch, which reports 100405
     * to the listener if one is set.
     */
    public boolean connect() {
        if (TextUtils.isEmpty(mHost) || mPort <= 0)
            return false;
        try {
            mFuture = connector.connect(new InetSocketAddress(mHost, mPort));
            mFuture.awaitUninterruptibly();
            ULog.d(TAG, "getSession");
            mSession = mFuture.getSession();
            // Only logs the session attributes; they do not affect the result.
            Set<Object> keys = mSession.getAttributeKeys();
            for (Object key : keys) {
                ULog.d(TAG, "key: " + key + ": " + mSession.getAttribute(key));
            }
            return true;
        } catch (Exception e) {

            SocketMessage netexception = new SocketMessage();
            netexception.mError = new MessageError();
            netexception.mError.setError(100405);
            netexception.mError.setErrorString("网络异常");
            if (mListener != null)
                mListener.OnSocketError(netexception);
            return false;
        }
    }

    /**
     * Clears the listener before closing, so the sessionClosed callback this close triggers finds
     * no listener and reports nothing. Afterwards isValid is false, and reConnect is needed to use
     * the router again.
     */
    public synchronized boolean disconnect() {
        messageList.clear();
        mListener = null;
        if (mSession != null) {
            mSession.close(true);
            mSession = null;
        }

        if (connector != null) {
            connector.dispose(true);
            connector = null;
        }
        return false;
    }

    public boolean isValid() {
        return connector != null;
    }

    /**
     * Besides answering, reports 100405 to the listener each time the connector is missing or
     * inactive, so sendMessage on a dead router also produces a listener error.
     */
    public boolean isActive() {
        if (connector != null && connector.isActive())
            return true;
        ULog.d(TAG, "isActive false");
        if (mListener != null) {
            SocketMessage netexception = new SocketMessage();
            netexception.mError = new MessageError();
            netexception.mError.setError(100405);
            netexception.mError.setErrorString("isActive false");
            mListener.OnSocketError(netexception);
        }
        return false;
    }

    /**
     * Returns false without writing when there is no session or the connector is inactive;
     * otherwise waits for the write to complete.
     */
    public synchronized boolean sendHeartBeatMessage() throws Exception {
        if (mSession == null || (connector == null || !connector.isActive()))
            return false;
        WriteFuture writeFuture = mSession.write("cmd=noop\n");
        writeFuture.await();
        ULog.d(TAG, "send heartbeat");
        return true;
    }

    /**
     * isActive runs first and may notify the listener; a missing or closed session then returns
     * silently. With needTag, processMessage stamps and stores the message before mCommend is
     * encoded. Write failures are only logged, and the stored entry stays in messageList.
     */
    public synchronized void sendMessage(SocketMessage message, boolean needTag) {
        if (!isActive())
            return;
        if (mSession == null || !mSession.isConnected())
            return;

        ULog.d(TAG, "send sock msg: " + message.toString());
        processMessage(message, true, needTag);
        try {
            ULog.d(TAG, "sendMessage: write");
            WriteFuture future = mSession.write(message.mCommend
                    .messageEncode());
            future.await();
            if (future.isWritten()) {
                ULog.d(TAG, "sendMessage: success");
            } else {
                ULog.d(TAG, "sendMessage: write error ", future.getException());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ULog.d(TAG, "sendMessage: ", e);
        }
    }

    /**
     * Shares currentMessageId with processMessage, so ids taken here are skipped by tagged sends:
     * after tag 3, nextMsgId returns 4 and the next tagged send uses 5.
     */
    public long nextMsgId() {
        return ++currentMessageId;
    }

    /**
     * On send, increments the counter and uses its decimal string as both mFinger and the tag
     * command, e.g. counter 7 gives tag "8". On receive, a reply whose mFinger matches a pending
     * send takes that send's command and listener. Removing the entry means a second reply with
     * the same tag goes to the router listener.
     */
    private void processMessage(SocketMessage message, boolean isSend,
                                boolean needTag) {
        if (isSend) {
            if (needTag) {
                currentMessageId++;
                message.mFinger = currentMessageId + "";
                message.pushCommend("tag",
                        message.mFinger);
                messageList.put(message.mFinger, message);
            }
        } else {
            ULog.d(TAG, "message.mFinger: " + message.mFinger);
            if (!TextUtils.isEmpty(message.mFinger)
                    && messageList.containsKey(message.mFinger)) {
                SocketMessage val = messageList.get(message.mFinger);
                if (val != null) {
                    message.mCommend = val.mCommend;
                    message.mListener = val.mListener;
                }
                ULog.d(TAG, "remove: " + message.mFinger);
                messageList.remove(message.mFinger);
            }
        }
    }

    /***************************** IoHandlerAdapter *******************************/

    @Override
    public void exceptionCaught(IoSession session, Throwable cause)
            throws Exception {
        // Every I/O exception reaches the listener as 100405, with the throwable's message as
        // text, which may be null.
        super.exceptionCaught(session, cause);
        ULog.d(TAG, "exceptionCaught: " + cause.getMessage());
        if (mListener != null) {
            SocketMessage closeException = new SocketMessage();
            closeException.mError = new MessageError();
            closeException.mError.setError(100405);
            closeException.mError.setErrorString(cause.getMessage());
            mListener.OnSocketError(closeException);
        }
    }

    @Override
    public void messageReceived(IoSession session, Object message)
            throws Exception {
        super.messageReceived(session, message);
        onMessageReceived(message);
    }

    /**
     * Public so testMsg can feed lines without a socket. Casts the message to String, the type the
     * text-line decoder yields; the getBytes round trip only shapes the log line.
     */
    public void onMessageReceived(Object message) throws Exception {
        ULog.d("messageReceived", "messageReceived: "
                + new String(message.toString().getBytes("UTF-8"), "UTF-8"));
        if (isSimple) {
            if (simpleRouterListener != null)
                simpleRouterListener.OnMessage((String) message);
        } else {
            // mBeginTime is stamped with the time taken before parsing.
            long beginTime = System.currentTimeMillis();
            SocketMessage msg = SocketMessage.createMessage((String) message,
                    msgType);
            msg.mBeginTime = beginTime;
            if (!TextUtils.isEmpty(msg.mFinger))
                processMessage(msg, false, false);
            // A listener copied from the matching send takes priority; the router listener gets
            // the rest.
            if (msg.mListener != null) {
                msg.mListener.OnMessageReceived(msg);
            } else if (mListener != null) {
                mListener.OnMessageReceived(msg);
            }
        }
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        super.messageSent(session, message);
        ULog.d(TAG, "messageSent: " + message);
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        super.sessionClosed(session);
        ULog.d(TAG, "sessionClosed");
        // A close reports 100404 with no error string, unlike the 100405 failures, which carry
        // text.
        if (mListener != null) {
            SocketMessage closeException = new SocketMessage();
            closeException.mError = new MessageError();
            closeException.mError.setError(100404);
            mListener.OnSocketError(closeException);
        }
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        super.sessionCreated(session);
        ULog.d(TAG, "sessionCreated: " + session.getServiceAddress().toString() + "; " + session.getLocalAddress().toString());
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status)
            throws Exception {
        super.sessionIdle(session, status);
        ULog.d(TAG, "sessionIdle: " + status);
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        super.sessionOpened(session);
        ULog.d(TAG, "sessionOpened");
    }

    /***************************** listener *******************************/

    public interface OnSocketRouterListener {
        public void OnMessageReceived(SocketMessage msg);

        public void OnSocketError(SocketMessage e);
    }

    public interface OnSimpleRouterListener {
        public void OnMessage(String msg);
    }

    private OnSocketRouterListener mListener = null;

    public OnSocketRouterListener getListener() {
        return mListener;
    }

    public void setListener(OnSocketRouterListener l) {
        mListener = l;
    }

    /**
     * Switches to raw mode for all later lines, so parsing and tagged-reply matching stop.
     */
    public void setSimpleRouterListener(OnSimpleRouterListener slistener) {
        isSimple = true;
        simpleRouterListener = slistener;
    }

    /**
     * Runs a line through the same path as a received socket line, wrapping any failure in
     * RuntimeException.
     */
    public void testMsg(String msg) {
        try {
            onMessageReceived(msg);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
