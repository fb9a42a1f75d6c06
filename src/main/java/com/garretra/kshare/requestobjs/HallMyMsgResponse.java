/*
 * Holds the result lists of the hall message request: recent, gift and like entries as
 * GuangChang.Item, plus offline ChatMessage objects in offMsg.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.gallavia.room.message.ChatMessage;

import com.garretra.kshare.API.APIKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息列表-聊天列表、礼物列表、赞列表
 *
 */

public class HallMyMsgResponse extends RequestObj implements Serializable {

	public String tag;
	public int interval;
	public String ignore_private_msg="1";
	public List<GuangChang.Item> recent = new ArrayList<GuangChang.Item>();
	public List<GuangChang.Item> gift = new ArrayList<GuangChang.Item>();
	public List<GuangChang.Item> like = new ArrayList<GuangChang.Item>();
	public List<ChatMessage> offMsg = new ArrayList<ChatMessage>();
	/**
	 * Issues APIKEY_HALL_MYMSG through the inherited doAPI; all four lists start empty.
	 */
	public void getHallMyMsgHTTP(){
		doAPI(APIKey.APIKEY_HALL_MYMSG);
	};
}
