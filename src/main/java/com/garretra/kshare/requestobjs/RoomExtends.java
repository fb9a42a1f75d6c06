/*
 * Holds a room's optional extras, a GiftListEvent for the host and a Game, and keeps mType in step
 * with which are set. The constructor and setExtendObject both end in reCheckType; callers pass
 * the room class to getExtendType and fetch the chosen extra through getExtendObject.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.gallavia.room.message.Game;

import java.io.Serializable;

public class RoomExtends implements Serializable {
	public static enum RoomExtendType {
		None, Game, ZhuBo, All
	};

	private static String TAG = "RoomExtends";
	private RoomExtendType mType = RoomExtendType.None;
	public GiftListEvent mZhuBo = null;
	public Game mGame = null;

	public RoomExtends(GiftListEvent zhuBo, Game game) {
		mZhuBo = zhuBo;
		mGame = game;
		reCheckType();
	}

	/**
	 * Only whether any extra exists matters here, not which one: a null or Normal class gives
	 * Game, Match gives None, and other classes give ZhuBo only when isShow() is true. So
	 * getExtendObject can return null for a non-None type.
	 */
	public RoomExtendType getExtendType(Room.RoomClass rc) {
		if (mType == null || mType == RoomExtendType.None) {
			return RoomExtendType.None;
		} else {
			if(rc != null && rc != Room.RoomClass.Normal){
				if(rc == Room.RoomClass.Match){
					return RoomExtendType.None;// 暂时竞赛不显示
				}
				if (rc.isShow()) {
					return RoomExtendType.ZhuBo;
				}
				return RoomExtendType.None;
			}
			return RoomExtendType.Game;
		}
	}

	public Object getExtendObject(Room.RoomClass rc) {
		RoomExtendType type = getExtendType(rc);
		if (type == RoomExtendType.Game) {
			return mGame;
		} else if (type == RoomExtendType.ZhuBo) {
			return mZhuBo;
		}
		return null;
	}

	public Object getExtendObject(RoomExtendType type) {
		if (type == RoomExtendType.All || type == RoomExtendType.None || type == null) {
			return null;
		} else if (type == RoomExtendType.Game) {
			return mGame;
		} else if (type == RoomExtendType.ZhuBo) {
			return mZhuBo;
		}
		return null;
	}

	private void reCheckType() {
		mType = RoomExtendType.None;
		if (mZhuBo != null) {
			mType = RoomExtendType.ZhuBo;
			if (mGame != null) {
				mType = RoomExtendType.All;
			}
		} else if (mGame != null) {
			mType = RoomExtendType.Game;
		}
	}
	
	/**
	 * A null type is ignored; All overwrites both fields, even with nulls, None clears both, and
	 * Game or ZhuBo replace only their own field.
	 */
	public void setExtendObject(RoomExtendType type, GiftListEvent zb, Game g){
		if(type == null){
			return;
		}
		switch(type){
		case All:
			mGame = g;
			mZhuBo = zb;
			break;
		case Game:
			mGame = g;
			break;
		case None:
			mGame = null;
			mZhuBo = null;
			break;
		case ZhuBo:
			mZhuBo = zb;
			break;
		}
		reCheckType();
	}
}
