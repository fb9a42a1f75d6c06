/*
 * Carries one tibao game event over EventBus, where the integer type says which of the public
 * fields matter. Each constructor sets type plus only the fields its kind of event needs; all
 * other fields keep their Java defaults (null or 0). Type codes run from 0 to 13 and are compared
 * by value, so a new kind needs a new unused code.
 */
package cn.symetix.gallavia.room.tibao;

import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.requestobjs.LiveGame;

import java.util.LinkedHashMap;

public class TiBaoEvent {

	public static final int TYPE_TB_NEXT = 0;
	public static final int TYPE_TB_TI_GIFT = 1;
	public static final int TYPE_TB_BAO_GIFT = 2;
	public static final int TYPE_TB_TI_USER_CLICK = 3;
	public static final int TYPE_TB_BAO_USER_CLICK = 4;
	public static final int TYPE_TB_TI_ACTION = 5;

	public static final int TYPE_TB_BAO_SUCCESS = 6;
	public static final int TYPE_TB_ANIM_END = 7;
	//下一局有人出价
	public static final int TYPE_TB_NEXT_JU = 8;
	//提爆成功转圈结束
	public static final int TYPE_TB_CLOSE_BIDDING_SUCCESS = 9;
	//转圈
	public static final int TYPE_TB_INIT = 10;
	public static final int TYPE_TB_CLOSE = 11;
	public static final int TYPE_TB_LAYOUT_GONE = 12;

	public static final int TYPE_TB_TAX_LIMIT = 13;

	public int type;
	public User user;

	public User targetUser;

	public int score;
	public String mode;

	public LinkedHashMap<String, String> action;
	public int remainTime;
	public LiveGame.DataTb.UserTax userTax;
	public int taxLimit;

	public TiBaoEvent(int type) {
		super();
		this.type = type;
	}

	public TiBaoEvent(int type, String mode) {
		super();
		this.type = type;
		this.mode = mode;
	}

	/**
	 * Fills user and score, leaving targetUser, action and mode empty.
	 */
	public TiBaoEvent(int type, User user, int score) {
		super();
		this.type = type;
		this.user = user;
		this.score = score;
	}

	/**
	 * Used for TYPE_TB_TI_ACTION: carries the action map, the target user and the seconds left
	 * when the layout was clicked.
	 */
	public TiBaoEvent(int type, LinkedHashMap<String, String> action, User targetUser, int remainTime) {
		super();
		this.type = type;
		this.action = action;
		this.targetUser = targetUser;
		this.remainTime = remainTime;
	}

	/**
	 * Sets only type and targetUser; TYPE_TB_BAO_SUCCESS is posted this way with the round's
	 * target.
	 */
	public TiBaoEvent(int type, User target, String unionid) {
		super();
		this.type = type;
		this.targetUser = target;
	}

	/**
	 * Carries a user's tax data together with a limit, for TYPE_TB_TAX_LIMIT.
	 */
	public TiBaoEvent(int type, LiveGame.DataTb.UserTax userTax, int taxLimit) {
		super();
		this.type = type;
		this.userTax = userTax;
		this.taxLimit = taxLimit;
	}
}
