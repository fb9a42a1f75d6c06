/*
 * Shows the live hall: a two-page ViewPager, header radio buttons and tab buttons kept in step
 * with it, a search button in the header's back slot, and a right header button. The right button
 * prompts anonymous users to log in, opens the account's own room, or starts room creation. Room
 * status comes from the Session's current account, checked in onCreate and again two seconds after
 * each resume, and the account is refreshed when it has no room.
 */
package cn.symetix.gallavia.room.livehall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.main.FriendsFragmentAdapter;
import cn.symetix.gallavia.room.edit.EditRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.Session;
import com.garretra.kshare.utils.KShareUtil;

public class LiveHallActivity extends BaseFragmentActivity {
	
	private RadioGroup groupHead;

	private TextView headTitle;

	private FriendsFragmentAdapter mAdapter;
	private ViewPager mPager;
	private TextView hottestLiveBtn, listeningLivedBtn;
	private ImageView headRight;

	public static void launch(Activity c) {

		Intent intent = new Intent(c, LiveHallActivity.class);
		c.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Assigned before super.onCreate, so it is already set while the base class's onCreate
		// runs.
		isRegisterUpdateUIReceiver = true;
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_livehall);
		initHeadView();

		mAdapter = new FriendsFragmentAdapter(getSupportFragmentManager(), new ComScrollViewOnTouch());
		// 实例化控件
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(mOnPageChangeListener);

		groupHead = (RadioGroup) findViewById(R.id.head_rb_group);
		hottestLiveBtn = (TextView) findViewById(R.id.btn_hot);
		// The hot tab starts selected to match page 0.
		hottestLiveBtn.setSelected(true);
		hottestLiveBtn.setOnClickListener(mOnClickListener);
		findViewById(R.id.head_rb_0).setOnClickListener(mOnClickListener);
		findViewById(R.id.head_rb_1).setOnClickListener(mOnClickListener);
		listeningLivedBtn = (TextView) findViewById(R.id.btn_listening);
		listeningLivedBtn.setOnClickListener(mOnClickListener);
		
		// Anonymous users and users with a known room get their icon now. Otherwise the account is
		// refreshed first, and the icon waits for the delayed call in onResume.
		if(Session.getCurrentAccount().isAnonymous() || Session.getCurrentAccount().mRoom != null) {
			setRoomStatu();
		} else {
			Session.getCurrentAccount().refresh();
		}
		
		initBottomTab(this);
	}

	private void initHeadView() {

		headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText(R.string.room_livehall);
		((ImageView) findViewById(R.id.head_back)).setImageResource(R.drawable.btn_livehall_search);
		findViewById(R.id.head_back).setOnClickListener(mOnClickListener);
		headRight = (ImageView) findViewById(R.id.head_right);
		headRight.setVisibility(View.VISIBLE);
		headRight.setOnClickListener(mOnClickListener);
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// 延迟刷新房间状态
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				setRoomStatu();
			}
		}, 2000);
	}
	
	/**
	 * Logged-in users with a room get the "my hall" icon. Everyone else, anonymous users included,
	 * triggers another account refresh and sees the create icon.
	 */
	private void setRoomStatu() {
		if(!Session.getCurrentAccount().isAnonymous() && Session.getCurrentAccount().mRoom != null) {
			headRight.setImageResource(R.drawable.btn_livehall_myhall);
		} else {
			Session.getCurrentAccount().refresh();
			headRight.setImageResource(R.drawable.btn_livehall_creat_hall);
		}
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			// Checks the radio button whose index equals the page and unchecks the rest; every
			// header child is cast to RadioButton.
			for (int i = 0; i < groupHead.getChildCount(); i++) {

				if (position == i) {
					((RadioButton) groupHead.getChildAt(position)).setChecked(true);
				} else {
					((RadioButton) groupHead.getChildAt(i)).setChecked(false);
				}
			}
		}

	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_hot:
			// The tab buttons and the header radio buttons share these cases; each case changes
			// the page and also sets both checks directly.
			case R.id.head_rb_0: {
				mPager.setCurrentItem(0);
				((RadioButton) groupHead.getChildAt(0)).setChecked(true);
				((RadioButton) groupHead.getChildAt(1)).setChecked(false);
				break;
			}
			case R.id.btn_listening:
			case R.id.head_rb_1: {
				mPager.setCurrentItem(1);
				((RadioButton) groupHead.getChildAt(1)).setChecked(true);
				((RadioButton) groupHead.getChildAt(0)).setChecked(false);
				break;
			}
			case R.id.head_back:
				SearchRoomActivity.launch(LiveHallActivity.this);
				break;
			case R.id.head_right:
				// The same anonymous and mRoom checks as setRoomStatu choose between the login
				// prompt, the user's own room and room creation.
				if(Session.getCurrentAccount().isAnonymous()) {
					KShareUtil.tipLoginDialog(LiveHallActivity.this);
				} else {
					if(Session.getCurrentAccount().mRoom != null) {
						LiveRoomShareObject.launch(LiveHallActivity.this, Session.getCurrentAccount().mRoom);
					} else {
						EditRoomActivity.launch(LiveHallActivity.this);
					}
				}
				break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

}
