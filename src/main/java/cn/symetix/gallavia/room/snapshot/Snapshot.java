package cn.symetix.gallavia.room.snapshot;

import com.garretra.kshare.requestobjs.Room;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Sends the JPEG snapshots of a singer's video in a room to the snapshot server over UDP (the
 * room lists show them as live covers). A snapshot goes out in datagrams of at most
 * MAX_PAYLOAD bytes, each with a header: room id (UTF-8, length-prefixed), mic position,
 * snapshot sequence number, part index and part count. connect resolves the server and opens the
 * socket; sending happens off the caller's thread, one snapshot at a time (a newer one replaces
 * one still waiting).
 */
public class Snapshot {
    private static final int MAX_PAYLOAD = 60 * 1024;

    private volatile Room mRoom;
    private final String mHost;
    private final int mPort;
    private volatile DatagramSocket mSocket;
    private volatile InetAddress mAddress;
    private int mSequence;
    private final Object mLock = new Object();
    private byte[] mPending;
    private int mPendingPosition;
    private Thread mSender;

    public Snapshot(Room room, String host, int port) {
        mRoom = room;
        mHost = host;
        mPort = port;
    }

    public void setRoom(Room room) {
        mRoom = room;
    }

    /** Opens the UDP socket and starts the sender (the server's address is looked up there). */
    public void connect() {
        synchronized (mLock) {
            if (mSender != null) {
                return;
            }
            mSender = new Thread(this::sendLoop, "room-snapshot");
            mSender.setDaemon(true);
            mSender.start();
        }
    }

    public void publishSnapshot(byte[] jpg) {
        publishSnapshot(jpg, 0);
    }

    public void publishSnapshot(byte[] jpg, int position) {
        if (jpg == null || jpg.length == 0) {
            return;
        }
        synchronized (mLock) {
            mPending = jpg;
            mPendingPosition = position;
            mLock.notifyAll();
        }
    }

    private void sendLoop() {
        try {
            mAddress = InetAddress.getByName(mHost);
            mSocket = new DatagramSocket();
            while (!Thread.currentThread().isInterrupted()) {
                byte[] jpg;
                int position;
                synchronized (mLock) {
                    while (mPending == null && mSender == Thread.currentThread()) {
                        mLock.wait();
                    }
                    if (mSender != Thread.currentThread()) {
                        return;
                    }
                    jpg = mPending;
                    position = mPendingPosition;
                    mPending = null;
                }
                try {
                    send(jpg, position);
                } catch (IOException ignored) {
                }
            }
        } catch (IOException | InterruptedException | SecurityException ignored) {
        } finally {
            DatagramSocket socket = mSocket;
            mSocket = null;
            if (socket != null) {
                socket.close();
            }
            synchronized (mLock) {
                if (mSender == Thread.currentThread()) {
                    mSender = null;
                }
            }
        }
    }

    private void send(byte[] jpg, int position) throws IOException {
        DatagramSocket socket = mSocket;
        Room room = mRoom;
        if (socket == null || mAddress == null) {
            return;
        }
        byte[] rid = (room != null && room.rid != null ? room.rid : "").getBytes(StandardCharsets.UTF_8);
        int parts = (jpg.length + MAX_PAYLOAD - 1) / MAX_PAYLOAD;
        int seq = ++mSequence;
        for (int i = 0; i < parts; i++) {
            int off = i * MAX_PAYLOAD;
            int len = Math.min(MAX_PAYLOAD, jpg.length - off);
            ByteBuffer b = ByteBuffer.allocate(2 + rid.length + 4 * 4 + len);
            b.putShort((short) rid.length).put(rid).putInt(position).putInt(seq).putInt(i).putInt(parts);
            b.put(jpg, off, len);
            socket.send(new DatagramPacket(b.array(), b.position(), mAddress, mPort));
        }
    }
}
