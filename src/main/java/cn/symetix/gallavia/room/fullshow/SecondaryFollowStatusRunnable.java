/*
 * Hides the controller's secondary follow badge when the relationship reports a mutual follow
 * (isFollowed), and leaves it unchanged otherwise.
 */
package cn.symetix.gallavia.room.fullshow;

import android.view.View;

import com.garretra.kshare.requestobjs.UserRelationship;

class SecondaryFollowStatusRunnable implements Runnable {
	final FullLiveController controller;
	final UserRelationship relationship;

	SecondaryFollowStatusRunnable(FullLiveController controller, UserRelationship relationship) {
		this.controller = controller;
		this.relationship = relationship;
	}
	
	@Override
	public void run() {
		if (relationship.isFollowed) {
			// 互相关注时隐藏关注标识
			controller.secondaryFollowStatus.setVisibility(View.GONE);
		} 			
	}
}
