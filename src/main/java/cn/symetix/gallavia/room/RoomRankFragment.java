/*
 * Shows a room's ranking. onStart sends a RoomRank request for the current account and the room
 * given to the constructor, and its listener fills the header with the user's own rank and the
 * list adapter with the ranked users. Tapping a row opens a user dialog unless the row is the
 * current user. The share button captures the rank layout as an image and launches a share
 * activity with the rank text. mRoomRank is replaced by the finished request and read later by the
 * share handler, so sharing before a result arrives only shows a toast.
 */
package cn.symetix.gallavia.room;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.share.ShareObject;
import cn.symetix.gallavia.share.ShareRoomActivity;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.widget.LevelSvgaView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Level;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomRank;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.utils.UIUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 房间排行榜页面
 * 
 */
@SuppressLint("ValidFragment")
public class RoomRankFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {

	private static final String TAG = "RoomRankFragment";
	
	private ListView mHotListView;
	private TextView mHeadRight;
	private TextView mTitle;
	private View mHeadBack;
	private View authIcon;

	/**
	 * Replaced by the finished request in onRequestFinished; onClick reads its mUser to decide
	 * whether sharing may proceed.
	 */
	private RoomRank mRoomRank = null;
	private RoomRankAdapter mRoomRankAdapter = null;
	/**
	 * Set only by the one-argument constructor; with the no-argument constructor it stays null, so
	 * initData sends no request and the share and user-dialog paths stop early.
	 */
	private Room room = null;
	/**
	 * Root view kept so the request callback and share handler can find header views;
	 * showCurrentUserScore returns at once while it is null.
	 */
	private View mCurrentView = null;

	public RoomRankFragment(){
		
	}
	
	public RoomRankFragment(Room r){
		room = r;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ULog.d(TAG, "onCreateView");
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.activity_roomrank_list_v3, null);
		mCurrentView = rootView;
		initView(rootView);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The request is sent on every onStart, so coming back to the fragment reloads the
		// ranking.
		initData();
	}

	private void initView(View view) {
		mTitle = (TextView)view.findViewById(R.id.head_title);
		mTitle.setText(R.string.rank);
		mHeadBack = view.findViewById(R.id.head_back);
		mHeadRight = (TextView) view.findViewById(R.id.head_right);
		// The share button is shown only when CommonUtil.hasSDPermission is set, since sharing
		// first saves an image to the gallery.
		if(CommonUtil.hasSDPermission){
		    mHeadRight.setVisibility(View.VISIBLE);
		    mHeadRight.setText(R.string.share);
		}else{
		    mHeadRight.setVisibility(View.GONE);
		}
		mHeadBack.setOnClickListener(this);
		mHeadRight.setOnClickListener(this);
		mHotListView = (ListView) view.findViewById(R.id.public_items_listview);
		// With these arguments image loading keeps running during slow scrolling but pauses during
		// flings.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoaderUtil.getInstance(), false, true);
		mHotListView.setOnScrollListener(listener);
		mRoomRankAdapter = new RoomRankAdapter(getActivity());
		mHotListView.setOnItemClickListener(this);
		mHotListView.setAdapter(mRoomRankAdapter);
		// onTouch returns true, so the header consumes every touch and taps on it do not fall
		// through to the views beneath.
		view.findViewById(R.id.roomrank_headview_layout).setOnTouchListener(this);
		authIcon = view.findViewById(R.id.face_page_user_auth);
	}

	private void initData() {
		if (room != null) {
			mRoomRank = new RoomRank(Session.getCurrentAccount().uid, room.rid);
			mRoomRank.setListener(new RoomRankRequestListener());
			mRoomRank.getRoomRank();
		}
	}

	private class RoomRankRequestListener extends SimpleRequestListener{
		
		@Override
		public void onRequestStarted(RequestObj rObj) {
			super.onRequestStarted(rObj);
		}
		
		@Override
		public void onRequestFinished(RequestObj rObj) {
			// Only a RoomRank result is used; the started and failed callbacks just defer to the
			// base listener, so a failed request leaves the screen as it was.
			if(rObj != null && rObj instanceof RoomRank){
				RoomRank rank = (RoomRank) rObj;
				mRoomRank = rank;
				showCurrentUserScore(rank.mUser);
				showRoomRankUsers(rank.mUsers);
			}
		}
		
		@Override
		public void onRequestFailed(RequestObj rObj) {
			super.onRequestFailed(rObj);
		}
	}
	
	
	private void showCurrentUserScore(User user) {
		// Guards against the response arriving after the view is gone or the activity is
		// finishing.
		if(mCurrentView == null || getActivity() == null || getActivity().isFinishing()) return;
		ImageView face_pager_head_image = (ImageView) mCurrentView.findViewById(R.id.face_pager_head_image);
		View layout = mCurrentView.findViewById(R.id.roomrank_headview_layout);
		// A null user hides the whole own-rank header.
		if(user == null){
			layout.setVisibility(View.GONE);
			
		}else{
			if(!TextUtils.isEmpty(user.getFace(null))){
				ImageLoaderUtil.getInstance().displayImage(user.getFace(null), face_pager_head_image, ImageUtil.getOvalDefaultOption());
			}
			
			if(!TextUtils.isEmpty(user.getFullName())){
				((TextView)mCurrentView.findViewById(R.id.face_pager_nickname)).setText(user.getFullName());
			}
			
			// A gender of 1 gets the boy icon; any other value, 0 included, gets the girl icon.
			if(user.mGender == 1){
				((ImageView)mCurrentView.findViewById(R.id.face_pager_sex)).setImageResource(R.drawable.zone_image_boy);
			}else{
				((ImageView)mCurrentView.findViewById(R.id.face_pager_sex)).setImageResource(R.drawable.zone_image_girl);
			}
			// Server text wins; otherwise a positive mRank becomes, for example, "第3名" for 3, and
			// zero or below falls back to the room_rank_50 string.
			String rank = user.mRankString;
			if(TextUtils.isEmpty(rank)){
			    if(user.mRank > 0){
			        rank = "第"+user.mRank+"名";
			    }else{
			        rank = getString(R.string.room_rank_50);
			    }
			}
			
			((TextView)mCurrentView.findViewById(R.id.face_page_user_rank)).setVisibility(View.VISIBLE);
			((TextView)mCurrentView.findViewById(R.id.face_page_user_no_rank)).setVisibility(View.GONE);
			((TextView)mCurrentView.findViewById(R.id.face_page_user_rank)).setText(rank);
			((TextView)mCurrentView.findViewById(R.id.face_page_user_no_rank)).setText(rank);
			((TextView)mCurrentView.findViewById(R.id.face_page_user_score)).setText(getString(R.string.high_score,user.mHighScore));
			
			// A negative rank hides the rank label, shows the no-rank label and replaces the score
			// text; both labels hold the same text, so whichever is shown reads correctly.
			if(user.mRank < 0){
			    ((TextView)mCurrentView.findViewById(R.id.face_page_user_rank)).setVisibility(View.GONE);
			    ((TextView)mCurrentView.findViewById(R.id.face_page_user_no_rank)).setVisibility(View.VISIBLE);
			    ((TextView)mCurrentView.findViewById(R.id.face_page_user_score)).setText(getString(R.string.no_high_score));
			}
			
			LevelSvgaView levelImage = ((LevelSvgaView)mCurrentView.findViewById(R.id.face_page_user_level));
			// The level badge is drawn 21dp high only for a positive level; otherwise the view is
			// left untouched.
			if(user.mLevel > 0){
				levelImage.show(user.mLevel, UIUtil.getInstance().dp2px(21.0F));
			}
			
			// The auth icon is shown, loaded from authIcon, only when auth_info is non-empty.
			if(!TextUtils.isEmpty(user.auth_info)){
				ImageLoaderUtil.displayImageBg(authIcon, user.authIcon, ImageUtil.getDefaultLevelOption());
				authIcon.setVisibility(View.VISIBLE);
			}else {
				authIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A null or empty list leaves the adapter's current rows in place.
	 */
	private void showRoomRankUsers(List<User> list) {
		if (list != null && list.size() != 0) {
			mRoomRankAdapter.refreshUI(list);
		}
	}
	
	/**
	 * Does nothing for a null item, for the current user's own row, or when no room was given.
	 */
	private void showUserDialog(User item){
		if(item == null) return;
		
		if(item.mUid != null && item.mUid.equals(Session.getCurrentAccount().uid))
			return;
		
		if(room != null)
		    LiveDialogUtil.showUserDialog(getActivity(), item, room);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
		    pop();
			break;
		case R.id.head_right:
		case R.id.head_right_margin:
			if (getActivity() != null) {
				
				// Sharing needs a loaded result with a user whose rank is not negative; otherwise
				// only a toast is shown.
				if(mRoomRank == null || mRoomRank.mUser == null || mRoomRank.mUser.mRank < 0){
					Toaster.showLongAtCenter(getActivity(), getString(R.string.no_room_rank));
					break;
				}
				if (room != null) {
					CameraUtil.saveViewImageToGallery(mCurrentView.findViewById(R.id.room_rank_layout),
							"room_share_pic", picPath -> {
					// Runs once the rank layout is saved as "room_share_pic"; share text is the
					// server string, else the bare number (rank 3 gives "3", without the 第…名
					// wrapping used in the header), else room_rank_50.
					String rank = mRoomRank.mUser.mRankString;
					if(TextUtils.isEmpty(rank)){
					    if(mRoomRank.mUser.mRank > 0){
					        rank = ""+mRoomRank.mUser.mRank;
					    }else{
					        rank = getString(R.string.room_rank_50);
					    }
					}
					ShareObject mShareObject = new ShareObject(room, ThirdConfig.ThirdInfoType.RoomRank, getString(R.string.share_rank_sina), null, rank);
					mShareObject.picPath = picPath;
					ShareRoomActivity.launch(getActivity(), mShareObject);
					});
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores positions outside the adapter's range before casting the item to User.
		if (position < 0 || position >= mRoomRankAdapter.getCount())
			return;

		User user = (User) mRoomRankAdapter.getItem(position);
		showUserDialog(user);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch on the header layout.
		return true;
	}

	@Override
	public boolean onBackPressed() {
		// Returns true so the host treats back as handled after popping.
		pop();
		return true;
	}
	
	/**
	 * Shared by back press and the head-back button: removes this fragment, then posts UIEvent(1)
	 * on the default EventBus.
	 */
	private void pop() {
	    KShareUtil.pop(this, getFragmentManager());
	    UIEvent e = new UIEvent(1);
        EventBus.getDefault().post(e);
	}
}
