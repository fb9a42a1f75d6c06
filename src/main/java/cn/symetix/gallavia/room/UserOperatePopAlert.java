/*
 * Defines nine distinct int codes, 0 through 8, naming operations on a room user: allowing or
 * removing mic access, kicking out, vice roles, shielding and the blacklist.
 */
package cn.symetix.gallavia.room;

import cn.symetix.gallavia.room.message.User;

public class UserOperatePopAlert {

	public static final int TYPE_ALLOW_MIC = 0;
	public static final int TYPE_KICK_OUT = 1;
	public static final int TYPE_ADD_VICE = 2;
	public static final int TYPE_DEL_ALLOW_MIC = 3;
	public static final int TYPE_DEL_VICE = 4;
	public static final int TYPE_SHIELDING_CANCEL  = 5;
	public static final int TYPE_SHIELDING  = 6;
	public static final int TYPE_ADD_BLACKED  = 7;
	public static final int TYPE_DEL_BLACKED  = 8;

	public static void showOperateAlert(final User user) {
	}
}
