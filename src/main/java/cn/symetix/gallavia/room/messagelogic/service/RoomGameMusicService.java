/*
 * Plays music from server music messages through `GameMusicBusiness` and passes volume changes
 * through to it. `bindService` registers the service with EventBus for socket error events.
 * `unBindService` unregisters it and stops playback, so the two calls must be paired. Music
 * messages with a non-empty URL are played as they arrive.
 */
package cn.symetix.gallavia.room.messagelogic.service;

import android.text.TextUtils;

import cn.symetix.gallavia.room.event.SocketMessageErrorEvent;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MusicMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.messagelogic.business.GameMusicBusiness;

import com.garretra.kshare.utils.ULog;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomGameMusicService extends BaseService {
    private String TAG = RoomGameMusicService.class.getSimpleName();
    
    protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {
        {
            put(MessageKey.Message_Common_Music, new MusicMessageProcess());
        }
    };
    

    private GameMusicBusiness aaCommonBusiness = new GameMusicBusiness(this);
    
    @Override
    public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
        return messageProcessMap;
    }
    
    /**
     * 设置音量
     * @param volume 音量
     */
    public void setVolume(int volume) {
        if (aaCommonBusiness != null) {
            aaCommonBusiness.setVolume(volume);
        }
    }
    
    @Override
    public void bindService(LiveMessageController controller) {
        super.bindService(controller);
        // EventBus throws if the same object registers twice, so `bindService` must not be called
        // again before `unBindService`.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void unBindService(LiveMessageController controller) {
        super.unBindService(controller);
        EventBus.getDefault().unregister(this);

        
        // 停止播放
        if (aaCommonBusiness != null) {
            // Playback is stopped on unbind so music does not continue after the room closes.
            aaCommonBusiness.stopMusic();
        }
    }
    
    /**
     * 处理Socket错误事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketMessageErrorEvent(SocketMessageErrorEvent event) {
        if (event.message == null) {
            return;
        }
        
        SocketMessage socketMessage = event.message;
        if (socketMessage != null && socketMessage.mError != null) {
            int errorCode = socketMessage.mError.getError();
            // Codes 100404 and 100405 are logged. Every other code is ignored.
            switch (errorCode) {
                case 100404:
                case 100405:
                    ULog.d(TAG, "Socket error, stopping common service");
                    
                    break;
            }
        }
    }
    
    /**
     * 音乐消息处理
     */
    private class MusicMessageProcess extends LiveMessageProcessV2<MusicMessage> {
        @Override
        public void onServerMsg(MusicMessage msg) {
            // Lets the base processor handle the message first. A null or empty URL is then
            // ignored.
            super.onServerMsg(msg);
            
            String url = msg.getUrl();
            if (!TextUtils.isEmpty(url)) {
                ULog.d(TAG, "Received music message, url: " + url);
                
                // 立即播放
                if (aaCommonBusiness != null) {
                    aaCommonBusiness.onMusicMessageReceived(url);
                }
            }
        }
    }
}
