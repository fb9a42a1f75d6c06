/*
 * Base activity that styles the status bar through ImmersionBar, makes sure application data is
 * initialized, and listens for two broadcasts. One is a context-registered finish broadcast that
 * closes every screen except live rooms while the main tab host is running. The other is a local
 * banned broadcast that opens a single app-wide alert, which logs the user out. Back-key releases
 * are first offered to the visible fragments, deepest child first, and reach the default handling
 * only if none consumes them. Receivers are registered in onCreate and unregistered in onDestroy,
 * and isRunningInBg follows pause and resume so that no alert opens from a paused screen.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import barlibrary.ImmersionBar;

import cn.gallavia.base.util.BarUtils;
import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.BaseFragment;
import cn.symetix.gallavia.main.MainTabHostActivity;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.WelcomeActivity;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.util.ArrayList;
import java.util.List;

import org.dortevel.fastapi.Bridge;

/**
 * Activity基类
 *
 */
public abstract class BaseFragmentActivity extends BaseActivity {
	public final static String TAG = "BaseFragmentActivity";

	public final static String FINISH_ACTIVITY_BROADCAST = "finish_activity_broadcast";
	public final static String UPDATE_NOTIFY_BROADCAST = "update_notify_broadcast";
	public final static String UPDATE_NOTIFYMESSAGE_BROADCAST = "update_notifymessage_broadcast";
	public final static String UPDATE_SIXIN_UI_BROADCAST = "update_sixin_ui_broadcast";
	public final static String TABHOST_TWO_ITEM_BROADCAST = "tabhost_two_item_broadcast";
	public final static String UPDATE_DOWNLOAD_NOTIFY_BROADCAST = "update_download_notify_broadcast";
	public final static String UPDATA_DOWNLOADED_NOTIFY_BROADCAST = "update_downloaded_notify_broadcast";
	public final static String JUMP_MAIN_PAGE_JINGXUAN = "jump_main_page_jingxuan";
	public final static String JUMP_MAIN_PAGE_GEBANG = "jump_main_page_gebang";
	public final static String SHARE_CHENGGONG = "share_chenggong";
	public final static String TUICHUZHANGHAO = "tuichuzhanghao";//退出账号
	public final static String ACTION_UPLOAD_SONG = "com.gallavia.action.uploadsong";

	private UpdateUIReceiver mUpdateUIReceiver;
	/**
	 * Read only inside registerUpdateUIReceiver, so a subclass must set it to false before
	 * onCreate calls that method if it wants to skip the finish receiver.
	 */
	public boolean isRegisterUpdateUIReceiver = true;
	/**
	 * True between onPause and onResume, and false before the first onResume; showBannedDialog
	 * reads this instance's value to stay silent while the screen is not in front.
	 */
	public boolean isRunningInBg;

	protected ImmersionBar mImmersionBar;

	public ImmersionBar getImmersionBar() {
		return mImmersionBar;
	}


	/**
	 * Static, so it spans every instance: at most one banned dialog is shown app-wide. It is set
	 * just before the dialog opens and cleared in the button callback, or in onDestroy when the
	 * activity goes while its dialog is still open.
	 */
	private static boolean isBannedDialogShow;
	private Dialog mBannedDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarUtils.isStatusBarLightMode(this);
		// When a subclass turns this off, mImmersionBar stays null, which switchBarDark and
		// onDestroy both allow for.
		if (isInitImmersionBar()) {
			initImmersionBar();
		}

		BarUtils.isStatusBarLightMode(this);
		// Any receiver already held is unregistered first, so calling this twice never leaves two
		// registrations.
		registerUpdateUIReceiver(this);

		registeBannedReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
		}

		ULog.d("WZS", "onCreate initData " + KShareApplication.getInstance().isInitData);
		// Data setup is lazy: whichever base screen or tab fragment is created first after process
		// start triggers it.
		if (!KShareApplication.getInstance().isInitData) {
			KShareApplication.getInstance().initData();
		}
		ULog.d("WZS", "onCreate initData " + Bridge.getSetting());
		ULog.i("WZS", "onCreate");
	}
	protected void initImmersionBar()
	{
		// Any failure from the bar library is swallowed, and the activity then runs without
		// immersive styling.
		try {
			mImmersionBar = ImmersionBar.with(this);
			// Dark status-bar icons on a light theme, light icons otherwise.
			mImmersionBar.statusBarDarkFont(isLightTheme());
			mImmersionBar.init();
		}
		catch (Throwable e) {

		}
	}
	protected boolean isInitImmersionBar() {
		 return true;
	}

	public void switchBarDark(boolean isDark) {
		if (this.mImmersionBar != null) {
			this.mImmersionBar.switchBarDark(isDark);
		}
	}

	public void showNotify() {
	}
	
	public void showMessageNotify() {
		
	}

	@Override
	public void onPause() {
		super.onPause();
		isRunningInBg = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		isRunningInBg = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ULog.i(TAG, "onDestroy");
		unregisterUpdateUIReceiver(this);
		unregisteBannedReceiver();
		// The static flag is freed only when this activity's own dialog is still up, so a dialog
		// owned by another activity keeps blocking new ones.
		if (mBannedDialog != null && mBannedDialog.isShowing()) {
			isBannedDialogShow = false;
		}
		if(mImmersionBar!=null)
		{
			mImmersionBar.destroy();
		}
	}
	
	private class UpdateUIReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every broadcast is dropped unless the main tab host reports that it is running.
			if (!MainTabHostActivity.isRunning)
				return;
			ULog.d(TAG, "intent.getAction()="+intent.getAction());
			if(!TextUtils.isEmpty(action) && action.equals(UPDATE_NOTIFY_BROADCAST)) {
				BaseFragmentActivity.this.showNotify();
			}
			else if(!TextUtils.isEmpty(action) && action.equals(FINISH_ACTIVITY_BROADCAST)) {
				// Live room screens survive the finish broadcast; every other screen built on this
				// class closes.
				if(!(BaseFragmentActivity.this instanceof ILiveRoomActivity))
					BaseFragmentActivity.this.finish();
			}
			else if(!TextUtils.isEmpty(action) && action.equals(UPDATE_DOWNLOAD_NOTIFY_BROADCAST)) {
				
			}
		}
	}
	
	public void registerUpdateUIReceiver(Context context) {
		if (mUpdateUIReceiver != null) {
			unregisterUpdateUIReceiver(context);
		}
		if (isRegisterUpdateUIReceiver) {
			mUpdateUIReceiver = new UpdateUIReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(FINISH_ACTIVITY_BROADCAST);
			// Only the finish action is in the filter, and the receiver is registered on the
			// context rather than through LocalBroadcastManager, so FINISH_ACTIVITY_BROADCAST must
			// be sent with a context's sendBroadcast to arrive.
			context.registerReceiver(mUpdateUIReceiver, filter);
		}
	}
	
	public void unregisterUpdateUIReceiver(Context context) {
		if (mUpdateUIReceiver != null) {
			// Must be the same context used for registration; nulling the field makes repeated
			// calls do nothing.
			context.unregisterReceiver(mUpdateUIReceiver);
			mUpdateUIReceiver = null;
		}
	}

	public void processToken(RequestObj token) {
		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only back releases are handled. If a visible fragment consumes one, the method returns
		// false. Otherwise the askShiChang flag is cleared when set, and the default handling
		// runs. Other keys also return false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!doChild(getVisibleFragment(getSupportFragmentManager()))) {
                if (FullShowLiveRoomFragment.askShiChang())
                FullShowLiveRoomFragment.askShiChang(false);
            	return super.onKeyUp(keyCode, event);
            }
		}
		return false;
	}
	
	/**
	 * Walks visible fragments from last added to first and asks each one's visible children before
	 * the fragment itself. Example: visible A then B, with B holding child C. C is asked first,
	 * then B if C declines, and then A. The walk stops at the first fragment that consumes the
	 * key.
	 */
	private boolean doChild(List<Fragment> list) {
		boolean rt = false;
		if (list != null && list.size() > 0) {
			Fragment fragment;
			List<Fragment> chIds;
			boolean rq;
			for (int j = list.size()-1; j >= 0; j--) {
				fragment = list.get(j);
				chIds = getVisibleFragment(fragment.getChildFragmentManager());
				rq = doChild(chIds);
				// rt is false at the start of each pass, since a true result breaks the loop; the
				// children's answer decides whether this fragment is asked at all.
				rt = rt | rq;
				if (!rt) {
					rq = doBack(fragment);
					rt = rt | rq;
				}
				ULog.out(TAG + ".doChild:"+fragment.getClass().getName()+",rt=" + rt);
				if (rt) {
					break;
				}
			}
		}
		return rt;
	}

	private boolean doBack(Fragment baseFragment) {
		boolean rt = false;
		// Fragments that are being removed or have no activity are skipped; only BaseFragment
		// subclasses can consume back, through onBackPressed.
		if (baseFragment != null && (!baseFragment.isRemoving()) &&
				baseFragment.getActivity() != null) {
			if (baseFragment instanceof BaseFragment) {
				BaseFragment bFragment = (BaseFragment) baseFragment;
				ULog.out(TAG + ".doBack!!!:"+bFragment.getClass().getName());
				rt = bFragment.onBackPressed();
			}
		}
		return rt;
	}

	public int getStatusBarHeight() {
		return ImmersionBar.getStatusBarHeight(this);
	}

	/**
	 * Returns a new list, empty when the manager holds no fragments, keeping the manager's order
	 * and leaving out null entries and fragments that are not visible.
	 */
	private List<Fragment> getVisibleFragment(FragmentManager fm) {
		List<Fragment> ids = fm.getFragments();
		List<Fragment> idsR = new ArrayList<Fragment>();
		if (ids == null || ids.size() == 0)
			return idsR;
		for (Fragment id : ids) {
			if (id != null && id.isVisible()) {
				idsR.add(id);
			}
		}
		return idsR;
	}

	private void registeBannedReceiver() {
        IntentFilter intentFilter = new IntentFilter("BROADCAST_BANNED");
        // Local registration, so only broadcasts sent through LocalBroadcastManager in this
        // process, such as sendBannedBroadcast, reach it; each live instance registers, and the
        // static flag keeps the alert to one.
        LocalBroadcastManager.getInstance(this).registerReceiver(bannedBroadcastReceiver, intentFilter);
    }
	private void unregisteBannedReceiver() {
	    if(bannedBroadcastReceiver == null)
            return;
            
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bannedBroadcastReceiver);
    }
    private BroadcastReceiver bannedBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            
            final String msg = intent.getStringExtra("msg");
            
            // msg is null if the extra is absent and is passed on unchanged as the alert text.
            showBannedDialog(BaseFragmentActivity.this, msg);
        }
    };
    public static void sendBannedBroadcast(String msg) {
        Intent intent = new Intent("BROADCAST_BANNED");
        intent.putExtra("msg", msg);
        
        // Sent through the application context, so any code can raise it without holding an
        // activity.
        LocalBroadcastManager.getInstance(KShareApplication.getInstance()).sendBroadcast(intent);
    }

    
    /**
     * Guards in order: a null or finishing activity, the welcome screen, this screen being paused,
     * and an alert already showing anywhere in the app.
     */
    public void showBannedDialog(Activity activity, String msg) {
        
        if(activity == null || activity.isFinishing())
            return;
        
        if(activity instanceof WelcomeActivity)
            return;
         
        if(isRunningInBg)
            return;
        
        if(isBannedDialogShow)
            return;
        
        int btn1 = R.string.logout;
        
        // Anonymous accounts get the acknowledge label instead of logout; the callback below never
        // reads which, so it logs out in both cases.
        if (Session.getCurrentAccount().isAnonymous()) {
            btn1 = R.string.knowed;
        }
        
        final int sbtn1 = btn1;
        //            如果是匿名账号不显示注销按钮
        isBannedDialogShow = true;
        // Kept in mBannedDialog so onDestroy can tell whether this activity owns the open alert.
        Dialog mDialog = mBannedDialog = MMAlert.showMyAlertDialog(activity, activity.getResources()
                .getString(R.string.alert), msg, sbtn1, 0, which -> {

                // Logout order: reset the notice owner id to -1, log the account out, then delete
                // it from the session, and only then announce it.
                Session.getSharedSession().getNotifyNum().uid = "-1";
                Session.getSharedSession().getAccount().logout();
                Session.getSharedSession().deleteAccount();

                // Both announcements go through the activity's global sendBroadcast, not the local
                // manager that carried the ban.
                activity.sendBroadcast(new Intent("BROADCAST_LOGOUT"));  //广播退出登录

                activity.sendBroadcast(new Intent("BROADCAST_JUMP_MAIN_PAGE_MINE"));

                isBannedDialogShow = false;

                // Any failure while re-running onResume or binding MessageCenter is swallowed; the
                // logout above has already taken effect.
                try {
                    // 注销后重新绑定MessageCenter
                    onResume();

                    Intent intent = new Intent(BaseFragmentActivity.this, MessageCenter.class);
                    bindService(intent, new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                        }
                    }, Context.BIND_AUTO_CREATE);

                } catch (Exception e) {

                }

        }, false, false, false);

        // button2 is looked up inside the alert's view and recolored only if the layout has it.
        Button btnOnline = (Button) mDialog.findViewById(R.id.button2);
        if (btnOnline != null) {
            btnOnline.setTextColor(ContextCompat.getColor(activity,R.color.tag_invite));
        }


        mDialog.show();
    }

    /** The older screens' bottom tab bar (bottom_tab in their layout), if the layout has one. */
    protected View mBottomTab;

    protected void initBottomTab(Activity activity) {
        // Stays null when the layout has no bottom_tab, and ComScrollViewOnTouch checks for that.
        mBottomTab = activity.findViewById(R.id.bottom_tab);
    }

    /**
     * On a list of the older screens: dragging the list up hides the bottom tab bar, dragging it
     * down shows it again. The list scrolls as usual.
     */
    public class ComScrollViewOnTouch implements View.OnTouchListener {
        private float mLastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE && mBottomTab != null) {
                // Compares each move with the previous event of any kind, including the down
                // event. With mLastY at 500, a move to 480 hides the bar and a move to 520 shows
                // it.
                mBottomTab.setVisibility(event.getY() < mLastY ? View.GONE : View.VISIBLE);
            }
            mLastY = event.getY();
            return false;
        }
    }
}
