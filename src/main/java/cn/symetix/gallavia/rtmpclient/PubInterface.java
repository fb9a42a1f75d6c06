package cn.symetix.gallavia.rtmpclient;

/** A publish channel: takes encoded-to-be audio or video and sends or writes it. */
public interface PubInterface {
    boolean isConnected();

    /** Audio PCM. */
    void pushdata(byte[] data, int size);

    /** A video frame at the given time; convert: the frame still needs colour conversion. */
    void pushdata(byte[] data, int size, long timestamp, boolean convert);

    void updateVideoSize(VideoSize in, VideoSize out, int bitrate, int quality);

    void stop();
}
