/*
 * Holds a list of clients and owns a thread that runs native init and then idles. pulldata and
 * getdata are the native calls that other classes use to read a stream's data by sid. A Handler on
 * the creating thread's Looper maps message names to MessageType, and only stream creation has a
 * case.
 */
package cn.symetix.gallavia.rtmpclient;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RtmpClientManager implements Runnable{
    
    List<Client> mClients = new ArrayList<Client>();

    Thread mThread = null;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the manager must be created
     * on a thread that has one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages whose obj is not a RtmpClientMessage are ignored.
            if (msg.obj == null || !(msg.obj instanceof RtmpClientMessage)) {
                return;
            }
            RtmpClientMessage rcm = (RtmpClientMessage) msg.obj;
            switch (MessageType.getMessageType(rcm.msg)) {
                case OnStreamCreate:
                    for (int i=0; i<mClients.size(); i++) {
                        
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private boolean mStop = false;

    public enum MessageType {
        OnStreamCreate("stream_create"),
        NoSurpport("_____no_surpport"),;
        private String key = "";
        MessageType(String key) {
            this.key = key;
        }
        public String getKey() {
            return key;
        }

        /**
         * Matching ignores case; null, empty or unknown keys give NoSurpport.
         */
        public static MessageType getMessageType(String key) {
            if (!TextUtils.isEmpty(key)) {
                for (MessageType type : MessageType.values()) {
                    if (key.equalsIgnoreCase(type.getKey())) {
                        return type;
                    }
                }
            }
            
            return NoSurpport;
        }
    }
    
    private class RtmpClientMessage {
        public String msg;
        public HashMap<String, String> extendObj;
    }

    /**
     * null is ignored; the client gets this manager before joining the list, and a client added
     * twice is listed twice.
     */
    public void addClient(Client client) {
        if (client != null) {
            client.updateManager(this);
            mClients.add(client);
        }
    }
    
    public void initManager() {
        init("");
    }
    
    /**
     * Each call starts a new thread, and run() calls init itself on that thread.
     */
    public void startManager() {
        mStop = false;
        mThread = new Thread(this);
        mThread.start();
    }

    @Override
    public void run() {
        Log.d("kelan", "run start");
        init("");
        Log.d("kelan", "init end");
        // Polls mStop every 50 ms; an interrupt ends the loop and restores the interrupt flag.
        while (!mStop) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        
    }
    
    /**
     * AudioChannel writes the returned count of bytes from buffer to its track and treats 0 as no
     * data.
     */
    public native int pulldata(int sid, byte[] buffer, int size);

    public native byte[] getdata(int sid);

    private native void init(String json);

    private native void start(String json);

    private native void getmessage();

    static {
        System.loadLibrary("openh264");
        System.loadLibrary("ffmpeg");   
        System.loadLibrary("rtmp_jni"); 
    }

}
