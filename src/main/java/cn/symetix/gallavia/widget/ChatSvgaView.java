/*
 * Plays SVGA animations in a chat view and keeps parsed animation data in a cache, shared by all
 * instances and keyed by each message's md5. show with a message plays straight from the cache
 * when the entry is still alive. Otherwise it hands the message to the parent, and parseCompletion
 * stores the parsed result. show with a URL first resolves a message, either locally or through a
 * request whose listener calls show again.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import cn.symetix.gallavia.room.message.SvgaMessage;
import cn.symetix.gallavia.room.svga.SvgaBean;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SvgaResInfoObj;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ChatSvgaView extends SVGAImageViewWrap {
	
	/**
	 * Values are weak references, so an entry helps only while something else still holds the
	 * entity; getLocalSvgaRes treats a cleared reference as a miss.
	 */
	private static HashMap<String, WeakReference<SVGAVideoEntity>> svgaDrawables = new HashMap<>();
	
	public ChatSvgaView(Context context) {
		super(context);
		initView();
	}
	
	public ChatSvgaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ChatSvgaView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}
	
	private SvgaResInfoObj svgaResInfoObj = new SvgaResInfoObj();
	private SimpleRequestListener svgaResInfoListener;
	private void initView() {
		this.setGravity(Gravity.CENTER);
		svgaResInfoListener = new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj obj) {
				super.onRequestFinished(obj);
				// The listener is cleared here, which is why show(String) sets it again before
				// each request.
				svgaResInfoObj.setListener(null);
				ChatSvgaView.this.show(svgaResInfoObj.getSvgaMessage());
			};
		};
		svgaResInfoObj.setListener(svgaResInfoListener);
	}

	@Override
	public void show(SvgaMessage svgaMessage) {
		if (svgaMessage == null || svgaMessage.getSvgaBean() == null) {
			getAnimationView().setVisibility(View.GONE);
			return;
		}
		getAnimationView().setVisibility(View.VISIBLE);
		mSvgaMessage = svgaMessage;
		
		//先从内存中获取，如果内存中没有，则走父类的方法
		SVGAVideoEntity videoEntity = getLocalSvgaRes(svgaMessage);
		if (videoEntity != null) {
			this.setClearsAfterStop(false);
			setSizeAndAttri(svgaMessage);
			// A cache hit never calls the parent's show.
			startPlaySvgaAnim(new SVGADrawable(videoEntity, defaultReplaceWay(svgaMessage.getSvgaBean())));
		} else {
			this.setClearsAfterStop(false);
			super.show(mSvgaMessage);
		}
	}
	
	public void show(String url) {
		svgaResInfoObj.setFrame_svga(url);
		SvgaMessage message = SvgaResInfoObj.checkLocalHasSvgaInfo(url);
		if (message != null) {
			svgaResInfoObj.setSvgaMessage(message);
			show(message);
		} else {
			svgaResInfoObj.setListener(svgaResInfoListener);
			svgaResInfoObj.getSvgaInfo();
		}
	}
	
	@Override
	protected void parseCompletion(SVGAVideoEntity videoEntity, SVGADrawable drawable) {
		super.parseCompletion(videoEntity, drawable);
		if (mSvgaMessage != null && mSvgaMessage.getSvgaBean() != null) {
			SvgaBean svgaBean = mSvgaMessage.getSvgaBean();
			// Stored under the md5 of whichever message is current when parsing completes.
			svgaDrawables.put(svgaBean.getMd5(), new WeakReference<>(videoEntity));
		}
	}
	
	public static SVGAVideoEntity getLocalSvgaRes(SvgaMessage svgaMessage) {
		if (svgaMessage == null || svgaMessage.getSvgaBean() == null) {
			return null;
		}
		
		WeakReference<SVGAVideoEntity> reference = svgaDrawables.get(svgaMessage.getSvgaBean().getMd5());
		if (reference != null && reference.get() != null) {
			return reference.get();
		}
		return null;
	}

	@Override
	public void stopSvgaAnim(boolean needClears) {
		getAnimationView().setImageBitmap(null);
		super.stopSvgaAnim(needClears);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// With the message dropped, a parse that finishes after detach fails the null check in
		// parseCompletion and caches nothing.
		this.mSvgaMessage = null;
	}
}
