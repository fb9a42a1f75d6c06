/*
 * Registers a handler for Join messages in the new-fashion mini room. Its acknowledgement callback
 * does nothing, and the callback interface passed to the constructor is only stored.
 */
package cn.symetix.gallavia.room.messagelogic.business;

import cn.symetix.gallavia.interfaces.INFMiniJoinRoomBusinessNeedFun;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.messagelogic.BindMessageController;

import java.util.HashMap;

/**
 * 
 * @Description:<br>
 * NewFashionMiniRoom JoinRoom的消息解析处理
 */
public class NFMiniJoinRoomBusiness extends BindMessageController {

    /**
     * Supplied by the constructor and kept for the lifetime of this business; no shown method
     * calls it.
     */
    private INFMiniJoinRoomBusinessNeedFun mNeedFun;

	protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {

		{
			// Join is the only message key this business subscribes to.
			put(MessageKey.Message_Join, new JoinMessageProcess());
		}

	};
	
	public NFMiniJoinRoomBusiness(INFMiniJoinRoomBusinessNeedFun needFun) {
	    this.mNeedFun = needFun;
    }

	@Override
	public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
		return this.messageProcessMap;
	}

	// JoinMessage
	protected class JoinMessageProcess extends LiveMessageProcessV2<SimpleMessage> {
		/**
		 * Join acknowledgements reach this handler and are ignored.
		 */
		@Override
		public void onAckMsg(SimpleMessage msg) {
		}
	}

}
