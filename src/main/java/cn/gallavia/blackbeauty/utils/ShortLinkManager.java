package cn.gallavia.blackbeauty.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.login.WeiXinOnekeyLoginActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.ClipUtils;
import cn.symetix.gallavia.utils.URLUtils;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.ShortLinkObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;

/**
 * 检测粘贴板的内容
 * */
public class ShortLinkManager {
	
	private static ShortLinkManager linkManager  = new ShortLinkManager();
	private String TAG = ShortLinkManager.class.getSimpleName();
	private ShortLinkObj shortLinkObj = new ShortLinkObj();
	
	public static ShortLinkManager getInstance() {
		return linkManager;
	}
	
	public void getClipData(final Context context) {
		ULog.d(TAG, "是否允许获取剪切板内容:" + PreferencesUtils.loadPrefBoolean(context, "set_clip_permission", true));
		// Clipboard reading is on unless the set_clip_permission preference has been saved as
		// false.
		if (PreferencesUtils.loadPrefBoolean(context, "set_clip_permission", true)) {
			ClipUtils.getClipData(context, new ClipUtils.GetClipCallback() {
				@Override
				public void execute(String clipData) {
					if (TextUtils.isEmpty(clipData)) {
						return;
					}
					// The shared request object's listener is replaced on every call, so only the
					// latest listener receives results.
					shortLinkObj.setListener(new SimpleRequestListener() {
						@Override
						public void onRequestFinished(RequestObj req) {
							super.onRequestFinished(req);
							// Only a result whose error code equals -1000 continues; every other
							// code is ignored.
							if (req.getErrno() != -1000)
								return;
							if (shortLinkObj.isLogin() && Session.getCurrentAccount().isAnonymous()) {
								LoginByThirdActivity.launch(context);
							} else {
								processClipContent(context, false);
							}
						}
					});
					shortLinkObj.getRealContent(clipData);
				}
			});
		}
	}
	
	public void processClipContent(final Context context, final boolean rightNow) {
		if (context instanceof LoginByThirdActivity || context instanceof WeiXinOnekeyLoginActivity) {
			return;
		}
		if (TextUtils.isEmpty(shortLinkObj.getRealContent())) {
			return;
		}
		// 内容需要登录而当前是匿名用户时不做处理
		if (shortLinkObj.isLogin() && Session.getCurrentAccount().isAnonymous()) {
			return;
		}

		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one; the runnable runs 100 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ClipUtils.clearClip(context);
				String url = shortLinkObj.getRealContent();
				// The content is taken and cleared together, and the clipboard is cleared too, so
				// a later call finds nothing and cannot open the same link twice.
				shortLinkObj.clearRealContent();
				if (TextUtils.isEmpty(url) || url.indexOf("gallavia://") != 0) {
					return;
				}

				url = url.replaceFirst("gallavia://", "http://");
				GuangChang.Item item = URLUtils.parseUrlToItem(url);
				item.acHashCode = hashCode();
				// When rightNow is false, the item opens on the current top activity from
				// ActivityTaskManager rather than on the passed context.
				UIUtils.GuangChangItemEntryReal(rightNow ? context : ActivityTaskManager.getInstance().getTopActivity(), item, true, false);
			}
		}, 100);
	}

}
