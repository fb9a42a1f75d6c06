/*
 * Holds layout values shared across the room views. Here that is only the video bar height, and
 * the service subscribes to no messages.
 */
package cn.symetix.gallavia.room.messagelogic.service;

import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

import java.util.HashMap;

/*
    新房间的中间数据，
    如：在动画的过程中的一些值：
    比如麦位，视频按钮高度值等等，不用刷新的
* */
public class NFTempDataService extends BaseService {

    //视频状态条的高度
	private int mVideoLayoutHeight = 0;

    @Override
    public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
        // A new empty map on each call, so no message ever reaches this service.
        HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<>();
        return messageProcessMap;
    }

    public int getVideoLayoutHeight() {
        return mVideoLayoutHeight;
    }

    public void setVideoLayoutHeight(int videoLayoutHeight) {
        mVideoLayoutHeight = videoLayoutHeight;
    }

}
