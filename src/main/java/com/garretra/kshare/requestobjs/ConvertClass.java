/*
 * Copies the rid, name, room_from_value and image path of the other Room bean into a new Room;
 * other fields keep their defaults.
 */
package com.garretra.kshare.requestobjs;

public class ConvertClass {
	public static Room convertRoomObj(cn.gallavia.blackbeauty.base.bean.Room oldRoom) {
		Room object = new Room();
		object.rid = oldRoom.getRid();
		object.name = oldRoom.getName();
		object.room_from_value = oldRoom.getRoom_from_value();
		object.pic_mid = oldRoom.getImg_path_m();

		return object;
	}
}
