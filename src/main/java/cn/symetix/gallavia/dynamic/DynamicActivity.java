package cn.symetix.gallavia.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.service.UpdateNotifyService;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;

public class DynamicActivity extends BaseFragmentActivity {

	private ViewPager mPager;
	private DynamicFragmentAdapter mAdapter;
	private RadioGroup groupHead;
	
	public static final int NOTIFY_COUNT_LEFT = 0;
	public static final int NOTIFY_COUNT_MIDDLE = 1;
	public static final int NOTIFY_COUNT_RIGHT = 2;
	public static final int NOTIFY_COUNT_RIGHT_MESSAGE = 3;
	
	public static void launch(Activity c) {
		Intent i = new Intent(c, DynamicActivity.class);
		c.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned ahead of super.onCreate() so the flag already holds true while the base class's
		// onCreate runs.
		isRegisterUpdateUIReceiver = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_v3);

		mAdapter = new DynamicFragmentAdapter(getSupportFragmentManager(), new ComScrollViewOnTouch());

		mPager = (ViewPager) findViewById(R.id.pager);

		mPager.setAdapter(mAdapter);

		mPager.setOnPageChangeListener(mOnPageChangeListener);

		groupHead = (RadioGroup) findViewById(R.id.head_weibo_rb_group);
		
		friendRdBtn = (ImageView) findViewById(R.id.head_weibo_btn_left);
		friendRdBtn.setSelected(true);
		
		friendRdBtn.setOnClickListener(mOnClickListener);
		
		atmeRdBtn = (ImageView) findViewById(R.id.head_weibo_btn_middle);
		atmeRdBtn.setOnClickListener(mOnClickListener);
		commentRdBtn = (ImageView) findViewById(R.id.head_weibo_btn_right);
		commentRdBtn.setOnClickListener(mOnClickListener);
		smsBtn = (ImageView) findViewById(R.id.head_weibo_btn_message);
		smsBtn.setOnClickListener(mOnClickListener);
		
		initBottomTab(this);
		
		// Only a logged-in account starts the notify service. An anonymous session never starts it
		// here, and there are no badge counts to poll.
		if(!Session.getCurrentAccount().isAnonymous())
			startService(new Intent(this, UpdateNotifyService.class));

	}
 
	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, not just in onCreate. Returning from LoginByThirdActivity after
		// logging in then swaps the login prompt for the pager and refreshes the badges.
		if(Session.getCurrentAccount().isAnonymous()) {
			findViewById(R.id.tv_no_login).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_no_login).setOnClickListener(mOnClickListener);
			mPager.setVisibility(View.GONE);
		} else {
			findViewById(R.id.tv_no_login).setVisibility(View.GONE);
			mPager.setVisibility(View.VISIBLE);
			// 根据消息set
			showNotify();
			showMessageNotify();
		}
	}
	
	private ImageView friendRdBtn;
	private ImageView atmeRdBtn;
	private ImageView commentRdBtn;
	private ImageView smsBtn;

	private void requestDate(int position) {
		// Pages 0–2 must be DynamicFragmentItem and page 3 DynamicSmsFragment. The casts fail if
		// the adapter's page order changes.
		if(position < 3)
			((DynamicFragmentItem) mAdapter.getItem(position)).getNewData();
		else 
			((DynamicSmsFragment) mAdapter.getItem(position)).getNewData();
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
			ULog.d(TAG, "onPageSelected ID = " + position);
			// Relies on groupHead's children being ImageViews in the same order as the pager
			// pages, so child i is the tab for page i.
			for (int i = 0; i < groupHead.getChildCount(); i++) {
				if (position == i) {
					((ImageView) groupHead.getChildAt(position)).setSelected(true);
					// The page's counter is cleared before its data is requested, so the badge
					// drops as soon as the tab is opened.
					updateNotify(position);
					requestDate(position);
				} else {
					((ImageView) groupHead.getChildAt(i)).setSelected(false);
				}
			}
		}

	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_no_login:
				LoginByThirdActivity.launch(DynamicActivity.this);
				break;
			case R.id.head_weibo_btn_left:
				// Page indices equal the NOTIFY_COUNT_* values: left 0, middle 1, right 2, message
				// 3.
				mPager.setCurrentItem(0);
				break;
			case R.id.head_weibo_btn_middle:
				mPager.setCurrentItem(1);
				break;
			case R.id.head_weibo_btn_right:
				mPager.setCurrentItem(2);
				break;
			case R.id.head_weibo_btn_message:
				mPager.setCurrentItem(3);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * LEFT, MIDDLE and RIGHT all redraw the same three badges, so sending any one of them
	 * refreshes all three. MESSAGE touches only the fourth badge.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Session.NotifyCount notifyCount = Session.getSharedSession().getNotifyNum();
			switch (what) {
			case DynamicActivity.NOTIFY_COUNT_LEFT:
			case DynamicActivity.NOTIFY_COUNT_MIDDLE:
			case DynamicActivity.NOTIFY_COUNT_RIGHT:
				ULog.d(TAG, "setNumUpIcon="+notifyCount.notifyFanchang);
				KShareUtil.setNumUpIcon(notifyCount.notifyFanchang, (Button) findViewById(R.id.notify_count_left));
				ULog.d(TAG, "setNumUpIcon="+notifyCount.notifyat);
				KShareUtil.setNumUpIcon(notifyCount.notifyat, (Button) findViewById(R.id.notify_count_middle));
				ULog.d(TAG, "setNumUpIcon="+notifyCount.notifyReply);
				KShareUtil.setNumUpIcon(notifyCount.notifyReply, (Button) findViewById(R.id.notify_count_right));
				break;
			case DynamicActivity.NOTIFY_COUNT_RIGHT_MESSAGE:
				ULog.d(TAG, "setNumUpIcon="+notifyCount.notifyMessage);
				KShareUtil.setNumUpIcon(notifyCount.notifyMessage, (Button) findViewById(R.id.notify_count_right_right));
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	/**
	 * Badge updates go through mHandler, so they run on the looper of the thread that constructed
	 * the activity rather than inside the caller.
	 */
	private void handleMessage(int what) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = what;
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	public void showNotify() {
		// Skipped while in the background. onResume calls showNotify and showMessageNotify again,
		// so the counts catch up on return.
		if (isRunningInBg) {
			return;
		}
		handleMessage(DynamicActivity.NOTIFY_COUNT_LEFT);
	}
	
    
    @Override
    public void showMessageNotify(){
    	if (isRunningInBg) {
			return;
		}
    	handleMessage(DynamicActivity.NOTIFY_COUNT_RIGHT_MESSAGE);
    }
    
    /**
     * Zeroes the counter for the page just shown and broadcasts only if it was non-zero. Page 3,
     * or any other index, always broadcasts because its count is not cleared here.
     */
    private void updateNotify(int which){
    	Session.NotifyCount notifyCount = Session.getSharedSession().getNotifyNum();
    	boolean update = false;
    	switch(which){
    	case NOTIFY_COUNT_LEFT:
	    	if(notifyCount.notifyFanchang != 0){
	    		notifyCount.notifyFanchang = 0;
	    		update = true;
	    	}
	    	break;
    	case NOTIFY_COUNT_MIDDLE:
	    	if(notifyCount.notifyat != 0){
	    		notifyCount.notifyat = 0;
	    		update = true;
	    	}
	    	break;
    	case NOTIFY_COUNT_RIGHT:
	    	if(notifyCount.notifyReply != 0){
	    		notifyCount.notifyReply = 0;
	    		update = true;
	    	}
	    	break;
    	default:
    		update = true;
    		break;
    	}
    	if(update){
    		sendBroadcast(new Intent("update_notify_broadcast"));
    	}
    }
}
