/*
 * Holds one SimpleMessage in a public field, which only the constructor sets.
 */
package cn.symetix.gallavia.room.agora.event;

import cn.symetix.gallavia.room.message.SimpleMessage;

public class JoinMessageEvent {
	
	public SimpleMessage simpleMessage;
	
	public JoinMessageEvent(SimpleMessage msg) {
		simpleMessage = msg;
	}
}
