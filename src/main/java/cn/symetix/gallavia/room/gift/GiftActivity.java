/*
 * Shows the gift history screen for a single account. launch() passes the Account as an intent
 * extra, and onCreate reads it back and finishes at once if it is absent. Otherwise onCreate
 * builds a GiftFragmentAdapter for that account, then binds it to the ViewPager and the tab
 * indicator.
 */
package cn.symetix.gallavia.room.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.widget.TabPageIndicator;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.utils.ULog;

public class GiftActivity extends BaseFragmentActivity implements View.OnClickListener{
    private ViewPager mPager;
    private GiftFragmentAdapter mAdapter;
    private TabPageIndicator indicator;
    private Account account;
    /**
     * Only logs the selected page index; the scroll callbacks are left empty.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        
        @Override
        public void onPageSelected(int position) {
            ULog.d("BaseFragmentActivity", "onPageSelected ID = " + position);
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * Does nothing when account is null, so the activity is only started with an account extra;
     * the "account" key must match the one read back in onCreate.
     */
    public static void launch(Context context, Account account) {
    	if(account != null) {
    		android.content.Intent intent = new android.content.Intent(context, GiftActivity.class);
    		intent.putExtra("account", account);
        	context.startActivity(intent);    	
    	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_gift);
        findViewById(R.id.btn_go_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.gift_history);
        
        // Extras can be missing when the activity is started by other means than launch(), so
        // account may stay null here.
        if(getIntent().getExtras() != null) {
        	account = (Account) (getIntent().getExtras().getSerializable("account"));
        }
        
        // Returning after finish() keeps GiftFragmentAdapter from ever being built with a null
        // account.
        if(account == null) {
        	finish();
        	return;
        }
        
        mAdapter = new GiftFragmentAdapter(getSupportFragmentManager(), account);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // The indicator is bound after the pager has its adapter, so it attaches to a pager that
        // already has pages.
        mPager.setOnPageChangeListener(mOnPageChangeListener);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks from any other id are ignored.
        switch(v.getId()) {
        case R.id.btn_go_back:
            finish();
            break;
        }
    }
    
}
