/*
 * Hosts a web page for one family's task list inside an intercepting WebView and routes navigation
 * out of it. The fid argument becomes a query parameter in task_params, and every load builds its
 * URL from baseUrl plus those parameters, sent with the shared HTTP headers. Setup follows
 * lifecycle order: onCreate reads the arguments, onViewCreated binds the view, and
 * onActivityCreated configures the WebView and makes the first load. onResume reloads when the
 * signed-in account has changed, then resumes the page. App-scheme links open native screens,
 * other schemes go to outside apps, and links to foreign hosts open externally.
 */
package cn.symetix.gallavia.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.JsCallClass;
import cn.symetix.gallavia.interfaces.IScrollChange;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.object.JSObject;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.widget.InterceptWebView;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.GuangchangCommentIntecepter;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class FamilyTaskWebFragment extends BaseFragment implements
		IScrollChange {
	private final String TAG = FamilyTaskWebFragment.class.getSimpleName();
	@BindView(R.id.progress_wb)
	public InterceptWebView wv;

	private boolean hasVScrollBar = true;

	private Account mAccount;
	/**
	 * Resolved once per instance from the API key configuration. Every load appends task_params to
	 * it, and its host decides which http links stay inside this view.
	 */
	private String baseUrl = UrlConfig
			.urlForApiKey(APIKey.APIKEY_FAMILY_FAMILYTASKS_V3);
	/**
	 * Query parameters sent with every load: fid, set in onCreate, and bg, the theme colour, added
	 * once in initview.
	 */
	Map<String, String> task_params = new HashMap<String, String>();
	/**
	 * The same instance is given to the WebView and exposed to page scripts under the name
	 * JsCallClass, so both sides share one object.
	 */
	private JsCallClass jsCallClass = new JsCallClass();
	private String fid;
	private Unbinder unbinder;

	/**
	 * Storing fid in the arguments bundle lets it survive fragment re-creation; onCreate reads it
	 * back.
	 */
	public static FamilyTaskWebFragment getInstance(String fid) {
		FamilyTaskWebFragment fragment = new FamilyTaskWebFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fid", fid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			fid = getArguments().getString("fid");
		}
		// This runs even when there are no arguments, so fid may map to null.
		task_params.put("fid", fid);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_mini_webview, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		unbinder = ButterKnife.bind(this, view);
		mAccount = new Account();
	}

	@Override
	public void onDestroyView() {
		// Destroy comes before unbind because unbind sets wv to null.
		if (wv != null) {
			wv.destroy();
		}
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initview();
	}

	@Override
	public void onResume() {

		super.onResume();
		Account cAccount = Session.getCurrentAccount();

		// TextUtils.equals treats two null uids as equal. Because mAccount starts as a fresh
		// Account, the first resume reloads only if that uid differs from the session's. After
		// that the field tracks the session account, so a reload follows a login or an account
		// switch.
		if (!TextUtils.equals(cAccount.uid, mAccount.uid)) {
			mAccount = cAccount;
			try {
				wv.loadUrl(
						URLUtils.URLEncode(baseUrl, task_params),
						URLUtils.getHttpHeaders());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// This runs on every resume, whether or not the page was reloaded.
		onLoadWebViewResume();
	}

	@SuppressLint("AddJavascriptInterface")
	private void initview() {
		wv.setJsCallClass(jsCallClass);
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setVerticalScrollBarEnabled(hasVScrollBar);
		setUpWebViewDefaults(wv);
		wv.addJavascriptInterface(jsCallClass, "JsCallClass");
		wv.addJavascriptInterface(new JSObject(), "jsObject");
		wv.getSettings().setTextZoom(100);
		wv.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 final JsResult result) {
				// Alerts appear as a long toast instead of a dialog. Cancelling the result and
				// returning true lets the page carry on without waiting for a tap.
				Toaster.showLong(getActivity(), message);
				result.cancel();
				return true;
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Calls the page's callJS function after each finished load.
				wv.loadUrl("javascript:callJS()");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ULog.out("shouldOverrideUrlLoading.url:" + url);
				ULog.d(TAG, "shouldOverrideUrlLoading url: " + url);
				try {
					if (!TextUtils.isEmpty(url) && url.indexOf("gallavia://") == 0) {
						GuangChang.Item item = URLUtils.parseUrlToItem(url
								.replaceFirst("gallavia://", "http://"));
						if (getActivity() != null
								&& !getActivity().isFinishing()) {
							if (item != null
									&& GuangchangCommentIntecepter.process(
											getActivity(), item))
								return true;

							if (item == null
									|| !UIUtils.GuangChangItemEntry(
											getActivity(), item, true)) {
								if (!SimpleWebView
										.enterNew(getActivity(), url)) {
									if (URLUtils
											.URLEncode(baseUrl, task_params)
											.startsWith(
													UrlConfig.suggestUrl)) {
										Intent intent = new Intent(
												getActivity(),
												LoginByThirdActivity.class);
										startActivityForResult(intent, SimpleWebView.REQUEST_CODE_GOTO_LOGIN);
									} else {
										Toaster.showLongAtCenter(
												getActivity(),
												getString(R.string.not_suport_type));
									}
								}
							}
						}
						return true;
					}

					// URLs that do not begin with http (https also begins so) go to an outside
					// activity in a fresh, cleared task. If that fails, a short toast is shown.
					if (!url.startsWith("http")) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							return true;
						} catch (Exception e) {
							Toaster.showShort(getActivity(),
									R.string.public_error_unkonw);
							return true;
						}
					} else {
						// Links on baseUrl's host, compared without case, load in this view with
						// the app headers. Other hosts open in an external viewer.
						String host = Uri.parse(url).getHost();
						if (host != null && host.equalsIgnoreCase(
								Uri.parse(baseUrl).getHost())) {
							view.loadUrl(url, URLUtils.getHttpHeaders());
						} else {
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(url)));
						}
					}
				} catch (Exception exception) {
				}
				// Every path returns true, so the WebView never loads a URL on its own; pages
				// change only through explicit loadUrl calls.
				return true;
			}
		});

		// bg is set only once, so later reloads keep the theme chosen at first setup.
		if (!task_params.containsKey("bg"))
			task_params.put("bg",
					ThemeUtils.getInstance().isLightTheme() ? "white" : "black");
		wv.loadUrl(
				URLUtils.URLEncode(baseUrl, task_params),
				URLUtils.getHttpHeaders());
		wv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// location receives the view's x and y in the window. Only y is passed on, and it
				// is refreshed on each layout change and in onScrollChange.
				int[] location = new int[2];
				wv.getLocationInWindow(location); // 获取在窗口内的坐标
				int deviceTop = location[1];
				wv.setWebToDeviceTop(deviceTop);
			}
		});
	}

	@Override
	public void refreshData() {
		if (wv != null) {
			try {
				wv.loadUrl(
						URLUtils.URLEncode(baseUrl, task_params),
						URLUtils.getHttpHeaders());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onLoadWebViewResume() {
		if (wv == null) {
			return;
		}
		try {
			// Looks up WebView's public onResume by reflection and calls it with no arguments,
			// then notifies the page through its onShow function. Any failure is only printed.
			Method method = wv.getClass().getMethod("onResume");
			method.invoke(wv, (Object[]) null);
			wv.loadUrl("javascript:onShow()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onLoadWebViewPause() {
		try {
			if (wv == null) {
				return;
			}
			// Pauses the WebView the same way; called from onPause.
			Method method = wv.getClass().getMethod("onPause");
			method.invoke(wv, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		onLoadWebViewPause();
	}

	private void setUpWebViewDefaults(WebView webView) {
		WebSettings settings = webView.getSettings();
		// Every load goes to the network, not the cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Enable JavaScript
		settings.setJavaScriptEnabled(true);

		if (Build.VERSION.SDK_INT >= 8) {
			settings.setPluginState(WebSettings.PluginState.ON);
		}

		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setDefaultTextEncodingName("UTF-8");
		// Appends a fixed marker to the default user agent string, with no separator.
		settings.setUserAgentString(settings.getUserAgentString()
				+ "I am gallavia");

		// Both branches turn on zoom with controls and turn off wide viewport and overview mode.
		// The older branch only gates the display controls on the API level.
		if (Build.VERSION.SDK_INT >= 19) {
			settings.setBuiltInZoomControls(true);
			settings.setSupportZoom(true);
			settings.setDisplayZoomControls(true);
			settings.setUseWideViewPort(false);
			settings.setLoadWithOverviewMode(false);
		} else {
			settings.setBuiltInZoomControls(true);
			settings.setSupportZoom(true);
			if (Build.VERSION.SDK_INT > 11) {
				settings.setDisplayZoomControls(true);
			}
			settings.setUseWideViewPort(false);
			if (Build.VERSION.SDK_INT >= 7) {
				DisplayMetrics metrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(metrics);
				settings.setLoadWithOverviewMode(false);
			}
		}
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		if (Build.VERSION.SDK_INT >= 11) {
			settings.setAllowContentAccess(true);
		}
		if (Build.VERSION.SDK_INT >= 16) {
			settings.setAllowFileAccessFromFileURLs(true);
		}
		settings.setSupportMultipleWindows(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Lets secure pages load some insecure content, as the platform's compatibility mode
			// allows.
			settings.setMixedContentMode(
							WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}

	@Override
	public void onScrollChange() {
		if (wv == null) {
			return;
		}
		int[] location = new int[2];
		wv.getLocationInWindow(location); // 获取在窗口内的坐标
		int deviceTop = location[1];
		wv.setWebToDeviceTop(deviceTop);
	}

}
