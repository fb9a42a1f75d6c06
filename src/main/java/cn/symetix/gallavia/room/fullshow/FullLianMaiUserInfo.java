/*
 * Shows one co-streaming participant's card (blurred background, avatar, nickname, mic-down button
 * and follow badge) inside a given root view, with is_left choosing the side. The constructor
 * looks up the child views once. bind fills them from a User and wires the clicks. updateRelation
 * asks the controller for follow info and keeps the badge's image, Boolean tag and visibility in
 * step with it. View tags cache the last loaded face URL and the last shown follow state, so
 * repeated binds skip redundant work.
 */
package cn.symetix.gallavia.room.fullshow;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.RxViewUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.agora.utils.ColorFilterTransformation;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.UserRelationship;

public class FullLianMaiUserInfo {
	
	public static final String TAG = "room_hc";
	
	final FullLiveController controller;
	final boolean is_left;
	
	final ViewGroup root;

	final ImageView iv_back;
	final View nickname_container;
	final View head_content_ll;
	final RoundedImageView iv_usericon;
	
	final TextView btn_down_mic;
	
	final TextView tv_nickname;
	public final ImageView iv_add_small;

	final TextView tv_hechang_number;//合唱个数或歌曲个数
	/**
	 * Application-wide handler, used to hide the follow badge one second after a mutual follow is
	 * seen.
	 */
	final Handler handler;

	FullLianMaiUserInfo(View root, FullLiveController controller, boolean is_left) {	

		this.controller = controller;
		this.is_left = is_left;	
		
		this.root = (ViewGroup) root;
		
		handler = KShareApplication.getInstance().getHandler();
		
		iv_back = (ImageView) root.findViewById(R.id.iv_back);
		
		nickname_container = root.findViewById(R.id.nickname_container);
		head_content_ll = root.findViewById(R.id.head_content_ll);
		iv_usericon = (RoundedImageView) root.findViewById(R.id.iv_usericon);
		
		btn_down_mic = (TextView) root.findViewById(R.id.btn_down_mic);
		tv_nickname = (TextView) root.findViewById(R.id.tv_nickname);
		
		iv_add_small = (ImageView) root.findViewById(R.id.iv_add_small);
		tv_hechang_number = (TextView) root.findViewById(R.id.tv_hechang_number);
		
		// Left and right cards get different opaque ARGB border colors.
		iv_usericon.setBorderColor(is_left ? 0xffec2d64 : 0xff40e7da);
	}
	
	void show(boolean show) {		
		// INVISIBLE rather than GONE, so the hidden card still keeps its space in the layout.
		root.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		
	}
	
	public boolean isShow() {
		return root.getVisibility() == View.VISIBLE;
	}
	
	void bind(final User user) {
		if (user == null) return;
		
		final boolean is_me = TextUtils.equals(Session.getCurrentAccount().uid, user.mUid);
		boolean is_record_controller = controller.isRecordController();
		
		if (user.mFace != null) {
			// The face URL is kept as the view tag, so a rebind with the same face skips a new
			// Glide load. The background image is drawn under a color filter of black at alpha
			// 0x80.
			if (!TextUtils.equals((String) iv_back.getTag(), user.mFace)) {
				GlideApp.with(iv_back).load(user.mFace).centerCrop()
				.apply(RequestOptions.bitmapTransform(new ColorFilterTransformation(0x80000000)))
				.into(iv_back);
				iv_back.setTag(user.mFace);
			}

			if (!TextUtils.equals((String) iv_usericon.getTag(), user.mFace)) {
				GlideApp.with(iv_usericon).load(user.mFace).centerCrop()
				.into(iv_usericon);
				iv_usericon.setTag(user.mFace);
			}
		}
		
		// Names longer than six characters are cut to six plus an ellipsis, so "abcdefgh" becomes
		// "abcdef...". A null name stays null.
		String nickname = user.mNickname != null && user.mNickname.length() > 6 ? user.mNickname.substring(0, 6) + "..." : user.mNickname;				
		// The text is only set when it differs from what is already shown.
		if (!TextUtils.equals(tv_nickname.getText(), nickname)) {
			tv_nickname.setText(nickname);
		}

		// 自己是视频录制端
		if (is_me && is_record_controller) {
			// This is one's own card on the recording side, so it has no follow badge. The left
			// card never shows mic-down; the right card shows it only when room data exists and
			// its joinmode is not 2.
			iv_add_small.setVisibility(View.GONE);
			if (is_left) {
				btn_down_mic.setVisibility(View.GONE);
			} else {
				Room room_data = LiveRoomShareObject.getInstance().getRoom();
				if (room_data != null && room_data.joinmode != 2) {
					btn_down_mic.setVisibility(View.VISIBLE);
				} else {
					btn_down_mic.setVisibility(View.GONE);
				}
			}
			
			// The throttled click handler is attached only when the button ended up visible.
			if (btn_down_mic.getVisibility() == View.VISIBLE) {
				RxViewUtils.OnClickListener click_listener = new RxViewUtils.OnClickListener() {
					@Override
					public void OnClick(View view) {
						// 自己是视频录制端
			    		controller.showSecondDownloadMicDialog();
					}
				};
				RxViewUtils.throttleClick(btn_down_mic, click_listener);
			}
			
		} else {
			// Every other case hides mic-down. Tapping the nickname or avatar opens the user
			// dialog for someone else and does nothing on one's own card.
			btn_down_mic.setVisibility(ViewGroup.GONE);
			
			// 点击用户信息会弹出菜单
			RxViewUtils.OnClickListener click_listener = new RxViewUtils.OnClickListener() {
				@Override
				public void OnClick(View view) {
					if (is_me) {// 点击自己，啥也不干
						return;
					}					
					// 不是我，点击头像弹出用户信息
					LiveDialogUtil.showUserDialog(controller.mContext, user, controller.mRoom);
				}
			};
			RxViewUtils.throttleClick(tv_nickname, click_listener);
			RxViewUtils.throttleClick(iv_usericon, click_listener);
			
			if (!is_me) {				
				// Follow state is only looked up for other users.
				updateRelation(user);
			}
		}
		
		// This runs after both branches, so one's own card never shows the badge, even if an
		// earlier bind made it visible.
		if (is_me) {
			// 是自己，不显示加关注
			iv_add_small.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Resets the badge tag to false, then compares the relation fetched by the controller with the
	 * tag. A follow that is already shown is left alone. A new follow switches to the followed
	 * icon and, if the follow is mutual, hides the badge after 1000 ms. No follow shows the
	 * unfollowed icon. The badge's click then toggles follow through the same relationship object.
	 */
	public void updateRelation(final User user) {
		if (user == null) return;
		
        iv_add_small.setTag(Boolean.valueOf(false));

		controller.runAfterFollowInfo(user, (final UserRelationship relationship) -> {

    			Object obj = iv_add_small.getTag();
    			// With no tag, a hidden badge counts as already followed. Otherwise the Boolean
    			// tag is the last state shown.
    			boolean is_follow = obj == null && !(obj instanceof Boolean) ? iv_add_small.getVisibility() != View.VISIBLE : ((Boolean)obj).booleanValue();
    			
    			if (relationship.isFollow) {
    				// 已关注则显示已关注标识; 原来已关注，不再处理
        			if (is_follow) {
        				return;
        			}
        			iv_add_small.setImageResource(R.drawable.icon_status_followed);
                    iv_add_small.setTag(Boolean.valueOf(true));
    				
    	    		// After one second a mutual follow (isFollowed) hides the badge, while a
    	    		// one-way follow keeps the followed icon on screen.
    	    		handler.postDelayed(new Runnable() {

    					@Override
    					public void run() {
    						if (relationship.isFollowed) {
    		    				// 1s后隐藏互相关注标识
    		    				iv_add_small.setVisibility(View.GONE);
    		    			} 
    					}
    	    			
    	    		}, 1000);
    			} else {
    				// 屬於未關注
                    iv_add_small.setVisibility(View.VISIBLE);
                    iv_add_small.setImageResource(R.drawable.icon_status_unfollowed);
    				iv_add_small.setTag(Boolean.valueOf(false));
    			}        		

    			// The listener is replaced on every callback. Anonymous users go to login first,
    			// and the action taken follows the relationship's isFollow at the moment of the
    			// tap.
    			iv_add_small.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					if (Session.getCurrentAccount().isAnonymous()) {
    						LoginByThirdActivity.launch(controller.mContext);
    						return;
    					}
    					
    					if (user == null) return;
    					
    					if (relationship.isFollow) {
    						relationship.unFollow(user.mUid);
    					} else {
    						relationship.follow(user.mUid);
    					}
    					
    				}
    	        });
    	});
    	
	}
}
