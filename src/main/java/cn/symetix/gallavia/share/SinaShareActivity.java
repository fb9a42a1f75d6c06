/*
 * Shares text and an optional image to Weibo through the Weibo share SDK and reports the outcome
 * to a caller-supplied RequestListener. launch stores the listener in a static field and starts
 * this activity with the text and image URL as extras. onCreate registers with the SDK, loads the
 * image if a URL was given, then builds and sends a multi-message request. The Weibo client
 * returns its result through onNewIntent, which passes it to onResponse. Each path that ends the
 * share finishes the activity and clears the static listener.
 */
package cn.symetix.gallavia.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.gallavia.blackbeauty.base.ui.BaseActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garretra.kshare.utils.ULog;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class SinaShareActivity extends BaseActivity implements IWeiboHandler.Response{
    /**
     * Static so the listener set in launch reaches the activity instance the system creates; all
     * instances share it, and each launch replaces it.
     */
    private static RequestListener mRequestListener;

	IWeiboShareAPI mWeiboShareAPI;
	/**
	 * onCreate reads the "shareContent" and "imageUrl" extras set here, so this is the entry
	 * point; a null listener is allowed because every notification checks it first.
	 */
	public static void launch(Context context,String shareContent, String imageUrl,RequestListener requestListener){
		mRequestListener = requestListener;
		Intent intent = new Intent(context, SinaShareActivity.class);
		intent.putExtra("shareContent", shareContent);
		intent.putExtra("imageUrl", imageUrl);
		context.startActivity(intent);
	}
	/**
	 * @see {@link Activity#onCreate}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建微博 SDK 接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

		// 注册第三方应用到微博客户端中
		mWeiboShareAPI.registerApp();
		
		final String shareContent = getIntent().getStringExtra("shareContent");
		final String imageUrl = getIntent().getStringExtra("imageUrl");
		ULog.out("SinaEntryActivity.shareContent:"+ shareContent);
		ULog.out("SinaEntryActivity.imageUrl:"+ imageUrl);
		// With an image URL the request waits for ImageLoader to deliver the bitmap; a failed or
		// cancelled load reports "faild" and finishes without sending anything.
		if(!TextUtils.isEmpty(imageUrl)){
			
			ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if(mRequestListener != null){
						mRequestListener.onWeiboException(new WeiboException("faild"));
					}
					finish();
					mRequestListener = null;
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					doShareToSinaNoLogin(SinaShareActivity.this,shareContent,loadedImage);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					if(mRequestListener != null){
						mRequestListener.onWeiboException(new WeiboException("faild"));
					}
					finish();
					mRequestListener = null;
				}
			});
		}
		else{
			// Text-only share; if the text is empty too, doShareToSinaNoLogin reports failure
			// instead of sending.
			doShareToSinaNoLogin(this,shareContent,null);
		}
	}
	
	/**
	 * Adds an image part only when a bitmap exists and a text part only when text is non-empty, so
	 * text "hi" with a null bitmap sends a text-only message. mContext is cast to Activity, so
	 * callers pass this activity.
	 */
	private void doShareToSinaNoLogin(Context mContext,String shareContent,Bitmap imageBitmap) {
		if(TextUtils.isEmpty(shareContent) && imageBitmap == null){
			if(mRequestListener != null){
				mRequestListener.onWeiboException(new WeiboException("faild"));
			}
			finish();
			mRequestListener = null;
			return;
		}
		// 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (imageBitmap != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(imageBitmap);
            weiboMessage.imageObject = imageObject;
        }
        if (!TextUtils.isEmpty(shareContent)) {
			// 用户分享的文本
			TextObject textObject = new TextObject();
			textObject.text = shareContent;
			weiboMessage.textObject = textObject;
        }
		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
		
        // 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest((Activity)mContext, request);
	}
	@Override
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		ULog.d("SinaEntryActivity", "-----------onNewIntent------:");
		// The SDK parses the returned intent and calls back onResponse on this handler.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	};
	
	/**
	 * errCode 0 calls onComplete("success"), 1 reports a "cancel" exception and 2 a "faild"
	 * exception; any other code notifies nothing, but the activity still finishes and the listener
	 * is cleared.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		ULog.d("SinaEntryActivity", "-----------doShareToSinaNoLogin------onResponse:" + baseResp.errCode);
		if (baseResp!= null) {
			switch (baseResp.errCode) {
			case 0:
				if (mRequestListener != null) {
					mRequestListener.onComplete("success");
				}
				break;
			case 1:
				if (mRequestListener != null) {
					mRequestListener.onWeiboException(new WeiboException("cancel"));
				}
				break;
			case 2:
				if (mRequestListener != null) {
					mRequestListener.onWeiboException(new WeiboException("faild"));
				}
				break;
			}
		}
		
		finish();
		mRequestListener = null;
	}
}
