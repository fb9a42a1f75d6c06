/*
 * Host state read by the score view: play, record and client-role flags, the singer User, the
 * SongStudioInterface and game-room checks, plus two callbacks the score view fires back.
 */
package cn.symetix.gallavia.interfaces;

import cn.symetix.gallavia.room.message.User;

import com.garretra.songstudio.SongStudioInterface;

public interface IRoomScoreviewLayout {
    boolean isPlayVideo();
    boolean isRecordVideo();
    boolean isRecordAudio();
    boolean isSingClient();//是否开始录制
    boolean isAudienceClient();
    boolean isHcMode();//房间是否是和唱模式
    User getSongerUser();


    void onScoreViewHasCreate();
    void onChourseBanZhouFinish();
    SongStudioInterface getSongStudio();
    boolean canShowAudienceClientScoreView();
    boolean isGameRoom();
}
