/*
 * Hosts a three-page tab pager with a radio-button header kept in step with it, plus a room button
 * whose label and action depend on whether the session account is logged in and has a room.
 * onCreate records the running state in preferences, builds the views, checks for updates, starts
 * the update-notify service for logged-in users, and refreshes the account when its room is still
 * unknown. Each resume schedules a single room-label update four seconds later, which onPause
 * cancels. Back must be pressed twice within three seconds to exit. Destroying the activity tears
 * down the application and kills the process.
 */
package cn.symetix.gallavia.main;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.edit.EditRoomActivity;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.UpdateInfo;
import com.garretra.kshare.service.UpdateNotifyService;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

public class MainActivity extends BaseFragmentActivity {

	private RadioGroup groupHead;
	private RadioButton songRdBtn, accompanimentRdBtn, mySongRdBtn;
	private Button headRoomBtn;
	private MainTabViewPage mPager;
	private MainFragmentAdapter mAdapter;
	
	/**
	 * Static flag, true from onCreate to onDestroy; onCreate also saves it to the preference
	 * "HotActivity_isRunning".
	 */
	public static boolean isRunning = false;
	
	private final Handler mRoomStatusHandler = new Handler();
	/**
	 * Keeps the most recently posted runnable so onPause can remove exactly that one.
	 */
	private Runnable mRoomStatusRunnable;
	

	public static void launch(Context c) {
		Intent intent = new Intent(c, MainActivity.class);
		c.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already in place while the base class's
		// onCreate runs.
		isRegisterUpdateUIReceiver = true;
		super.onCreate(savedInstanceState);
		isRunning = true;
		PreferencesUtils.savePrefBoolean(MainActivity.this, "HotActivity_isRunning", isRunning);
		setContentView(R.layout.activity_main_v4);
		initView();
		initDate();
        initLocation();
 	}
	
	private void showLocation(Location location, String head) {
        // A null location is only logged; a real fix is both logged and toasted.
        if(location != null) {
            String latitude = Double.toString(location.getLatitude());
            String longitude = Double.toString(location.getLongitude());
            String altitude = Double.toString(location.getAltitude());
            String financeInfo = head + ": latitude:" + latitude +
                    " longitude:" + longitude + " altitude:" + altitude +
                    " ";
            ULog.d(TAG, financeInfo);
            Toaster.showShortAtCenter(MainActivity.this, financeInfo);
        } else {
        	ULog.d(TAG, "location " + head);
        }
    }
	
	/**
	 * Each callback logs its event; only onLocationChanged goes on to format and show the fix.
	 */
	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onProviderDisabled(String provider) {
			ULog.d(TAG, "onProviderDisabled: " + provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
			ULog.d(TAG, "onProviderEnabled: " + provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
            ULog.d(TAG, "onStatusChanged: " + provider +
                    "; status: " + status);
		}

		@Override
		public void onLocationChanged(Location location) {
            showLocation(location, "listener");
		}
	};
	
    private void initLocation() {
    }

	private void initView() {
		mAdapter = new MainFragmentAdapter(getSupportFragmentManager());

		mPager = (MainTabViewPage) findViewById(R.id.pager);
		// The offscreen limit equals the page count, so every page stays alive when the user
		// switches tabs.
		mPager.setOffscreenPageLimit(mAdapter.getCount());
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(mOnPageChangeListener);

		groupHead = (RadioGroup) findViewById(R.id.head_weibo_rb_group);
		songRdBtn = (RadioButton) findViewById(R.id.head_weibo_btn_left);
		songRdBtn.setOnClickListener(mOnClickListener);

		accompanimentRdBtn = (RadioButton) findViewById(R.id.head_weibo_btn_middle);
		accompanimentRdBtn.setOnClickListener(mOnClickListener);

		mySongRdBtn = (RadioButton) findViewById(R.id.head_weibo_btn_right);
		mySongRdBtn.setOnClickListener(mOnClickListener);

		// Opens on the middle page (index 1), which the middle radio button also selects.
		mPager.setCurrentItem(1);
		
		headRoomBtn = (Button) findViewById(R.id.head_room_btn);
		headRoomBtn.setOnClickListener(mOnClickListener);
		initBottomTab(this);
	}

	private void initDate() {
		UpdateInfo.checkUpdateInfo(this);
		// A logged-in account with no room yet is refreshed instead of labelled; anonymous or
		// room-known accounts are labelled immediately by setRoomStatu.
		if(!Session.getCurrentAccount().isAnonymous())// 表示已经登录
			startService(new Intent(this, UpdateNotifyService.class)); 

		// Check room status
		if(!Session.getCurrentAccount().isAnonymous() && Session.getCurrentAccount().mRoom == null)
			Session.getCurrentAccount().refresh();
		else
			setRoomStatu();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
		//全局更新当前正在上传的歌曲
		Session.getSharedSession().updateRobjAndProgress();	
		//更新最新下载的歌曲的id
		Channel.updateDownloadSongs();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posted once per resume rather than repeating: the label updates 4000 ms after each
		// resume, and the field is reassigned each time.
		mRoomStatusHandler.postDelayed(mRoomStatusRunnable = new Runnable() {
			
			@Override
			public void run() {
				setRoomStatu();
			}
		}, 4000);
	}
	
	private void setRoomStatu() {
		// A logged-in account with a room gets the "my room" label; every other case, anonymous
		// included, asks for a refresh and shows the not-opened label.
		if(Session.getCurrentAccount().isAnonymous() == false && Session.getCurrentAccount().mRoom != null) {
			headRoomBtn.setText(R.string.zone_room_my);
		} else {
			Session.getCurrentAccount().refresh();
			headRoomBtn.setText(R.string.zone_room_noopen_my);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ULog.e(TAG, "onPause");
		// Removes the pending label update so it does not fire while the activity is paused.
		mRoomStatusHandler.removeCallbacks(mRoomStatusRunnable);
		System.gc();
		isRunningInBg = false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Because the process is killed here, finishing this activity ends the whole app.
		KShareApplication.getInstance().onDestroy();
		isRunning = false;
		ULog.d(TAG, "HotActivity onDestroy " + this);
		CommonUtil.killProcess(MainActivity.this);
	}
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			ULog.d(TAG, "onPageSelected ID = " + position);
			// Assumes the header's children are RadioButtons in page order; for example, position
			// 2 unchecks children 0 and 1 and checks child 2.
			for (int i = 0; i < groupHead.getChildCount(); i++) {
				if (position == i) {
					((RadioButton) groupHead.getChildAt(position)).setChecked(true);
				} else
					((RadioButton) groupHead.getChildAt(i)).setChecked(false);
			}
		}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.head_weibo_btn_left:
				mPager.setCurrentItem(0);
				break;
			case R.id.head_weibo_btn_middle:
				mPager.setCurrentItem(1);
				break;
			case R.id.head_weibo_btn_right:
				mPager.setCurrentItem(2);
				break;
			case R.id.head_room_btn:
				// An anonymous user gets a login prompt, a user with a room opens it, and a user
				// without one goes to the room editor.
				if(Session.getCurrentAccount().isAnonymous())
					KShareUtil.tipLoginDialog(MainActivity.this);
				else if(Session.getCurrentAccount().mRoom != null) {
					LiveRoomShareObject.launch(MainActivity.this, Session.getCurrentAccount().mRoom);
				} else {
					EditRoomActivity.launch(MainActivity.this);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Time of the last back press that showed the exit tip; starting at 0 makes the first press
	 * always show it.
	 */
	private long firstClickBackTime = 0;
	
	@Override  
    public boolean dispatchKeyEvent(KeyEvent event) {  
        // Example: a press at t=0 shows the tip, records the time and returns false; a press at
        // t=2000 ms falls within 3000 ms, so doFinish runs and the event still goes to super; a
        // press at t=5000 ms shows the tip again.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
        	if(System.currentTimeMillis() - firstClickBackTime > 3000) {
				Toaster.showLong(this, R.string.exit_tip_text);
				firstClickBackTime = System.currentTimeMillis();
				return false;
        	}
        	
        	doFinish();
        }  
        return super.dispatchKeyEvent(event);    
    }  
	
	public void doFinish() {
		// Saves the playlist mode and stops the player before finishing, so the next start reads
		// the saved mode.
		PreferencesUtils.savePrefInt(MainActivity.this, "playlist_mode", KShareApplication.getInstance().playlist_mode);
		KShareApplication.getInstance().getPlayerEngineInterface().stop();
		ULog.d(TAG, "MainActivity finish " + this);
		MainActivity.this.finish();
	}
}
