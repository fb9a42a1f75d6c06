/*
 * Contract for a live-stream player. It opens and reopens streams from a primary URL and a Tencent
 * URL, and pauses or mutes audio and video. It binds to a view, tunes the buffer and video size,
 * and starts or stops a TRTCCloud session. It reports loading, play, finish and error to a
 * LivePlayerListener.
 */
package cn.symetix.gallavia.room.test;

import cn.symetix.gallavia.rtmpclient.VideoSize;

import com.tencent.trtc.TRTCCloud;

public interface ILivePlayer {
    void setFullShow(boolean full);
    /**
     * The full flag here matches setFullShow, so the mode can be set at open time.
     */
    void open(String url, String txurl, boolean full);
    void muteAudio(boolean quiet);
    void pauseAudio();
    void resumeAudio();
    void  pauseVideo();
    void resumeVideo();
    void close();
    void resetOpen(String url,String txurl);
    void destroy();
    void bindView(Object view);
    void unBindView();
    void isInMyCpLiveRoom(boolean isit);
    void updateVideoSize(VideoSize size, int speed);
    void setBufferTime(int time);
    void setTxUidSid(String txUid, String txSid);
    void CloseOrOpenVideo(boolean close);
    void startTRTC(TRTCCloud trtcCloud, String isChangeRemoteView);
    /**
     * The same TRTCCloud passed to startTRTC is handed back here.
     */
    void stopTRTC(TRTCCloud trtcCloud, String isChangeRemoteView,boolean atLast);
    void setPlayerListener(LivePlayerListener listener);
}
