/*
 * Hosts a three-page ViewPager of song fragments under a row of three radio buttons and keeps the
 * two in step. A button tap moves the pager to page 0, 1 or 2. The page listener then checks only
 * the matching radio child and calls that fragment's onResume. For page 1 it also calls
 * retDowningNotify on it. onStart refreshes session progress and the downloaded songs. onResume
 * jumps to page 2 once when the application-wide selectWorkFragment flag is set, then clears the
 * flag.
 */
package cn.symetix.gallavia.songstudio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.UIUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.ULog;

public class SongStudioActivity extends BaseFragmentActivity {
	private ViewPager mPager;
	private SongStudioFragmentAdapter mAdapter;
	private RadioGroup groupHead;
	private RadioButton songRdBtn;
	private RadioButton accompanimentRdBtn;
	private RadioButton mySongRdBtn;

	/**
	 * Radio child i of groupHead is assumed to match pager page i. Each child is checked or
	 * unchecked by hand, so after any page change exactly the selected one is checked.
	 */
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			ULog.d(TAG, "onPageSelected ID = " + position);
			for (int i = 0; i < groupHead.getChildCount(); i++) {
				if (position == i) {
					((RadioButton) groupHead.getChildAt(position))
							.setChecked(true);
					// Calling onResume here lets the fragment's refresh logic run on every page
					// switch, not only when the activity itself resumes.
					mAdapter.getItem(position).onResume();
					// Page 1 must be a DownloadedSongFragment, otherwise this cast throws
					// ClassCastException.
					if (position == 1) {
						((DownloadedSongFragment) mAdapter.getItem(position))
								.retDowningNotify();
					}
				} else {
					((RadioButton) groupHead.getChildAt(i)).setChecked(false);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	public static void launch(Context c) {
		Intent intent = new Intent(c, SongStudioActivity.class);
		c.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the flag is already true while the base class runs its
		// setup.
		isRegisterUpdateUIReceiver = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songstudio_v3);
		// Resets the static mic fields in UIUtils each time this screen is created.
		UIUtils.GET_MIC = false;
		UIUtils.GET_MIC_STR = "";
		mAdapter = new SongStudioFragmentAdapter(getSupportFragmentManager(),
				new ComScrollViewOnTouch());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(mOnPageChangeListener);
		groupHead = (RadioGroup) findViewById(R.id.head_weibo_rb_group);
		songRdBtn = (RadioButton) findViewById(R.id.head_weibo_btn_left);
		songRdBtn.setOnClickListener(mOnClickListener);
		accompanimentRdBtn = (RadioButton) findViewById(R.id.head_weibo_btn_middle);
		accompanimentRdBtn.setOnClickListener(mOnClickListener);
		mySongRdBtn = (RadioButton) findViewById(R.id.head_weibo_btn_right);
		mySongRdBtn.setOnClickListener(mOnClickListener);
		// The back control is hidden; navigation goes through the bottom tab bar that
		// initBottomTab sets up next.
		findViewById(R.id.head_back).setVisibility(View.GONE);
		this.initBottomTab(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
		Session.getSharedSession().updateRobjAndProgress();
		Channel.updateDownloadSongs();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (KShareApplication.getInstance().selectWorkFragment) {
			// The flag is cleared right after the jump, so later resumes stay on whatever page the
			// user picked.
			mPager.setCurrentItem(2);
			KShareApplication.getInstance().selectWorkFragment = false;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each header button id maps to a fixed page index. The page listener above then updates the
	 * radio states, so this listener only moves the pager.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_weibo_btn_left:
				mPager.setCurrentItem(0);
				break;
			case R.id.head_weibo_btn_middle:
				mPager.setCurrentItem(1);
				break;
			case R.id.head_weibo_btn_right:
				mPager.setCurrentItem(2);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is handed to SnsService with this activity as context.
		SnsService.onActivityResult(requestCode, resultCode, data, this);
	}

}
