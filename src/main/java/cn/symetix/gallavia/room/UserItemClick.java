/*
 * Callbacks a user-list row raises for taps on its icon, message, mic-connect and process
 * controls, each with the user and row position.
 */
package cn.symetix.gallavia.room;

import android.view.View;

import cn.symetix.gallavia.room.message.User;

public interface UserItemClick {

	void onUserIconClick(User user, int position);
	void onSendMessageClick(User user, int position);
	void onConnectMicClick(View view, User user, int position);
	void onUserProcessClick(User user, int position);

}
