/*
 * Toggles following the controller's secondary user on tap. Anonymous accounts go to login, and
 * nothing happens when there is no secondary user. Otherwise the relationship's current isFollow
 * chooses between unfollow and follow.
 */
package cn.symetix.gallavia.room.fullshow;

import android.view.View;

import cn.symetix.gallavia.login.LoginByThirdActivity;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.UserRelationship;

class SecondaryFollowClickListener implements View.OnClickListener {
	final FullLiveController controller;
	final UserRelationship relationship;

	SecondaryFollowClickListener(FullLiveController controller, UserRelationship relationship) {
		this.controller = controller;
		this.relationship = relationship;
	}
	
	@Override
	public void onClick(View v) {
		if (Session.getCurrentAccount().isAnonymous()) {
			LoginByThirdActivity.launch(controller.mContext);
			return;
		}
		
		if (controller.mSecondaryUser == null) return;
		
		// Unlike the first-mic listener, unfollowing here needs no confirmation dialog.
		if (relationship.isFollow) {
			relationship.unFollow(controller.mSecondaryUser.mUid);
		} else {
			relationship.follow(controller.mSecondaryUser.mUid);
		}
	}
}
