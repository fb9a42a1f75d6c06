/*
 * Holds a rid and a game_name string, both set once in the constructor.
 */
package cn.symetix.gallavia.event;

public class RoomGameEvent {
	
	private String rid, game_name;
	
	public RoomGameEvent(String rid, String game_name) {
		this.rid = rid;
		this.game_name = game_name;
	}

	public String getRid() {
		return rid;
	}

	public String getGame_name() {
		return game_name;
	}
	
}
