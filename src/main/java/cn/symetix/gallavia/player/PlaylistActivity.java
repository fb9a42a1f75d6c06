/*
 * Shows the playlist in two pages, online songs at index 0 and downloaded songs at index 1,
 * switched either by swiping the pager or by the header radio buttons and tab texts, which are
 * checked in step with the page. A header button toggles an edit mode held in the static MODE and
 * passed to the current page's fragment, and another toggles the player engine's playlist between
 * normal and single-repeat playback. A broadcast receiver counts download notifications in the
 * static DOWN_COUNT and shows the count as a badge, cleared when the download page is shown. The
 * title shows the current page's song count, updated on page change and through DataSetListener.
 */
package cn.symetix.gallavia.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.Playlist.PlaylistPlaybackMode;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

public class PlaylistActivity extends BaseFragmentActivity {

	/**
	 * Handed to the fragment adapter so a page can report a list size; the activity shows it in
	 * the title.
	 */
	public interface DataSetListener {
		public void onChange(int c);
	}
	
	// 正常模式
	public static final int NORMAL_MODE = 1;
	// 编辑模式
	public static final int EDIT_MODE = 2;

	/**
	 * Static, so it is shared beyond one instance and outlives it; onCreate and onDestroy both
	 * reset it to NORMAL_MODE.
	 */
	public static int MODE = NORMAL_MODE;

	/**
	 * Number of download notifications received since the download page was last shown; static, so
	 * it carries over between openings of this screen.
	 */
	public static int DOWN_COUNT = 0;

	private MyViewPage mPager;
	private Button btnPlayMode;
	private TextView onlineBtn;
	private TextView downloadBtn;

	private RadioGroup groupHead;

	private TextView headTitle;
	private Button headRight;

	private PlaylistFragmentAdapter mAdapter;

	public static void launch(Activity c) {
		Intent intent = new Intent(c, PlaylistActivity.class);
		c.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_playlist);
		MODE = NORMAL_MODE;
		// Runs before setTitleCount below, which writes to the headTitle view found here.
		initHeadView();
		mAdapter = new PlaylistFragmentAdapter(getSupportFragmentManager(), mDataSetListener);

		mPager = (MyViewPage) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(mOnPageChangeListener);

		groupHead = (RadioGroup) findViewById(R.id.head_rb_group);
		onlineBtn = (TextView) findViewById(R.id.btn_playlist_online);
		onlineBtn.setSelected(true);
		onlineBtn.setOnClickListener(mOnClickListener);
		findViewById(R.id.head_rb_0).setOnClickListener(mOnClickListener);
		findViewById(R.id.head_rb_1).setOnClickListener(mOnClickListener);
		downloadBtn = (TextView) findViewById(R.id.btn_playlist_download);
		downloadBtn.setOnClickListener(mOnClickListener);
		// The stored playlist mode picks the opening page: 0 opens the online page and shows its
		// count, and any other value opens the download page and clears the badge count.
		if (KShareApplication.getInstance().playlist_mode == 0) {
			mPager.setCurrentItem(0);
			setTitleCount(((BaseFragment) mAdapter.getItem(0)).getListSize());
		} else {
			mPager.setCurrentItem(1);
			DOWN_COUNT = 0;
		}

		// Registered with this activity as context; onDestroy unregisters it through the same
		// context.
		registerUpdateUIReceiver(this);
		KShareUtil.setNumUpIcon(DOWN_COUNT, (Button) findViewById(R.id.notify_count_middle));
	}

	private void initHeadView() {
		headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText(R.string.playlist_title);
		findViewById(R.id.head_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headRight = (Button) findViewById(R.id.head_right);
		headRight.setVisibility(View.VISIBLE);
		headRight.setText(R.string.zone_editself);
		// This button and the bottom complete button both toggle edit mode through the same
		// listener.
		headRight.setOnClickListener(listModeOnClickListener);
		findViewById(R.id.playlist_complete_btn).setOnClickListener(listModeOnClickListener);
		findViewById(R.id.playlist_clean_up_btn).setOnClickListener(cleanUpEmptyOnClickListener);

		btnPlayMode = (Button) findViewById(R.id.head_right_btn1);
		btnPlayMode.setVisibility(View.VISIBLE);
		// Starts with the repeat image; onResume replaces it to match the engine's actual mode.
		btnPlayMode.setBackgroundResource(R.drawable.btn_play_repeat);
		btnPlayMode.setOnClickListener(playModeOnClickListener);
	}

	private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
		// After a page change, checks only the radio button at the new position, refreshes that
		// page's fragment and shows its list size in the title; reaching the download page clears
		// the badge count and redraws it.
		@Override
		public void onPageSelected(int position) {
			// 设置头部RadioButton的选中状态
			for (int i = 0; i < groupHead.getChildCount(); i++) {
				if (position == i) {
					((RadioButton) groupHead.getChildAt(position)).setChecked(true);
				} else {
					((RadioButton) groupHead.getChildAt(i)).setChecked(false);
				}
			}

			// 刷新
			((BaseFragment) mAdapter.getItem(position)).notifyDataSetChanged();
			// 修改title数量
			setTitleCount(((BaseFragment) mAdapter.getItem(position)).getListSize());

			// 视图切换到下载内容时，重置下载通知为0
			if (position == 1) {
				DOWN_COUNT = 0;
				KShareUtil.setNumUpIcon(DOWN_COUNT, (Button) findViewById(R.id.notify_count_middle));
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each radio button and its tab text select the same page, and the radio states are
			// set by hand so getCheckedFragment reads the right tab.
			switch (v.getId()) {
			case R.id.head_rb_0:
			case R.id.btn_playlist_online:
				mPager.setCurrentItem(0);
				((RadioButton) groupHead.getChildAt(0)).setChecked(true);
				((RadioButton) groupHead.getChildAt(1)).setChecked(false);
				break;
			case R.id.head_rb_1:
			case R.id.btn_playlist_download:
				mPager.setCurrentItem(1);
				((RadioButton) groupHead.getChildAt(1)).setChecked(true);
				((RadioButton) groupHead.getChildAt(0)).setChecked(false);
				break;
			default:
				break;
			}
		}
	};

	private OnClickListener cleanUpEmptyOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Confirmation is asked only for a non-empty list; an empty one just shows a toast.
			if(getCheckedFragment().getListSize() > 0) {
				createUploadDialog();
			}
			else
				Toaster.showLong(PlaylistActivity.this, "列表已经是空的了");
		}
	};

	private OnClickListener listModeOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Edit mode hides the edit and play-mode buttons, slides the bottom bar in and slides
			// the tab header out; leaving it reverses each step and restores the edit label.
			if (MODE == NORMAL_MODE) {
				MODE = EDIT_MODE;
				headRight.setVisibility(View.GONE);
				btnPlayMode.setVisibility(View.GONE);
				findViewById(R.id.playlist_bottom_btn).setAnimation(
						AnimationUtils.loadAnimation(PlaylistActivity.this, R.anim.slide_in_from_bottom));
				findViewById(R.id.head_rb_group_linearlayout).setAnimation(
						AnimationUtils.loadAnimation(PlaylistActivity.this, R.anim.slide_out_to_top));
				findViewById(R.id.playlist_bottom_btn).setVisibility(View.VISIBLE);
				findViewById(R.id.head_rb_group_linearlayout).setVisibility(View.GONE);
			} else {
				MODE = NORMAL_MODE;
				headRight.setText(R.string.zone_editself);
				headRight.setVisibility(View.VISIBLE);
				btnPlayMode.setVisibility(View.VISIBLE);
				findViewById(R.id.playlist_bottom_btn).setAnimation(
						AnimationUtils.loadAnimation(PlaylistActivity.this, R.anim.slide_out_to_bottom));
				findViewById(R.id.head_rb_group_linearlayout).setAnimation(
						AnimationUtils.loadAnimation(PlaylistActivity.this, R.anim.slide_in_from_top));
				findViewById(R.id.playlist_bottom_btn).setVisibility(View.GONE);
				findViewById(R.id.head_rb_group_linearlayout).setVisibility(View.VISIBLE);
			}
			// Only the fragment of the checked tab is given the new mode.
			getCheckedFragment().setMode(MODE);
		}
	};

	private OnClickListener playModeOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no playlist in the engine the click does nothing. NORMAL becomes REPEAT with
			// the repeat image; any other mode becomes NORMAL with the circulate image, and each
			// change is confirmed by a toast.
			if (getPlayerEngine().getPlaylist() != null) {
				if (getPlayerEngine().getPlaylist().getPlaylistPlaybackMode() == PlaylistPlaybackMode.NORMAL) {
					getPlayerEngine().getPlaylist().setPlaylistPlaybackMode(PlaylistPlaybackMode.REPEAT);
					btnPlayMode.setBackgroundResource(R.drawable.btn_play_repeat);
					Toaster.showLongAtCenter(PlaylistActivity.this, "单曲循环");
				} else {
					getPlayerEngine().getPlaylist().setPlaylistPlaybackMode(PlaylistPlaybackMode.NORMAL);
					btnPlayMode.setBackgroundResource(R.drawable.btn_play_circulate);
					Toaster.showLongAtCenter(PlaylistActivity.this, "列表循环");
				}
			}
		}
	};

	private void createUploadDialog() {
		String[] items = { "确认" };
		// The list has one item, so whichButton 0 is the confirm choice and clears the checked
		// page's fragment.
		MMAlert.showAlertListView(PlaylistActivity.this, "确认清空所有的歌曲列表吗？", items, null, true, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					BaseFragment fragment = getCheckedFragment();
					fragment.cleanup();
					break;
				}
			}
		});
	}

	private BaseFragment getCheckedFragment() {
		// The current page is read from the first radio button, not from the pager; the click and
		// page listeners keep the two in step.
		return (((RadioButton) groupHead.getChildAt(0)).isChecked() ? (PlaylistOnlineFragment) mAdapter.getItem(0)
				: (PlaylistDownloadFragment) mAdapter.getItem(1));
	}

	@Override
	public void onResume() {
		// Matches the play-mode image to the engine's mode, which may have changed while this
		// screen was away, and corrects the default image set in initHeadView.
		if (getPlayerEngine().getPlaylist() != null) {
			if (getPlayerEngine().getPlaylist().getPlaylistPlaybackMode() == PlaylistPlaybackMode.NORMAL) {
				btnPlayMode.setBackgroundResource(R.drawable.btn_play_circulate);
			} else
				btnPlayMode.setBackgroundResource(R.drawable.btn_play_repeat);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered before teardown, and MODE is reset so the next opening
		// starts in normal mode.
		unregisterGetMicReceiver(this);
		super.onDestroy();
		MODE = NORMAL_MODE;
	}

	private void setTitleCount(int count) {
		// A count of zero shows an empty marker instead of a number.
		if (count == 0)
			headTitle.setText(getString(R.string.playlist_title) + "  (空)");
		else
			headTitle.setText(getString(R.string.playlist_title) + "  (共" + count + "首）");
	}
	
	private DataSetListener mDataSetListener = new DataSetListener() {

		@Override
		public void onChange(int c) {
			// Invoked through the adapter with a count c, which goes straight to the title.
			setTitleCount(c);
		}
	};

	/**
	 * get PlayerEngine
	 */
	private PlayerEngine getPlayerEngine() {
		// The engine is fetched from the application object on each call rather than cached here.
		return KShareApplication.getInstance().getPlayerEngineInterface();
	}

	private class UpdateUIReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			ULog.d(TAG, "intent.getAction()=" + intent.getAction());
			// Only the download notify action adds to the badge, one per broadcast.
			if (!TextUtils.isEmpty(mAction) && mAction.equals("update_download_notify_broadcast")) {
				DOWN_COUNT += 1;
				KShareUtil.setNumUpIcon(DOWN_COUNT, (Button) findViewById(R.id.notify_count_middle));
			}
		}
	}

	private PlaylistActivity.UpdateUIReceiver mUpdateUIReceiver;

	/** 注册下载通知广播 */
	@Override
	public void registerUpdateUIReceiver(Context context) {
		// Any earlier receiver is unregistered first, so the activity never holds two
		// registrations that would count each broadcast twice.
		if (mUpdateUIReceiver != null) {
			unregisterGetMicReceiver(context);
		}
		mUpdateUIReceiver = new PlaylistActivity.UpdateUIReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_download_notify_broadcast");
		context.registerReceiver(mUpdateUIReceiver, filter);
	}

	public void unregisterGetMicReceiver(Context context) {
		if (mUpdateUIReceiver != null) {
			context.unregisterReceiver(mUpdateUIReceiver);
			// Clearing the field makes a second call a no-op, since Android throws when asked to
			// unregister a receiver that is no longer registered.
			mUpdateUIReceiver = null;
		}
	}

}
