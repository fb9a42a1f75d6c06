/*
 * Receives WeChat SDK callbacks for shares, login authorization and messages launched from WeChat.
 * Each incoming intent, from onCreate or onNewIntent, goes to the IWXAPI, which calls back onResp
 * or onReq. onResp routes login responses to the SendAuth overload and handles share results with
 * a toast, analytics and a share record. Callers pass share context through the static fields
 * shareInfo, shareType and isNewSong, and onResp clears the first two after finishing.
 */
package cn.symetix.gallavia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.PlatformBaseView;
import cn.symetix.gallavia.umeng.ShareRecoder;

import com.garretra.kshare.WelcomeActivity;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private static final String TAG = WXEntryActivity.class.getName();
	public final static String BAThumbData = "showmsg_thumb_data";
	public final static String SMessage = "showmsg_message";
	public final static String STitle = "showmsg_title";
    private IWXAPI api;
    /**
     * Static share context used to record the result; if either is null the share is not recorded.
     */
    public static OnekeyShare.WebPageShareInfo shareInfo;
    public static PlatformBaseView.SharePlatformType shareType;
    /**
     * Set by the caller for a share that follows publishing a song; on success it selects the
     * upload broadcast instead of the generic one and is reset to false.
     */
    public static boolean isNewSong=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest launch of this reused instance.
		setIntent(intent);
		// api is normally created in onCreate; this recreates and registers it if it is missing
		// before handling.
		if (api == null){
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
	        api.registerApp("YOUR_WX_APP_ID");
		}
        api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
    	String tip="";
    	// Login responses share this callback and go to the typed overload, which broadcasts to
    	// the login flow and skips all share handling below.
    	if(resp instanceof SendAuth.Resp) {//登录授权
			onResp((SendAuth.Resp)resp);
			return;
		}
    	switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			OnekeyShare.shareLog("WECHAT_SUCCESS");
			tip = "分享到微信成功";
            PreferencesUtils.savePrefBoolean(this, "is_share_song", true);
            if(isNewSong==false) {
                sendBroadcast(new Intent("share_chenggong"));
            }else {
                isNewSong = false;
                // 单曲上传成功作品发送广播
                sendBroadcast(new Intent("com.gallavia.action.uploadsong"));
                ULog.d(TAG,"--------------------分享微信成功  新发布歌曲-------");
            }
			// Recorded as WEIXIN for a chat share and WEIXINMOMENTS for any other platform type.
			if(shareInfo != null && shareType != null)
				ShareRecoder.on_share_web(WXEntryActivity.this, shareInfo.uid, shareInfo.aid, shareType == PlatformBaseView.SharePlatformType.WeChat?"WEIXIN":"WEIXINMOMENTS", ShareRecoder.RESULT_SUCCESS);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			tip = "分享到微信被取消";
			MobclickAgent.onEvent(this, "sharetoweixin_error", "分享到微信被取消:"+resp.errStr);
			if(shareInfo != null && shareType != null)
				ShareRecoder.on_share_web(WXEntryActivity.this, shareInfo.uid, shareInfo.aid, shareType == PlatformBaseView.SharePlatformType.WeChat?"WEIXIN":"WEIXINMOMENTS", ShareRecoder.RESULT_FAILD);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			tip = "用户拒绝授权，分享到微信失败";
			MobclickAgent.onEvent(this, "sharetoweixin_error", "用户拒绝授权，分享到微信失败:"+resp.errStr);
			if(shareInfo != null && shareType != null)
				ShareRecoder.on_share_web(WXEntryActivity.this, shareInfo.uid, shareInfo.aid, shareType == PlatformBaseView.SharePlatformType.WeChat?"WEIXIN":"WEIXINMOMENTS", ShareRecoder.RESULT_FAILD);
			break;
		default:
			tip = "分享到微信失败";
			MobclickAgent.onEvent(this, "sharetoweixin_error", "分享到微信失败:"+resp.errStr);
			if(shareInfo != null && shareType != null)
				ShareRecoder.on_share_web(WXEntryActivity.this, shareInfo.uid, shareInfo.aid, shareType == PlatformBaseView.SharePlatformType.WeChat?"WEIXIN":"WEIXINMOMENTS", ShareRecoder.RESULT_FAILD);
			break;
		}
		Toaster.showShortToast(tip);
    	finish();
    	// Cleared after each result so a later response with no new share set up is not recorded
    	// against this one.
    	shareInfo = null;
    	shareType = null;
	}
	
	/**
	 * Every path broadcasts weixin_login_action with result_tip, but wx_code is added only on
	 * ERR_OK, so receivers can test for it to tell success from cancel or failure.
	 */
	public void onResp(SendAuth.Resp resp) {
        Intent intent = new Intent("weixin_login_action");
    	String tip = "";
    	switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			intent.putExtra("wx_code", resp.code);
			tip = "登录微信成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			tip = "登录微信被取消";
			MobclickAgent.onEvent(this, "sharetoweixin_error", "登录微信被取消:"+resp.errStr);
			break;
		default:
			tip = "登录微信失败";
			MobclickAgent.onEvent(this, "sharetoweixin_error", "登录微信失败:"+resp.errStr);
			break;
		}
		intent.putExtra("result_tip", tip);
		sendBroadcast(intent);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		// Unhandled request types return without finishing the activity.
		switch (req.getType()) {
		case 3: // get message from WeChat
			goToGetMsg();
			break;
		case 4: // show message from WeChat
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	private void goToGetMsg() {
		finish();
	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXAppExtendObject appInfo = (WXAppExtendObject) showReq.message.mediaObject;
		String url = "";
		// An empty or unparsable extInfo leaves url empty, and WelcomeActivity is still started
		// with that as its data.
		if (!TextUtils.isEmpty(appInfo.extInfo)) {
			try {
				url = new JSONObject(appInfo.extInfo).optString("url", "");
			} catch (Exception e) {
			}
		}

		Intent intent = new Intent(this, WelcomeActivity.class);
		intent.setData(Uri.parse(url));
		startActivity(intent);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}
}
