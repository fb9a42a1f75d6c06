/*
 * Shows a room's ranking. The caller passes a Room through launch. initData reads it back from the
 * intent and sends a RoomRank request for the current account and that room's rid. When the
 * request finishes, the listener stores the returned RoomRank, fills the header with the current
 * user's own entry and hands the ranked user list to RoomRankAdapter. The share button relies on
 * that stored result: it snapshots the rank layout to an image and opens the share screen with the
 * rank text.
 */
package cn.symetix.gallavia.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.share.ShareObject;
import cn.symetix.gallavia.share.ShareRoomActivity;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.widget.LevelSvgaView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomRank;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.List;

public class RoomRankActivity extends BaseFragmentActivity implements View.OnClickListener {

	private final static String TAG = "RoomRankActivity";
	/**
	 * Intent extra key; launch writes the Room under it and initData reads it back, so both must
	 * use the same key.
	 */
	private static final String ROOM = "room";

	private TextView mTitle;
	private View mHeadBack;
	private ListView mHotListView;
	/**
	 * Null until a request finishes; onRequestFinished replaces it with the returned object, and
	 * onClick checks it before sharing.
	 */
	private RoomRank mRoomRank = null;
	private RoomRankAdapter mRoomRankAdapter = null;
	/**
	 * Read from the intent in initData; if it is null, no request is sent and sharing does
	 * nothing.
	 */
	private Room room;
	private TextView mHeadRight;

	public static void launch(Context context, Room room) {
		ULog.d(TAG, "launch");
		Intent intent = new Intent(context, RoomRankActivity.class);
		// The intent is built before this check, so a null room means nothing is started and no
		// error is shown.
		if (room == null)
			return;
		intent.putExtra(ROOM, room);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roomrank_list_v3);
		initView();
		// initView must run first because the request callbacks write into the views and adapter
		// that it sets up.
		initData();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.head_title);
		mTitle.setText(R.string.rank);
		mHeadBack = findViewById(R.id.head_left_back);
		mHeadRight = (TextView) findViewById(R.id.head_right_margin);
		mHeadRight.setVisibility(View.VISIBLE);
		mHeadRight.setText(R.string.share);

		mHeadBack.setOnClickListener(this);
		mHeadRight.setOnClickListener(this);
		mHotListView = (ListView) findViewById(R.id.public_items_listview);
		// pauseOnScroll is false and pauseOnFling is true, so image loading pauses only while the
		// list flings.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoaderUtil.getInstance(), false, true);
		mHotListView.setOnScrollListener(listener);
		// The adapter starts empty; rows appear only after showRoomRankUsers refreshes it with the
		// request result.
		mRoomRankAdapter = new RoomRankAdapter(this);
		mHotListView.setAdapter(mRoomRankAdapter);
	}

	private void initData() {
		room = (Room) getIntent().getSerializableExtra(ROOM);
		if (room == null)
			return;
		mRoomRank = new RoomRank(Session.getCurrentAccount().uid, room.rid);
		mRoomRank.setListener(new RoomRankRequestListener());
		mRoomRank.getRoomRank();
	}

	private class RoomRankRequestListener extends SimpleRequestListener {
		@Override
		public void onRequestStarted(RequestObj request) {
			super.onRequestStarted(request);
		}

		@Override
		public void onRequestFinished(RequestObj request) {
			// Only RoomRank results are handled. Storing the returned object lets the share button
			// read the latest user rank.
			if (request != null && request instanceof RoomRank) {
				RoomRank rank = (RoomRank) request;
				mRoomRank = rank;
				showCurrentUserScore(rank.mUser);
				showRoomRankUsers(rank.mUsers);
			}
		}

		@Override
		public void onRequestFailed(RequestObj request) {
			super.onRequestFailed(request);
		}
	}

	/**
	 * A null user hides the whole header layout. Avatar and name are only set when non-empty, so
	 * the layout's defaults remain otherwise.
	 */
	private void showCurrentUserScore(User user) {
		ImageView faceImage = (ImageView) findViewById(R.id.face_pager_head_image);
		View userLayout = findViewById(R.id.roomrank_headview_layout);
		if (user == null) {
			userLayout.setVisibility(View.GONE);
			return;
		}
		if (!TextUtils.isEmpty(user.getFace(null))) {
			ImageLoaderUtil.getInstance().displayImage(user.getFace(null), faceImage, ImageUtil.getOvalDefaultOption());
		}
		if (!TextUtils.isEmpty(user.getFullName())) {
			TextView userniarmeText = (TextView) findViewById(R.id.face_pager_nickname);
			userniarmeText.setText(user.getFullName());
		}
		// mGender 1 selects the boy icon; any other value, including 0, selects the girl icon.
		if (user.mGender == 1)
			((ImageView) findViewById(R.id.face_pager_sex)).setImageResource(R.drawable.zone_image_boy);
		else
			((ImageView) findViewById(R.id.face_pager_sex)).setImageResource(R.drawable.zone_image_girl);
		
		// mRankString takes priority. If it is empty, a positive mRank is formatted into the rank
		// text (for example, mRank 3 puts 3 in it); zero or negative falls back to room_rank_50.
		String strRank = user.mRankString;
		if (TextUtils.isEmpty(strRank)) {
			if (user.mRank > 0)
				strRank = "第" + user.mRank + "名";
			else
				strRank = getString(R.string.room_rank_50);
		}
		((TextView) findViewById(R.id.face_page_user_rank)).setVisibility(View.VISIBLE); 
		((TextView) findViewById(R.id.face_page_user_no_rank)).setVisibility(View.GONE); 
		((TextView) findViewById(R.id.face_page_user_rank)).setText(strRank);
		((TextView) findViewById(R.id.face_page_user_no_rank)).setText(strRank);
		((TextView) findViewById(R.id.face_page_user_score)).setText(getString(R.string.high_score, user.mHighScore));
		// A negative rank swaps to the no-rank view and replaces the score text. Rank 0 keeps the
		// rank view, showing the room_rank_50 text. Both views get the same string, so whichever
		// is visible reads correctly.
		if (user.mRank < 0) {
			((TextView) findViewById(R.id.face_page_user_rank)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.face_page_user_no_rank)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.face_page_user_score)).setText(getString(R.string.no_high_score));
		}
		LevelSvgaView svgaView = (LevelSvgaView) findViewById(R.id.face_page_user_level);

		// The level animation is shown only for a positive level; otherwise the view is left
		// untouched.
		if (user.mLevel > 0) {
			svgaView.show(user.mLevel, UIUtil.getInstance().dp2px(21.0F));
		}

		// Visibility follows auth_info, while the badge image itself comes from authIcon.
		if (!TextUtils.isEmpty(user.auth_info)) {
			ImageLoaderUtil.displayImageBg(findViewById(R.id.face_page_user_auth), user.authIcon,
					ImageUtil.getDefaultLevelOption());
			findViewById(R.id.face_page_user_auth).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.face_page_user_auth).setVisibility(View.GONE);
		}

	}

	private void showRoomRankUsers(List<User> users) {
		// A null or empty list returns early, so the adapter keeps its previous (initially empty)
		// rows.
		if (users == null || users.size() == 0)
			return;
		mRoomRankAdapter.refreshUI(users);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_back:
			finish();
			break;
		case R.id.head_right_margin:
			// Sharing needs a finished rank result with mRank of 0 or more; a missing user or a
			// negative rank only shows a toast.
			if (mRoomRank != null && mRoomRank.mUser != null && mRoomRank.mUser.mRank >= 0) {
				if (room != null) {
					// Saves a bitmap of room_rank_layout under the name room_share_pic, then
					// passes the file path to the callback.
					CameraUtil.saveViewImageToGallery(findViewById(R.id.room_rank_layout),
							"room_share_pic", new CameraUtil.RetStringRunner() {
								@Override
								public void run(String filePath) {
									// An empty path returns without opening the share screen.
									if (TextUtils.isEmpty(filePath)) {
										return;
									}
									// Unlike the header, a positive rank is shared as the bare
									// number (for example, mRank 5 gives "5"). Zero or negative
									// uses room_rank_50.
									String strRank = mRoomRank.mUser.mRankString;
									if (TextUtils.isEmpty(strRank)) {
										if (mRoomRank.mUser.mRank > 0)
											strRank = mRoomRank.mUser.mRank + "";
										else
											strRank = getString(R.string.room_rank_50);
									}
									ShareObject so = new ShareObject(room, ThirdConfig.ThirdInfoType.RoomRank,
											getString(R.string.share_rank_sina), null, strRank);
									so.picPath = filePath;
									ShareRoomActivity.launch(RoomRankActivity.this, so);
								}
							});
				}
			} else {
				Toaster.showLongAtCenter(RoomRankActivity.this, getString(R.string.no_room_rank));
			}
			break;
		default:
			break;
		}
	}
}
