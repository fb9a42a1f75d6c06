/*
 * Shows a web page from an item in a transparent, full-screen dialog fragment. Popups are opened
 * through the static launch, which signs the item's URL, applies its size and auto-close time, and
 * adds the fragment with a back-stack entry. It also caps how many popups are open or pending,
 * keeping the surplus items on a per-activity stack that onDestroyView drains one at a time.
 * Inside, the WebView sends app-scheme links to in-app navigation, loads http links in place and
 * passes other schemes to the system. File uploads go through a gallery-or-camera menu whose
 * result comes back in onActivityResult.
 */
package cn.symetix.gallavia.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import barlibrary.ImmersionBar;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.GuangChangTurnActivity;
import cn.symetix.gallavia.event.CancelRealNameAuthSuccessedEvent;
import cn.symetix.gallavia.event.WebFinishEvent;
import cn.symetix.gallavia.interfaces.SimpleWebCallBack;
import cn.symetix.gallavia.object.JSObject;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.ProgressWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.URLUtils;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.GuangchangCommentIntecepter;
import com.garretra.kshare.utils.QueryEnCode;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SimplePopupBottomWebView extends DialogFragment {
	private static final String TAG = "SimplePopupBottomWebView";
	private ProgressWebView wv;
	/**
	 * Scroll behaviour passed to the ProgressWebView in initView; a null value falls back to ALL
	 * there.
	 */
	private ProgressWebView.ScrollType scrollType = ProgressWebView.ScrollType.ALL;
    protected ImmersionBar mImmersionBar;
	private static final int FILECHOOSER_RESULTCODE_PIC = 100;
	private static final int FILECHOOSER_RESULTCODE_IMAGE = 101;
	/**
	 * Upload callback from the openFileChooser overloads; it receives a single Uri and is cleared
	 * once answered.
	 */
	private ValueCallback<Uri> mUploadMsg;
	/**
	 * Upload callback from onShowFileChooser; it receives an array of Uris, or null when nothing
	 * was chosen.
	 */
	private ValueCallback<Uri[]> mUploadMsg5Plus;
	/**
	 * Target file URI for the camera capture, read back in onActivityResult because the capture
	 * result points to this file rather than carrying it in the returned intent.
	 */
	private Uri mOutPutFileUri;
	private String url = null;
	private String currentUrl = null;
    private SimpleWebCallBack callBack = null;
    /**
     * Aspect source from the item's viewSize; zero in either dimension keeps the layout's own
     * WebView size.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private int mDuration;
    /**
     * Account captured in onCreate and compared in onResume to decide whether the page must be
     * reloaded.
     */
    private Account mAccount;
	/**
	 * Set by onReceivedTitle; onPageFinished only reapplies the transparent background once a
	 * title has arrived.
	 */
	private boolean hasReceivedTitle = false;

	/**
	 * Used when the fragment is recreated by the system; the real URL is then restored from the
	 * saved state in onCreate.
	 */
	public SimplePopupBottomWebView() {
		this.url = "";
	}

	public SimplePopupBottomWebView(String url) {
		this.url = url;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        if(getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        }
	}

	/**
	 * Snapshot of a popup's item and callback, kept so a dismissed or deferred popup can be
	 * launched again later.
	 */
	private static class Params {
		GuangChang.Item mItem = null;
		SimpleWebCallBack mCallBack = null;
		public GuangChang.Item getItem() {
			return mItem;
		}
		public void setItem(GuangChang.Item mItem) {
			this.mItem = mItem;
		}
		public SimpleWebCallBack getCallBack() {
			return mCallBack;
		}
		public void setCallBack(SimpleWebCallBack mCallBack) {
			this.mCallBack = mCallBack;
		}
	}

	/**
	 * More than this many open popups, or more than this many launches still waiting for their
	 * view, triggers queuing in launch.
	 */
	private static final int MAX_SIZE = 2;
	/**
	 * Per-activity LIFO stacks of deferred popups, keyed by the activity's hash string; the entry
	 * is dropped in onDestroyView once the activity is finishing.
	 */
	private static HashMap<String, Stack<Params>> SavePopWebParamMap = new HashMap<String, Stack<Params>>();
	private static void SaveParams(FragmentActivity activity, Params p) {
		if(activity == null || p == null) {
			return;
		}
		// The key is the decimal string of the hash of activity.toString(), so the same activity
		// instance always maps to the same stack.
		String key = "" + activity.toString().hashCode();
		Stack<Params> pStack = SavePopWebParamMap.get(key);
		if(pStack == null) {
			pStack = new Stack<Params>();
			SavePopWebParamMap.put(key, pStack);
		}

		pStack.push(p);
	}

	/**
	 * Returns the number of deferred popups for the activity, or 0 for a null activity, a missing
	 * stack or an empty one.
	 */
	private static int GetParamsCount(FragmentActivity activity) {
		if(activity == null) {
			return 0;
		}
		String key = "" + activity.toString().hashCode();
		Stack<Params> pStack = SavePopWebParamMap.get(key);
		if(pStack == null || pStack.isEmpty()) {
			return 0;
		}

		int count = 0;
		try {
			count = pStack.size();
		} catch (Exception e) {
		}

		return count;
	}

	/**
	 * Removes and returns the most recently saved popup, so deferred items come back newest first;
	 * null when none is stored.
	 */
	private static Params PopParams(FragmentActivity activity) {
		if(activity == null) {
			return null;
		}
		String key = "" + activity.toString().hashCode();
		Stack<Params> pStack = SavePopWebParamMap.get(key);
		if(pStack == null || pStack.isEmpty()) {
			return null;
		}

		Params p = null;
		try {
			p = pStack.pop();
		} catch (Exception e) {
			return null;
		}

		return p;
	}
	/**
	 * Counts launches whose fragment has not yet built its view: launch increments it and
	 * onCreateView decrements it.
	 */
	private static int AddCount = 0;
	public static boolean launch(Context context, GuangChang.Item item) {
		return launch(context, item, null);
	}

	/**
	 * Returns false for a null item, a null context or a context that is not a FragmentActivity,
	 * and also when the item is queued instead of shown; otherwise the fragment is committed and
	 * true is returned.
	 */
	static public boolean launch(Context context, final GuangChang.Item item, final SimpleWebCallBack callBack) {
		if(item == null || context == null || !(context instanceof FragmentActivity)) {
			return false;
		}

        final FragmentActivity mContext = (FragmentActivity) context;

		// Gathers every popup of this class currently held by the activity's fragment manager, in
		// the manager's order.
		List<Fragment> fragments = mContext.getSupportFragmentManager().getFragments();
		List<SimplePopupBottomWebView> dialogs = new ArrayList<>();
		if(null != fragments) {
			for(Fragment frag : fragments){
				if(frag instanceof SimplePopupBottomWebView) {
                    SimplePopupBottomWebView dialog = (SimplePopupBottomWebView) frag;
                    dialogs.add(dialog);
                }
			}
		}

		ULog.d(TAG, "zhangsanzhangsan: " + item.url);
        if(dialogs.size() > MAX_SIZE) {
            // Surplus popups at the front of the list are saved and dismissed; with 4 open and
            // MAX_SIZE 2, indices 0 and 1 are stored on the stack and closed, and the new popup is
            // still added.
            for(int i = 0; i < dialogs.size() - MAX_SIZE; i++) {
            	SimplePopupBottomWebView p = dialogs.get(i);
				Params params = new Params();
				params.setItem(p.getItem());
				params.setCallBack(p.callBack);
            	SaveParams(mContext, params);
				p.dismiss();
            }
			dialogs.clear();
        }
        else if(AddCount > MAX_SIZE) {
			Params params = new Params();
			params.setItem(item);
			params.setCallBack(callBack);
			SaveParams(mContext, params);
			return false;
		}

		AddCount++;

        Map<String, String> extraParams = new HashMap<>();
		// Inside a live room, the room id is added both plain and as the value produced by
		// QueryEnCode.base64_encode_xor for "rid=<rid>".
		if (LiveRoomShareObject.isRoomActivity(mContext)) {
			Room room = LiveRoomShareObject.getInstance().getRoom();
			if (room != null) {
				extraParams.put("gallavia", QueryEnCode.base64_encode_xor("rid=" + room.rid, "XOR_KEY_PLACEHOLDER"));
				extraParams.put("rid", room.rid);
			}
		}
		extraParams.put("type", "popup_window");
        // The extra parameters are merged and signed into the item URL first, and the theme
        // encoding is applied to the signed result.
        String url = UIUtils.addSigToUrl(item.url, extraParams);
        url = ThemeUtils.getInstance().encoderThemeWebUrl(url);
        ULog.d(TAG, "url: " + url);
        final SimplePopupBottomWebView simplePopupBottomWebView = new SimplePopupBottomWebView(url);
        simplePopupBottomWebView.setCallBack(callBack);
		simplePopupBottomWebView.setItem(item);

        // viewSize has the form "<width>x<height>", for example "750x1000"; any other shape or a
        // non-numeric part leaves the size unset.
        String sizeStr = item.viewSize;
        if(!TextUtils.isEmpty(sizeStr)) {
            String[] sizeSplit = sizeStr.split("x");
            if(sizeSplit.length == 2) {
                try {
                    int width = Integer.parseInt(sizeSplit[0]);
                    int height = Integer.parseInt(sizeSplit[1]);
                    simplePopupBottomWebView.setViewSize(width, height);
                } catch (Exception e) {

                }
            }
        }

        // commitAllowingStateLoss lets a popup be added even after the activity has saved its
        // state; the back-stack entry makes Back close it.
        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
		ft.add(simplePopupBottomWebView, TAG);
        ft.addToBackStack(TAG);
		ft.commitAllowingStateLoss();

        // item.duration is in seconds, so "5" gives 5000 ms; a missing or non-numeric value stays
        // -1 and, like 0, schedules no auto-close.
        int duration = -1;
        try {
            duration = Integer.valueOf(item.duration) * 1000;
        } catch (Exception e) {

        }
        simplePopupBottomWebView.setDuration(duration);
        if(duration > 0) {
            Handler handler =  new Handler(Looper.myLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed close is skipped if the activity is finishing, the fragment's
                    // state is already saved or the popup is no longer visible.
                    if (mContext != null && !mContext.isFinishing() && simplePopupBottomWebView != null && !simplePopupBottomWebView.isStateSaved() && simplePopupBottomWebView.isVisible()) {
                        simplePopupBottomWebView.dismissAllowingStateLoss();
                    }
                }
            }, duration);
        }

		return true;
	}

	protected void initImmersionBar() {
	}

	/**
	 * Must be called before the view is created, because initView reads these values once.
	 */
	public void setViewSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setCallBack(SimpleWebCallBack callBack) {
        this.callBack = callBack;
    }

	private GuangChang.Item mItem;
	public GuangChang.Item getItem() {
		return mItem;
	}

	public void setItem(GuangChang.Item item) {
		mItem = item;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the URL saved in onSaveInstanceState, which a system-recreated instance would
		// otherwise lose since its constructor sets it to empty.
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("url", url);
		}
		setStyle(DialogFragment.STYLE_NORMAL, R.style.SimpleWebviewPopupFragment);
		// Registered here and unregistered in onDismiss, so the event handlers below only act
		// while the dialog exists.
		EventBus.getDefault().register(this);
		mAccount = Session.getCurrentAccount();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", url);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the account held since onCreate has uid "-1" and the session now holds a
		// non-anonymous account, the page is reloaded with fresh headers so it reflects the new
		// account.
		if (mAccount != null && "-1".equals(mAccount.uid) && !Session.getCurrentAccount().isAnonymous()) {
			mAccount = Session.getCurrentAccount();
			try {
				wv.loadUrl(url, URLUtils.getHttpHeaders());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        if(mImmersionBar != null) {
            mImmersionBar.destroy();
        }
        // Drops the item and callback references; onDismiss checks callBack for null before using
        // it.
        mItem = null;
        callBack = null;

        // When the activity is closing, its deferred popups are discarded rather than relaunched.
        if(getActivity() != null && getActivity().isFinishing()) {
            SavePopWebParamMap.remove("" + getActivity().toString().hashCode());
        }

        // When the fragment manager lists no popup of this class, the newest deferred item is
        // launched, so queued popups appear one after another.
        if(getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
            boolean notPop = true;
            if(null != fragments) {
                for(Fragment frag : fragments){
                    if(frag instanceof SimplePopupBottomWebView) {
                        notPop = false;
                    }
                }
            }
            if(notPop) {
                Params params = PopParams(getActivity());
                if(params != null) {
                    launch(getActivity(), params.getItem(), params.getCallBack());
                }
            }
        }

        // The WebView is destroyed and cleared last, after the relaunch logic has run.
        if(wv != null) {
            wv.destroy();
            wv = null;
        }
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Pairs with the registration in onCreate and then tells the caller through the callback
		// that the dialog has closed.
		EventBus.getDefault().unregister(this);
		if(callBack != null) {
			callBack.dialogDismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initImmersionBar();
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.frag_popup_bottom_webview, null);
		initView(v);
		// Decrements the pending-launch counter that launch raised, marking this popup as having
		// reached its view.
		AddCount--;
		return v;
	}

    private void initView(ViewGroup view) {
		// Tapping the root content view dismisses the popup.
		view.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        ProgressWebView webView = (ProgressWebView)view.findViewById(R.id.webview);
        this.wv = webView;

		// The WebView takes the full display width and keeps the item's aspect ratio; for
		// "750x1000" on a 1080-pixel display the height is 1080 * 1000 / 750 = 1440.
		if(mWidth > 0 && mHeight > 0) {
			ViewGroup.LayoutParams params = webView.getLayoutParams();
			params.width = UIUtil.getDisplayWidth(getActivity());
			params.height = params.width * mHeight / mWidth;
			wv.setLayoutParams(params);
		}

		this.wv.setScrollType(this.scrollType == null ? ProgressWebView.ScrollType.ALL : scrollType);
		setUpWebViewDefaults(wv);
		// An empty URL loads the page whose path is held in the setting_about_html_path string
		// resource instead.
		if (TextUtils.isEmpty(url))
			wv.loadUrl(this.getResources().getString(R.string.setting_about_html_path));
		else {
			wv.loadUrl(url, URLUtils.getHttpHeaders());
		}
		wv.resumeTimers();

		// Exposes a JSObject to page scripts under the name "jsObject".
		wv.addJavascriptInterface(new JSObject(), "jsObject");

		wv.setHorizontalScrollBarEnabled(false);
		wv.setHorizontalFadingEdgeEnabled(false);
		wv.setHorizontalScrollbarOverlay(false);
		wv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		wv.setVerticalScrollBarEnabled(false);
		wv.setVerticalFadingEdgeEnabled(false);
		wv.setVerticalScrollbarOverlay(false);
		wv.getSettings().setTextZoom(100);
		// The background is cleared and its alpha zeroed so the page itself, not the WebView,
		// decides what is opaque.
		this.wv.setBackgroundColor(Color.argb(0, 0, 0, 0));
        this.wv.getBackground().setAlpha(0);

		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// Forwards load progress to the ProgressWebView so its own progress indicator
				// updates.
				wv.onProgressChanged(newProgress);
			}

			public void onHideCustomView() {
			}

			// For full-screen content the WebView is removed from its parent and the supplied view
			// is added there at full size.
			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
				ViewGroup parentView = (ViewGroup) wv.getParent();
				ULog.d("WidgetChromeClient", "lisi debug Ex: " + parentView.getClass().getName());
				parentView.removeView(wv);
				parentView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}

			// Each openFileChooser overload keeps its callback and opens the gallery-or-camera
			// menu; the two-argument form offers any file type whatever acceptType says.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMsg = uploadMsg;
				showOptions("image/*", "File Chooser");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				mUploadMsg = uploadMsg;
				showOptions("*/*", "File Browser");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMsg = uploadMsg;
				showOptions("image/*", "File Chooser");
			}

			@SuppressLint("NewApi")
            @Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

				// Returning true tells the WebView that the app will answer filePathCallback,
				// which onActivityResult or the menu's cancel paths then do.
				mUploadMsg5Plus = filePathCallback;
				showOptions("image/*", "File Chooser");
				return true;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				ULog.out("onReceivedTitle:" + title);
				hasReceivedTitle = true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// The alert text is shown as a long toast and the JavaScript result is cancelled;
				// returning true suppresses the WebView's own alert dialog.
				Toaster.showLong(getActivity(), message);
				result.cancel();
				return true;
			}
		});

		wv.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				ULog.d(TAG, "onPageFinished: " + url);
				// The transparent background is reapplied once now and again 200 ms later; the
				// delayed pass is skipped if the dialog has been closed or hidden.
				if (hasReceivedTitle) {
					wv.setBackgroundColor(Color.argb(0, 0, 0, 0));
					wv.getBackground().setAlpha(0);
					wv.getBackground().invalidateSelf();
					wv.invalidate();
					wv.postDelayed(() -> {
						if (getDialog()==null||!getDialog().isShowing())return;
						wv.setBackgroundColor(Color.argb(0, 0, 0, 0));
						wv.getBackground().setAlpha(0);
						wv.getBackground().invalidateSelf();
						wv.invalidate();
					}, 200);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				currentUrl = url;
				ULog.d(TAG, "onPageStarted: " + url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// certificate errors are never ignored
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ULog.out("shouldOverrideUrlLoading.url:" + url);
				currentUrl = url;
				if(!TextUtils.isEmpty(url) && url.indexOf("gallavia://") == 0) {
					String tmpUrl = url.replaceFirst("gallavia://", "http://");
					GuangChang.Item item = URLUtils.parseUrlToItem(tmpUrl);
					// A closing item dismisses the popup; an item consumed by the comment
					// interceptor stops here; any other parsed item is opened through
					// GuangChangItemEntry.
					if(item != null && item.isClose) {
						dismissAllowingStateLoss();
						return true;
					} else if(item != null && GuangchangCommentIntecepter.process(getActivity(), item)) {
						return true;
					}

					// Without an attached activity the link cannot be opened, so the popup is
					// dismissed instead.
					FragmentActivity ac = getActivity();
					if(ac == null) {
						dismissAllowingStateLoss();
						return true;
					}

					if(item != null) {
						UIUtils.GuangChangItemEntry(ac, item, true);
					}

					return true;
				} else if (url.startsWith("http")) {
					view.loadUrl(url, URLUtils.getHttpHeaders());
					return true;
				} else {
					// Any other scheme is handed to the system as a view intent; a failure such as
					// no app handling it is ignored and the load is still consumed.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (Exception e) {
					}
					return true;
				}
			}
		});

        wv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                    	wv.getSettings().getDefaultZoom();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Applied before the first load in initView: no cache, JavaScript and multiple windows
     * enabled, and file and content access allowed.
     */
    private void setUpWebViewDefaults(WebView webView) {
        WebSettings settings = webView.getSettings();

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            settings.setPluginState(WebSettings.PluginState.ON);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // The appended user-agent marker lets the page detect that it runs inside this app.
        settings.setUserAgentString(settings.getUserAgentString() + "I am gallavia");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        if (Build.VERSION.SDK_INT >= 11) {
            settings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccessFromFileURLs(true);
        }
        settings.setSupportMultipleWindows(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

	public void showOptions(final String fileType, final String chooserTitle) {
		// Menu indices map to actions: 0 picks a file of fileType, 1 takes a photo, and 101 is
		// handled as cancel.
		String[] items = getResources().getStringArray(R.array.alert_upload_pic_item);
		MMAlert.showAlertListView(getActivity(),
				"请选择:", items, null, true, new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
							// The picker result returns to onActivityResult under
							// FILECHOOSER_RESULTCODE_PIC and is read from the intent's data.
							case 0: // choose a file from the gallery

								Intent i = new Intent(Intent.ACTION_GET_CONTENT);
								i.addCategory(Intent.CATEGORY_OPENABLE);
								i.setType(fileType);
								startActivityForResult(Intent.createChooser(i, chooserTitle), FILECHOOSER_RESULTCODE_PIC);

								break;

							case 1: // take a photo with the camera
								// Without camera permission, the permission is requested and the
								// pending array callback is answered with null so the page's
								// upload does not stay open.
								if(!RequestPermissionUtils.hasPermission(getContext(), Manifest.permission.CAMERA)) {
									RequestPermissionUtils.RequestPermission(getActivity(), new String[]{Manifest.permission.CAMERA}, new boolean[]{true}, FILECHOOSER_RESULTCODE_PIC);
									if(mUploadMsg5Plus != null) {
										mUploadMsg5Plus.onReceiveValue(null);
										mUploadMsg5Plus = null;
									}
									break;
								}

								Intent getPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The photo goes to a new timestamped .jpg in a folder on external
								// storage, created first if absent.
								String appPath = Environment.getExternalStorageDirectory().toString() + "/aaaa";
								File dir = new File(appPath);
								if (!dir.exists()) {
									dir.mkdirs();
								}

								File file = new File(dir, System.currentTimeMillis() + ".jpg");
								// Kept in a field because the capture result is read from this URI
								// when FILECHOOSER_RESULTCODE_IMAGE comes back.
								mOutPutFileUri = FileUtils.getUriForFile(file);

								getPic.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
								startActivityForResult(getPic, FILECHOOSER_RESULTCODE_IMAGE);
								break;

							// Cancelling answers the array callback with null and clears it.
							case 101: // cancel
								if (mUploadMsg5Plus != null) {
									mUploadMsg5Plus.onReceiveValue(null);
									mUploadMsg5Plus = null;
								}
								break;
						}

					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != FILECHOOSER_RESULTCODE_PIC && requestCode != FILECHOOSER_RESULTCODE_IMAGE) {
			return;
		}
		Uri result = null;
		if (resultCode == Activity.RESULT_OK) {
			// Camera results use the stored output URI; picker results use the returned intent's
			// data, or null when no intent came back.
			result = requestCode == FILECHOOSER_RESULTCODE_IMAGE ? mOutPutFileUri : (data == null ? null : data.getData());
		}
		// Each pending callback is answered once and then cleared, so a later upload request
		// starts with fresh callbacks.
		if (mUploadMsg5Plus != null) {
			mUploadMsg5Plus.onReceiveValue(result == null ? null : new Uri[]{result});
			mUploadMsg5Plus = null;
		}
		if (mUploadMsg != null) {
			mUploadMsg.onReceiveValue(result);
			mUploadMsg = null;
		}
	}

	public boolean isShowIng() {
		// True only while the dialog exists and is on screen.
		return getDialog() != null && getDialog().isShowing();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCloseEvent(GuangChangTurnActivity.CloseTurnEvent event) {
		dismissAllowingStateLoss();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void closePopup(WebFinishEvent event) {
		dismissAllowingStateLoss();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void cancelRealNameAuthSuccessedEvent(CancelRealNameAuthSuccessedEvent event) {
		// Calls the page's cancelRealNameAuthSuccessed JavaScript function, only while the WebView
		// exists and the popup is visible.
		if (wv != null && isVisible()) {
			wv.loadUrl("javascript:cancelRealNameAuthSuccessed()");
		}
	}
}
