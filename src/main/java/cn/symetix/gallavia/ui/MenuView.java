/*
 * Builds a full-screen navigation menu of six icons in two columns on an AbsoluteLayout and shows
 * it inside a Dialog, with each icon sliding into place when the menu opens. The constructor sizes
 * the items from the screen and inflates every view and animation once, so later openings reuse
 * them. showMenuDialog binds the current activity, refreshes the badge counts, starts the
 * animations and shows the dialog. Clicking an item launches the matching screen, sends a finish
 * broadcast and dismisses the dialog. On dismiss, the layout is detached and the activity
 * reference is cleared.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.DynamicActivity;
import cn.symetix.gallavia.main.MainActivity;
import cn.symetix.gallavia.room.farmily.FarmilyRoomActivity;
import cn.gallavia.blackbeauty.main.ui.BangDanActicity;
import cn.symetix.gallavia.square.TopListActivity;
import cn.symetix.gallavia.zone.MyZoneActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.SettingActivity;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

public class MenuView {
	private static final String TAG = "MenuView";
	/**
	 * Computed once when the class loads, from the display density; it shifts every item down by
	 * that many pixels.
	 */
	private static final int SPACE_TOP = (int) (50 * UIUtil.getInstance().getDensity());
	/**
	 * These defaults are replaced by initItemParams before any layout is built.
	 */
	private int WIDTH = 720;
	private int HEIGHT = 1280;
	private int ITEM_WIDTH = 150;
	private int ITEM_HEIGHT = 150;
	private int MARGIN_X = WIDTH / 3;
	private int MARGIN_Y = HEIGHT / 2;
	private int MARGIN_FROM_Y =  HEIGHT / 2;
	private int TIAOZHENG_HEIGHT = 50;
	private static final long TIME = 200; // 动画时长
	
	private static final int ITEM_NUMS = 6;
	
	/**
	 * Holds one item's target centre (to_x, to_y) and its slide-in start (from_x, from_y), stored
	 * as offsets from that target for TranslateAnimation.
	 */
	private class Params {
		int from_x = 0;
		int from_y = 0;
		int to_x = 0;
		int to_y = 0;
		
		public String toString() {
			String str = "";
			str += "from_x: " + from_x + "; from_y: " + from_y + "; to_x: " + to_x + "; to_y: " + to_y;
			return str;
		}
	}
	
	List<View> mNavigationViews = new ArrayList<View>();
	List<Animation> mAnimations = new ArrayList<Animation> ();
	private Animation anleftin;
	private Animation anleftout;
	private Animation anrightin;
	private Animation anrightout;
	private Activity activity;
	private AbsoluteLayout mMenuLayout;
	
	private LayoutInflater mLayoutInflater;
	
	private View mMenu;
	
	int[] mImages = new int[] {
		R.drawable.main_nav_shouye,  
		R.drawable.main_nav_kongjian,
		R.drawable.main_nav_message, 
		R.drawable.main_nav_paiming, 
		R.drawable.main_nav_search,	
		R.drawable.main_nav_farmily,
		};
	
	
	Dialog dlg = null;
	
	public MenuView(Activity activity) {
		this.activity = activity;
		mLayoutInflater = LayoutInflater.from(KShareApplication.getInstance());
		initNavigation();
	}
	
	private static MenuView instance = null;
	/**
	 * The activity argument is used only on the first call; later callers get the existing menu
	 * and must pass their activity to showMenuDialog.
	 */
	public static MenuView getInstance(Activity activity) {
		if (instance == null) {
			instance = new MenuView(activity);
		}
		return instance;
	}
	
	/**
	 * Derives square item sizes from the screen size and the item count.
	 */
	private void initItemParams(int size) {
		WIDTH = UIUtil.getInstance().getmScreenWidth();
		HEIGHT = UIUtil.getInstance().getmScreenHeight();
		// i becomes the row count: for size 6, (6 + 1) / 2 = 3. Counts below 3 are raised to 4,
		// giving 2 rows, so i - 1 is never zero.
		int i = size;
		if (i < 3) {
			i = 4;
		}
		
		i += 1;
		i /= 2;
		
		// On 720x1280 with 3 rows, MARGIN_Y = 1280 / 2 / 2 = 320 and MARGIN_FROM_Y = 640.
		MARGIN_Y = HEIGHT / 2 / (i - 1);
		MARGIN_FROM_Y = HEIGHT / (i - 1);
		
		// Integer steps for 720x1280 give ITEM_HEIGHT = 640 / 3 * 2 / 2 = 213 and ITEM_WIDTH = 360
		// / 3 * 2 = 240.
		ITEM_HEIGHT = HEIGHT / 2 / 3 * 2 / (i - 1);
		ITEM_WIDTH = WIDTH / 2 / 3 * 2;
		ULog.d(TAG, "width x height: " + WIDTH + " x " + HEIGHT + "; item_width x item_height: " + ITEM_WIDTH + " x " + ITEM_HEIGHT);
		// Both sides are set to the smaller value, so items are square: 213x213 in the example.
		if (ITEM_HEIGHT > ITEM_WIDTH) {
			ITEM_HEIGHT = ITEM_WIDTH;
		} else {
			ITEM_WIDTH = ITEM_HEIGHT;
		}
		TIAOZHENG_HEIGHT = ITEM_HEIGHT / 2;
		ULog.d(TAG, "width x height: " + WIDTH + " x " + HEIGHT + "; item_width x item_height: " + ITEM_WIDTH + " x " + ITEM_HEIGHT);
	}
	
	/**
	 * 计算菜单项动画的起始位置与目标位置
	 */
	private Params initParams(int position) {
		Params params = new Params();
		params.from_x = (position % 2) * WIDTH + 0;
		params.from_y = (position / 2) * MARGIN_FROM_Y + 0;
		
		// to_y is the item's vertical centre. For 1280 high with density 2, position 0 gives 320 -
		// 106 + 0 + 100 = 314, and position 3 gives 634.
		params.to_y = (HEIGHT / 2) / 2 - TIAOZHENG_HEIGHT + (position / 2) * MARGIN_Y + SPACE_TOP;
		
		// The start becomes an offset from the target: row 0 starts centred at y 0, row 1 at 640
		// and row 2 at 1280, so position 0 gets -314.
		params.from_y -= params.to_y;
		
		// Even positions form the left column centred at a quarter width (180 on 720) and start
		// 180 to the left, with the centre at x 0. Odd positions are centred at 540 and start 540
		// to the right, fully off screen.
		if (position % 2 == 0) { // 左边
			params.to_x = WIDTH / 4;
			params.from_x = -params.to_x;
		} else { // 右边
			params.to_x = WIDTH - WIDTH / 4;
			params.from_x = params.to_x;
		}
		
		ULog.d(TAG, position + ": " + params.toString());
		
		return params;
	}
	
	private void initNavigation() {
		// Must run before initParams, which reads the sizes computed here.
		initItemParams(ITEM_NUMS);
		
		mMenuLayout = (AbsoluteLayout)mLayoutInflater.inflate(R.layout.main_navigation_view, null);
		mMenuLayout.findViewById(R.id.main_nav_close).setOnClickListener(menuIdOnclick);
		mMenuLayout.findViewById(R.id.main_nav_settings).setOnClickListener(menuIdOnclick);
		
		// Clearing keeps mNavigationViews and mAnimations index-aligned with the item positions
		// that the click tags and badge updates rely on.
		mNavigationViews.clear();
		mAnimations.clear();
		
		AccelerateDecelerateInterpolator pit = new AccelerateDecelerateInterpolator();

		for (int k = 0; k < ITEM_NUMS; k++) {
			View menuItem = mLayoutInflater.inflate(R.layout.menu_item_v3, null);
			Params params = initParams(k);
			
			AbsoluteLayout.LayoutParams layoutparams = new AbsoluteLayout.LayoutParams(
					ITEM_WIDTH, ITEM_HEIGHT, 0, 0);
			
			// to_x and to_y are centres, so half the item size is subtracted to get the top-left
			// corner.
			layoutparams.x = params.to_x - ITEM_WIDTH / 2;
			layoutparams.y = params.to_y - ITEM_HEIGHT / 2;
			
			// 图标超出数组长度时循环使用
			ImageView menuItemIcon = (ImageView) menuItem
					.findViewById(R.id.menu_item_icon);
			menuItemIcon.setImageResource(mImages[k % mImages.length]);
			
			menuItem.setLayoutParams(layoutparams);
			// The position is stored as the tag; menuOnclick switches on it to choose the target
			// screen.
			menuItem.setTag(k);
			menuItem.setOnClickListener(menuOnclick);
			
			// Each animation runs from the stored offsets to 0, the item's final place.
			TranslateAnimation animation = new TranslateAnimation(
					params.from_x, 0, params.from_y, 0);
			animation.setDuration(TIME);
			animation.setInterpolator(pit);
			
			mAnimations.add(animation);
			mNavigationViews.add(menuItem);
			
			// 添加到菜单中
			mMenuLayout.addView(menuItem, layoutparams);
		}
	}
	
	private View.OnClickListener menuOnclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each case launches its screen only when the current activity is not already of that
			// type. Every branch and the default still dismiss the dialog.
			int index = (Integer)v.getTag();
			switch (index) {
			// 首页
			case 0:
				if (!(activity instanceof MainActivity)) {
					MainActivity.launch(activity);
					activity.sendBroadcast(new Intent("finish_activity_broadcast"));
				}
				break;
			// 空间
			case 1:
				if (!(activity instanceof MyZoneActivity)) {
					MyZoneActivity.launch(activity);
					activity.sendBroadcast(new Intent("finish_activity_broadcast"));
				}
				break;
			// 消息
			case 2:
				if (!(activity instanceof DynamicActivity)) {
					DynamicActivity.launch(activity);
					activity.sendBroadcast(new Intent("finish_activity_broadcast"));
				}
				break;
			// 排行
			case 3:
				if (!(activity instanceof BangDanActicity)) {
					BangDanActicity.launch(activity);
					activity.sendBroadcast(new Intent("finish_activity_broadcast"));
				}
				break;
				// 搜索
			case 4:
				if (!(activity instanceof SearchPeopleActivity)) {
					SearchPeopleActivity.launch(activity);
					activity.sendBroadcast(new Intent("finish_activity_broadcast"));
				}
				break;
			// 社区
			case 5:
				if (!(activity instanceof FarmilyRoomActivity)) {
					FarmilyRoomActivity.launch(activity);
					activity.sendBroadcast(new Intent("finish_activity_broadcast"));
				}
				break;
			// 排行
			case 6:
				if (!(activity instanceof TopListActivity)) {
					TopListActivity.launch(activity, null);
					activity.sendBroadcast(new Intent("finish_activity_broadcast"));
				}
				break;
			//设置
			case 7:
				if (!(activity instanceof SettingActivity)) {
					SettingActivity.launch(activity);
					activity.sendBroadcast(new Intent("finish_activity_broadcast"));
				}
				break;
			default:
				break;
			}
			dlgDismiss();
		}
	};
	
	private View.OnClickListener menuIdOnclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the settings button launches a screen; the close button falls to default and
			// just dismisses.
			switch (v.getId()) {
			case R.id.main_nav_settings: // 设置
				SettingActivity.launch(activity);
				activity.sendBroadcast(new Intent("finish_activity_broadcast"));
				break;
			default:
				break;
			}
			dlgDismiss();
		}
	};
	
	public void showMenuDialog(Activity activity) {
		// Rebinds the activity, which the dismiss listener clears, so item clicks launch from the
		// activity that opened the menu.
		this.activity = activity;
		updateMenuNotify();
		for (int i = 0; i < mNavigationViews.size(); i++) {
			View v = mNavigationViews.get(i);
			if (v != null) {
				v.startAnimation(mAnimations.get(i));
			}
		}
		if (dlg != null) {
			dlg.show();
		} else {
			// This branch runs on the first show and again after every dismissal, because the
			// dismiss listener sets dlg to null.
			dlg = new Dialog(activity, R.style.DialogMainNavStyle);
			dlg.setCanceledOnTouchOutside(true);
			dlg.setCancelable(true);
			// Any touch on the menu background dismisses the dialog. Returning false lets the
			// event carry on to normal handling.
			mMenuLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (dlg != null) {
						dlg.dismiss();
					}
					return false;
				}
			});

			dlg.setContentView(mMenuLayout);
			
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// A View can have only one parent, so the shared layout is removed here so the
					// next dialog can use it as its content.
					ViewGroup vg = (ViewGroup)mMenuLayout.getParent();
					if(vg!= null) {
						vg.removeView(mMenuLayout);
					}
					dlg = null;
					MenuView.this.activity = null;
				}
			});
			dlg.show();
		}
	}
	
	private void dlgDismiss() {
		if (dlg != null) {
			dlg.dismiss();
		}
	}
	
	/**
	 * Index 2 is the message icon, 1 the zone icon and 4 the search icon, following the order of
	 * mImages. At least five items must exist.
	 */
	protected void updateMenuNotify() {
		if (mMenuLayout != null) {
			Session.NotifyCount current = Session.getSharedSession().getNotifyNum();
			// 通知消息统计
			int notifyCount = current.notifyat
					+ current.notifyReply
					+ current.notifyFanchang;
			
			TextView nc = (TextView)mNavigationViews.get(2).findViewById(R.id.menu_item_notify_count);
			KShareUtil.setNumUpIcon(current.notifyMessage + notifyCount, nc);
			
			nc = (TextView)mNavigationViews.get(1).findViewById(R.id.menu_item_notify_count);
			KShareUtil.setNumUpIcon(current.notifyFans + current.notifyRecevingGift, nc);
			
			nc = (TextView)mNavigationViews.get(4).findViewById(R.id.menu_item_notify_count);
			KShareUtil.setNumUpIcon(current.notifySnsQQWeiBo + current.notifySnsSina, nc);
		}
	}
}
