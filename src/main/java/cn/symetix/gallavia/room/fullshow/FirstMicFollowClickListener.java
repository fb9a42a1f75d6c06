/*
 * Handles a tap on the first-mic follow button. Anonymous accounts are sent to third-party login.
 * Otherwise the Boolean follow state stored as a tag on the controller's button decides between
 * two actions: asking for confirmation before unfollowing, or following straight away through the
 * shared relationship object.
 */
package cn.symetix.gallavia.room.fullshow;

import android.view.View;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.room.test.LiveObjectController;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.widget.MMAlert;

class FirstMicFollowClickListener implements View.OnClickListener {
	final FullLiveController controller;
	final UserRelationship relationship;

	FirstMicFollowClickListener(FullLiveController controller, UserRelationship relationship) {
		this.controller = controller;
		this.relationship = relationship;
	}
	
	@Override
	public void onClick(View v) {
		if (Session.getCurrentAccount().isAnonymous()) {
			LoginByThirdActivity.launch(controller.mContext);
			return;
		}
		if (controller.mUser == null) return;
		// The tag holds the last known follow state. If it is missing or not a Boolean, the state
		// is unknown and the tap does nothing.
		Object relation = controller.firstMicTextButton.getTag(R.id.key_attation_status);
		
		if (relation instanceof Boolean) {
			if ((Boolean) relation) {
				MMAlert.showMyAlertDialog(controller.mContext, controller.mContext.getResources().getString(R.string.tip),
						controller.mContext.getResources().getString(R.string.dialog_zone_cancel_attention_title),
						R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {
							@Override
							public void onClick(int which) {
								// 102: 确认取消关注
								if (which == 102) {
									relationship.unFollow(controller.mUser.mUid);
								}
							}
						});
			} else {
				// Unlike the unfollow call, follow also passes the room id under the "rid" key and
				// the Primary object index.
				relationship.follow(controller.mUser.mUid, "rid", controller.mRoom.rid, LiveObjectController.LiveObjectIndex.Primary);
			}
		}
	}
}
