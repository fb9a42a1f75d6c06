/*
 * Hosts the gift tabs for one WeiBo in a ViewPager, with a TabPageIndicator and a row of radio
 * buttons that both follow the current page. The WeiBo arrives as the "weibo" intent extra and is
 * handed to PlayGiftFragmentAdapter, which builds the tab fragments from it. Each activity launch
 * made through startActivity or the two-argument startActivityForResult also calls
 * JX2PlayerFragment.stopIfNeeded.
 */
package cn.symetix.gallavia.room.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.gallavia.blackbeauty.main.jingxuan2.JX2PlayerFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.widget.TabPageIndicator;

import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;

public class PlayGiftActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TabPageIndicator indicator;
	private PlayGiftFragmentAdapter mAdapter;
	private ViewPager mPager;
	private RadioGroup groupHead;
	private WeiBo weibo;
	
	public static void launch(Context context, WeiBo weibo){
		// A null WeiBo starts nothing, since the adapter reads its fields when it builds the tabs.
		if(null != weibo){
			Intent intent = new Intent(context, PlayGiftActivity.class);
			intent.putExtra("weibo", weibo);
			context.startActivity(intent);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_v4);
		findViewById(R.id.btn_back).setOnClickListener(this);
		if(getIntent().getExtras() != null) {
			weibo = (WeiBo) getIntent().getExtras().getSerializable("weibo");
		}
		mAdapter = new PlayGiftFragmentAdapter(getSupportFragmentManager(), weibo);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(mOnPageChangeListener);

		groupHead = (RadioGroup) findViewById(R.id.head_rb_group);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			ULog.d("BaseFragmentActivity","onPageSelected ID = " + position);
			// Checks the button whose index equals the page and unchecks all the others. With
			// three buttons, selecting page 2 leaves only the third checked. Every child of the
			// group must be a RadioButton for the casts to hold.
			for(int i = 0; i < groupHead.getChildCount(); i++) {
				if(position == i) {
					((RadioButton)groupHead.getChildAt(position)).setChecked(true);
				}  else {
					((RadioButton)groupHead.getChildAt(i)).setChecked(false);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

		@Override
		public void onPageScrollStateChanged(int state) { }
	};
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back) {
			finish();
		}
		
	}

	@Override
	public void startActivity(Intent intent) {
		// The player check runs after the launch call returns.
		super.startActivity(intent);
		JX2PlayerFragment.stopIfNeeded();
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		JX2PlayerFragment.stopIfNeeded();
	}
}
