/*
 * Runs the launch screen. Startup waits on a stored privacy-consent flag and shows the consent
 * dialog until it is set, then picks a storage mode from the write-storage permission, initializes
 * app data and runs a database upgrade check before routing. checkAndLaunch routes from a deep
 * link in the intent data or a "url" extra, or else from a serialized push item. It forwards to
 * the main tab host, or to MainHostActivity when the activity was brought to front or
 * StaticObject.isRunning is set. With neither, an optional rotating start picture is shown, and
 * the main tab opens after its duration unless the picture or skip button is tapped first; the
 * launchStarted, isClick and time fields carry this state across callbacks and handler posts.
 */
package com.garretra.kshare;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import barlibrary.BarHide;

import cn.gallavia.blackbeauty.common.StaticObject;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.GuangChangTurnActivity;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.dialogs.PrivacyAgreementDialog;
import cn.symetix.gallavia.main.MainTabHostActivity;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.PrivacyWebView;
import cn.symetix.gallavia.ui.SimpleTextActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.widget.SimpleDialog;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garretra.kshare.requestobjs.Event;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.StartPic;
import com.garretra.kshare.requestobjs.StartPicList;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.BaseSongStudio;

import java.net.URLEncoder;
import java.util.Map;

public class WelcomeActivity extends BaseFragmentActivity {
	SimpleDialog secDialog;
	/**
	 * Name of a query parameter in a "url" extra whose value, when present, replaces the whole
	 * extra as the link.
	 */
	public static final String ANDROID_SCHEME = "android_scheme";
	public static final String GALLAVIA_HEAD_URL = "gallavia://";
	public static final String GALLAVIA_LIVE_HEAD_URL = "aichangliveshow://";
	public static final String REPLACE_HEAD_URL = "http://";
	
	/**
	 * Posts finish() with zero delay on the calling thread's looper, so it runs after the current
	 * callback returns, after the launch calls made before it.
	 */
	public void delayFinish() {
		Handler x = new Handler();
		x.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 0);
	}

	/**
	 * Set when the ad picture or skip button is tapped; the delayed launch in launchHotActivity
	 * checks it so the main tab is not started a second time.
	 */
	protected boolean isClick;

	@Override
	protected void initImmersionBar() {
		super.initImmersionBar();
		// The status bar is hidden only once consent is recorded; during the consent dialog it
		// stays visible.
		boolean needShow = SharedPreferencesUtil.getSimpleBoolean(this, "privacy_tip");
		if (needShow) {
			mImmersionBar.hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
		}
	}

	/**
	 * goMain is true when called from the database-upgrade callback, and false from onCreate when
	 * the app is already running. The order of checks is deep link, then push item, then, only for
	 * goMain, the timed main-tab launch.
	 */
	private void checkAndLaunch(boolean goMain) {
		ULog.out("checkAndLaunch:" + goMain);
		if (goMain) {
			showAdIfNeed();
		}
		String uri = getIntent().getDataString();
		ULog.d("打开爱唱并关注", " 原始shareLaunchUri:" + uri);
		ULog.d("WelcomeActivity", "uri = " + uri);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				ULog.d("BaseFragmentActivity", "key: " + key + "; value: " + bundle.get(key));
				if ("url".equals(key)) {
					if (TextUtils.isEmpty(uri) || uri.indexOf(GALLAVIA_HEAD_URL) != 0) {
						uri = bundle.getString(key);
						if(uri != null && uri.indexOf(ANDROID_SCHEME) >0) {
							uri = URLUtils.URLRequest(uri).get(ANDROID_SCHEME);
						}
						
					}
				}
			}			
		}

		ULog.d("打开爱唱并关注", " shareLaunchUri:" + uri);
		GuangChang.Item item = null;
		if (!TextUtils.isEmpty(uri) && (uri.indexOf(GALLAVIA_HEAD_URL) == 0 || uri.indexOf(GALLAVIA_LIVE_HEAD_URL) == 0)) {
			String reloadUrl = uri.replaceFirst(GALLAVIA_HEAD_URL, REPLACE_HEAD_URL);
			// an embedded target url is URL-encoded before the link is parsed
			if (reloadUrl.contains("&url="+REPLACE_HEAD_URL) || reloadUrl.contains("&url=https://")) {
				
				String pattern = REPLACE_HEAD_URL;
				if (!reloadUrl.contains("&url=" + REPLACE_HEAD_URL)){
					pattern = "https://";
				}
				String orginUnCodeUrl = reloadUrl.substring(reloadUrl.indexOf("&url=" + pattern) + 5,
						reloadUrl.length());
				ULog.d("打开爱唱并关注", " orginUnCodeUrl:" + orginUnCodeUrl);
				String encodeUrlStr = URLEncoder.encode(orginUnCodeUrl);
				ULog.d("打开爱唱并关注", " encodeUrlStr:" + encodeUrlStr);
				reloadUrl = reloadUrl.substring(0, reloadUrl.indexOf("&url=" + pattern) + 5);
				ULog.d("打开爱唱并关注", " reloadurl 截取:" + reloadUrl);
				reloadUrl += encodeUrlStr;
				ULog.d("打开爱唱并关注", " reloadurl 拼接:" + reloadUrl);
			}

			ULog.d("打开爱唱并关注", " reloadurl:" + reloadUrl);
			item = URLUtils.parseUrlToItem(reloadUrl);
			ULog.d("打开爱唱并关注", "item: " + item);
			String rid = null;
			String bzid = null;
			Map<String, String> params = URLUtils.URLRequest(reloadUrl);
			// roomid wins over rid and bzid over songid; an empty value falls through to the
			// alternative.
			rid = params.get("roomid");
			if (TextUtils.isEmpty(rid))
				rid = params.get("rid");
			bzid = params.get("bzid");
			if (TextUtils.isEmpty(bzid))
				bzid = params.get("songid");
			ULog.d("BaseFragmentActivity", "rid: " + rid + "; bzid: " + bzid);
			// When the app is already running, ids go to MainHostActivity as extras, with the
			// intercept flag taken from the parsed item. Otherwise the main tab is launched
			// directly; item, bzid and rid may each be null.
			if (!goMain) {
				Intent newIntent = new Intent();
				if (item != null) {
					newIntent.putExtra("entry_item", item);
				}
				if (!TextUtils.isEmpty(bzid)) {
					newIntent.putExtra("entry_bzid", bzid);
				}
				if (!TextUtils.isEmpty(rid)) {
					newIntent.putExtra("entry_rid", rid);
				}
				MainHostActivity.checkEntryDataAndJump(this, newIntent, GuangChangTurnActivity.isIntercept(item));
			} else {
				MainTabHostActivity.launch(this, item, bzid, rid);
			}
			delayFinish();
			return;
		}
		// A push item is only considered when there is no gallavia link.
		item = (GuangChang.Item) getIntent().getSerializableExtra("Push_item");
		ULog.d("BaseFragmentActivity", "item_push : " + item);
		if (null != item) {
			if (!goMain) {
				Intent newIntent = new Intent();
				newIntent.putExtra("entry_item", item);
				// Push items always pass true for the intercept flag.
				MainHostActivity.checkEntryDataAndJump(this, newIntent, true);
			} else {
				MainTabHostActivity.launch(this, item, null, null);
			}
			delayFinish();
			return;
		}
		// With goMain false and nothing to route, nothing is launched here; onCreate finishes the
		// activity anyway.
		if (!goMain)
			return;
		// By now showAdIfNeed has set time synchronously, so the main tab waits 100 ms plus the
		// picture duration.
		Handler x = new Handler();
		x.postDelayed(new Runnable() {
			@Override
			public void run() {
				launchHotActivity();

			}
		}, 100);
	}

	/**
	 * Picture duration used as the postDelayed delay in launchHotActivity, so it is read as
	 * milliseconds; it stays 0 when no picture is shown.
	 */
	long time = 0;
	boolean isCheck = false;

	private void showAdIfNeed() {
		// The page stays invisible until fillAdImage restores its alpha.
		findViewById(R.id.rl_page).setAlpha(0);
		PreferencesUtils.savePrefInt(WelcomeActivity.this, "net_type", 1);
		initData();
		String startPicJson = PreferencesUtils.loadPrefString(WelcomeActivity.this, "start_pic", "");
		if (!TextUtils.isEmpty(startPicJson)) {
			StartPicList startPicList = new StartPicList();
			startPicList.parse(startPicJson);
			// next_start_pic rotates through the list. Example: with 3 pictures and index 2, index
			// 0 is saved next. The index advances when a picture is shown or is outside its time
			// window, and restarts at 0 when it is past the end of the list.
			int currentPosition = PreferencesUtils.loadPrefInt(WelcomeActivity.this,
					"next_start_pic", 0);
			StartPic startPic;
			// A stored index past the end restarts at 0, so the next check fails only for an empty
			// list, and then nothing is shown.
			if (currentPosition >= startPicList.mStartPics.size()) {
				currentPosition = 0;
			}
			if (currentPosition < startPicList.mStartPics.size()) {
				startPic = startPicList.mStartPics.get(currentPosition);
				long now = System.currentTimeMillis() / 1000;

				// Times are compared in seconds and both bounds are exclusive. A picture inside
				// its window with an empty image neither advances the index nor sets time.
				if (now > startPic.starttime && now < startPic.endtime) {
					if (!TextUtils.isEmpty(startPic.image)) {
						time = startPic.duration;
						int nextPosition = currentPosition + 1;
						PreferencesUtils.savePrefInt(WelcomeActivity.this, "next_start_pic",
								nextPosition < startPicList.mStartPics.size() ? nextPosition : 0);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								final ImageView bgView = (ImageView) findViewById(R.id.welcome_img_bg);
								// The tap only acts when the picture has a url: it sets isClick,
								// opens the main tab with the item entry on top of it, and
								// finishes.
								findViewById(R.id.entry_detail_layout).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (!TextUtils.isEmpty(startPic.url)) {
											isClick = true;
											MainTabHostActivity.launch(WelcomeActivity.this);
											UIUtils.GuangChangItemEntry(WelcomeActivity.this, startPic.copyGuangChangItem(), true);
											WelcomeActivity.this.finish();
										}
									}
								});
								ULog.d("StartPic", "load image: " + startPic.image);
								ImageLoaderUtil.getInstance().loadImage(startPic.image, new SimpleImageLoadingListener() {

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										ULog.d("StartPic", "onLoadingComplete: " + startPic.image + "; size: "
												+ loadedImage.getHeight());
										BitmapDrawable drawable = new BitmapDrawable(loadedImage);
										bgView.setImageDrawable(drawable);
										ULog.d("StartPic", "set end");
										// fillAdImage is posted as a later message after the
										// drawable is set, and reads the view's width and height.
										new Handler().post(() -> fillAdImage(drawable));
									}
								});
							}
						}, 200);
					}
				} else {
					int nextPosition = currentPosition + 1;
					PreferencesUtils.savePrefInt(WelcomeActivity.this, "next_start_pic",
							nextPosition < startPicList.mStartPics.size() ? nextPosition : 0);
				}
			}
		}
	}

	/**
	 * Scales the picture to fill the view height and centers it horizontally, cropping the sides.
	 * Example: a 1080x1920 picture in a 1080x2160 view gives scale 1.125 and a scaled width of
	 * 1215, so transX = (1080 - 1215) / 2 = -67.5, trimming 67.5 px from each side.
	 */
	private void fillAdImage(Drawable drawable) {
		ImageView bgView = findViewById(R.id.welcome_img_bg);
		int bitmapW = drawable.getIntrinsicWidth();
		int bitmapH = drawable.getIntrinsicHeight();
		int viewW = bgView.getWidth();
		int viewH = bgView.getHeight();
		ULog.out("StartPic.bitmapW=" + bitmapW + ",bitmapH=" + bitmapH + ",viewW=" + viewW + ",viewH=" + viewH);
		float scale = viewH * 1.0F / bitmapH;
		float transX = (viewW - bitmapW * scale) / 2;
		ULog.out("StartPic.scale=" + scale + ",transX=" + transX);
		findViewById(R.id.entry_detail_layout).setVisibility(View.VISIBLE);
		Matrix mMatrix = new Matrix();
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(transX, 0);
		bgView.setImageMatrix(mMatrix);
		findViewById(R.id.rl_page).setAlpha(1);
		View tiaoguo_ad = findViewById(R.id.welcome_tiaoguo_ad);
		tiaoguo_ad.setVisibility(View.VISIBLE);
		tiaoguo_ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isClick = true;
				MainTabHostActivity.launch(WelcomeActivity.this);
				WelcomeActivity.this.finish();
			}
		});
	}

	/**
	 * The url extra always overrides the intent data here, with no ANDROID_SCHEME extraction.
	 * Precedence is item entry, then room, then song; false means nothing was launched, including
	 * for a uri without a known scheme prefix.
	 */
	private boolean checkBackIntentString() {
		String uri = getIntent().getDataString();
		ULog.d("打开爱唱并关注", " 原始shareLaunchUri:" + uri);
		ULog.d("WelcomeActivity", "uri = " + uri);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				ULog.d("BaseFragmentActivity", "key: " + key + "; value: " + bundle.get(key));
				if ("url".equals(key)) {
					uri = bundle.getString(key);
				}
			}
		}
		if (!TextUtils.isEmpty(uri) && (uri.indexOf(GALLAVIA_HEAD_URL) == 0 || uri.indexOf(GALLAVIA_LIVE_HEAD_URL) == 0)) {
			String reloadUrl = uri.replaceFirst(GALLAVIA_HEAD_URL, REPLACE_HEAD_URL);
			ULog.d("打开爱唱并关注", " reloadurl:" + reloadUrl);
			GuangChang.Item item = URLUtils.parseUrlToItem(reloadUrl);
			ULog.d("打开爱唱并关注", "item: " + item);
			if (UIUtils.GuangChangItemEntry(this, item, true))
				return true;
			String rid = null;
			String bzid = null;
			Map<String, String> params = URLUtils.URLRequest(reloadUrl);
			rid = params.get("roomid");
			if (TextUtils.isEmpty(rid))
				rid = params.get("rid");
			if (!TextUtils.isEmpty(rid)) {
				Room r = new Room();
				r.rid = rid;
				LiveRoomShareObject.launch(this, r);
				return true;
			}
			bzid = params.get("bzid");
			if (TextUtils.isEmpty(bzid))
				bzid = params.get("songid");
			if (!TextUtils.isEmpty(bzid)) {
				Song s = new Song();
				s.bzid = bzid;
				// uid is filled with the same bzid value.
				s.uid = bzid;
				RecordFragmentActivity.launch(this, s, true, false);
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ULog.out("onNEWintent");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ULog.d("BaseFragmentActivity", "onCreate");
		ULog.out("onCreate");
		// isInitData is true only for the span of super.onCreate.
		KShareApplication.getInstance().isInitData = true;
		super.onCreate(savedInstanceState);
		KShareApplication.getInstance().isInitData = false;
		setContentView(R.layout.act_welcome);
		// When the activity was brought to front or the app is already running, links are routed
		// only on Lollipop and above, and the activity finishes either way, skipping consent and
		// the picture.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				checkAndLaunch(false);
			}
			finish();
			return;
		}
		ULog.d("BaseFragmentActivity", "onCreate isRunning: " + StaticObject.isRunning);
		if (StaticObject.isRunning) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				checkAndLaunch(false);
			}
			finish();
			return;
		}
		boolean needShow = SharedPreferencesUtil.getSimpleBoolean(this, "privacy_tip");
		if (needShow) {
			// Height over width. Example: 1920x1080 gives 1.78, above 4/3, so iv_ac is shown;
			// 1024x768 gives exactly 4/3, so it is hidden. This runs only once consent is
			// recorded.
			float scale = UIUtil.getDisplayHeight(this) * 1F / UIUtil.getDisplayWidth(this);
			if (scale <= (4.F / 3.F)) {
				findViewById(R.id.iv_ac).setVisibility(View.GONE);
			} else {
				findViewById(R.id.iv_ac).setVisibility(View.VISIBLE);
			}
		}
	}

	private void initData() {
		// Anonymous accounts are not refreshed.
		if (!Session.getCurrentAccount().isAnonymous()) {
			Session.getCurrentAccount().refresh();
		}
	}
	PrivacyAgreementDialog dialog;
	private void showFirstPrivacyDialog() {
		// onResume calls this on each resume before consent, so a dialog already showing is not
		// stacked.
		if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
			return;
		}
		String clickspanStr = getString(R.string.privacy_tip_context_clickspan);
		String clickspanStr2 = getString(R.string.privacy_tip_content_clickspan3);
		String clickspanStr3 = getString(R.string.privacy_tip_content_clickspan4);
		String content = getString(R.string.privacy_tip_context2);
		SpannableString spannableString = new SpannableString(content);
		// String.indexOf treats the starting -1 as 0. Advancing by the phrase length gives each
		// occurrence its own span, and the loop stops when indexOf returns -1.
		int index = -1;
		do {
			index = content.indexOf(clickspanStr, index);
			if (index > -1) {
				spannableString.setSpan(new SimpleDialog.ContextClickSpan() {
					@Override
					public void onClick(View widget) {
						PrivacyWebView.launch(WelcomeActivity.this,
								getString(R.string.setting_privacy_tip),
								UrlConfig.getConfigUrl("common_privacy"),
								false, "file:///android_asset/html/privacy.html");
					}
				}, index, index + clickspanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				index += clickspanStr.length();
			}
		} while (index > -1);
		index = -1;
		do {
			index = content.indexOf(clickspanStr2, index);
			if (index > -1) {
				spannableString.setSpan(new SimpleDialog.ContextClickSpan() {
					@Override
					public void onClick(View widget) {
						PrivacyWebView.launch(WelcomeActivity.this,
								getString(R.string.setting_default_agreement),
								UrlConfig.getConfigUrl("common_acallow"),
								false, "file:///android_asset/html/agreement.html");
					}
				}, index, index + clickspanStr2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				index += clickspanStr2.length();
			}
		} while (index > -1);
		index = -1;
		do {
			index = content.indexOf(clickspanStr3, index);
			if (index > -1) {
				spannableString.setSpan(new SimpleDialog.ContextClickSpan() {
					@Override
					public void onClick(View widget) {
						SimpleTextActivity.launche(WelcomeActivity.this, "什么是基本功能模式", getString(R.string.base_function_desc));
					}
				}, index, index + clickspanStr3.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				index += clickspanStr3.length();
			}
		} while (index > -1);
		dialog = new PrivacyAgreementDialog();
		dialog.setContent(spannableString);
		// The flag is saved before the permission check, so later resumes skip the dialog.
		// checkPermission then sets launchStarted through initAndLaunch.
		dialog.setOnAgreementAndLogin((dialog, view) -> {
			SharedPreferencesUtil.setSimpleBoolean(WelcomeActivity.this, "privacy_tip", true);
			dialog.dismiss();
			new Handler().postDelayed(() -> checkPermission(false), 200);
		});
		// Refusing saves no consent, so the dialog shows again on every later resume, but startup
		// still goes ahead, using inner storage.
		dialog.setOnRefuseListener(new SimpleDialog.OnButtonClick() {
			@Override
			public void OnButtonClick(Dialog dialog, View view) {
				dialog.dismiss();
				dialog.hide();
				checkPermission(true);
			}
		});
		dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The ad layout stays hidden until fillAdImage makes it visible; once the launch has
		// started, a return keeps the ad it shows.
		if (!launchStarted) {
			// Before the launch starts, the ad layout is hidden on each resume.
			findViewById(R.id.entry_detail_layout).setVisibility(View.GONE);
		}
		ULog.d("BaseFragmentActivity", "onResume");
		boolean needShow = SharedPreferencesUtil.getSimpleBoolean(this, "privacy_tip");
		// The consent check comes before the launchStarted check, so a resume without consent
		// always shows the dialog.
		if (!needShow) {
			showFirstPrivacyDialog();
			return;
		}
		if (launchStarted) {
			return;
		}
		checkPermission(false);
	}

	/**
	 * Without write-storage permission, inner storage is used after a refusal. On API 30 and above
	 * with targetSdkVersion 29 and above, the stored show_require_external_storage flag decides.
	 * Every other case keeps external storage.
	 */
	private void checkPermission(boolean fromRefuseAgreement) {
		boolean hasSDPermission = RequestPermissionUtils.hasPermission(WelcomeActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE");
		CommonUtil.hasSDPermission = hasSDPermission;
		if (!hasSDPermission) {
			if (fromRefuseAgreement) {
				CommonUtil.useInnerStorage = true;
			} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
					&& getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.P){
				boolean needExternal = PreferencesUtils.loadPrefBoolean(this, "show_require_external_storage", false);
				if (needExternal) {
					CommonUtil.useInnerStorage = true;
				}else {
					CommonUtil.useInnerStorage = false;
				}
			}else {
				CommonUtil.useInnerStorage = false;
			}
		} else {
			// 有权限
			CommonUtil.useInnerStorage = false;
		}
		Session.updateStaticFiled();
		BaseSongStudio.updateRecordTmpFileName();
		initAndLaunch();
	}

	private boolean launchStarted;

	private void initAndLaunch() {
		// Set first so any later onResume does not start a second launch.
		launchStarted = true;
		KShareApplication.getInstance().isInitData = false;
		KShareApplication.getInstance().initData();
		// Routing with goMain true only happens from this upgrade callback.
		DBManager.checkDBForUpgrade(this, new DBManager.DBUpgradeEnd() {
			@Override
			public void onEnd() {
				WelcomeActivity.this.checkAndLaunch(true);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		ULog.out("ondestory");
		// Saved on every destroy, including the early finish paths in onCreate.
		PreferencesUtils.savePrefBoolean(this, "WELCOME_GUID_5.1", true);
		System.gc();
		super.onDestroy();
	}

	private void launchHotActivity() {
		KShareApplication.getInstance().initData();
		// The activation event is sent only when the "activate" flag is false; the flag is not
		// written here.
		boolean activated = PreferencesUtils.loadPrefBoolean(this, "activate", false);
		if (!activated) {
			Event event = new Event();
			event.Activate();
		}

		ULog.d("StartPic", "startPic.image = " + time);
		// A negative picture duration is clamped to 0, so the launch runs on the next message.
		if (time < 0) {
			time = 0;
		}

		ULog.d("StartPic", "startPic.image = " + time);
		new Handler().postDelayed(() -> {
			if (!isClick) {
				ULog.d("StartPic", "start MainTab");
				MainTabHostActivity.launch(WelcomeActivity.this);
				WelcomeActivity.this.finish();
				ULog.d("StartPic", "launch end");
			}
		}, time);
	}

	@Override
	public boolean supportThemeChange() {
		return false;
	}
}
