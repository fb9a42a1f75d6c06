/*
 * Shows a room-entry banner that slides in from the right edge, rests for two seconds and then
 * slides off to the left. showAnim looks up the user's fly id as a local BaseFlyBean, or fetches
 * it first, and showAnimStepTwo then picks an SVGA or PNG layout. It inflates that layout only
 * when the style changes, then calls showNewStyle4 or showNewStyle2, which fill in the content,
 * size animalView and build translateIn and translateOut. When translateIn ends, inAnimDone
 * attaches translateOut, and its end listener hides the view and stops every SVGA player. Call
 * setMaxWidth and setPausePosi before showing, because the PNG path reads both values.
 */
package cn.symetix.gallavia.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.bean.BaseFlyBean;
import cn.symetix.gallavia.room.bean.FlyBean3;
import cn.symetix.gallavia.room.bean.FlyBean4;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SvgaMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.svga.SvgaBean;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.NinePatchBuilder;
import cn.symetix.gallavia.utils.SimpleAnimationListener;
import cn.symetix.gallavia.utils.TitleController;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.FlyPathResInfoObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 进场消息 动画
 */
public class FloatEnterRoomAnimView extends LinearLayout {
	
	 protected String Tag = FloatEnterRoomAnimView.class.getName();
	 /**
	  * Length of each slide in milliseconds; translateOut also waits 2000 ms before it starts,
	  * which is the resting time.
	  */
	 public static final long anim_duration = 500 ;
	 protected DisplayMetrics dm;
	 /**
	  * SVGA background player of the SVGA layout, looked up in showNewStyle4 and stopped when a
	  * new SVGA banner starts or the slide-out ends.
	  */
	 private FloatEnterRoomSvgaView svga_bg4;//老一版逻辑

	protected LinearLayout container_ll;
	/**
	 * Suffix placed after the nickname in both the PNG title row and the SVGA text replacement.
	 */
	protected String appendStr1="来了";

	/**
	 * Start x of translateIn, so the banner enters from just past the right edge.
	 */
	protected int screenW=0;
	/**
	 * Upper bound on the PNG banner width; while it is still 0, every positive computed width is
	 * clamped to 0 unless the background image raises it again.
	 */
	int mMaxWidth=0;
	/**
	 * Resting x between the two slides; the PNG path uses the value from setPausePosi, while
	 * showNewStyle4 overwrites it from the bean's left margin.
	 */
	int mPauseingX = 0;
	
	protected SVGAImageViewWrap left_svga, center_svga, right_svga;
	
	/**
	 * Runs after the slide-out ends: hides the banner and stops every SVGA player so none keeps
	 * rendering while the view is gone.
	 */
	protected SimpleAnimationListener outListenerr = new SimpleAnimationListener() {
			
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				animalView.setVisibility(View.GONE);
				if (svga_bg4 != null) {//老一版逻辑
				    svga_bg4.stopSvgaAnim(true);
				}
				if (left_svga != null) {
					left_svga.stopSvgaAnim(true);
				}					
				if (center_svga != null) {
					center_svga.stopSvgaAnim(true);
				}					
				if (right_svga != null) {
					right_svga.stopSvgaAnim(true);
				}
			}

		};
		
		/**
		 * Makes the banner visible when the slide-in starts, because it is GONE after inflation,
		 * and hands off to inAnimDone when the slide-in ends.
		 */
		protected SimpleAnimationListener inListenerr = new SimpleAnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				super.onAnimationStart(animation);
				animalView.setVisibility(View.VISIBLE);
				ULog.out("FloatEnterRoomAnimView:onAnimationStart（）");
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				inAnimDone();
			}
		};
		
	/**
	 * Records which layout is currently inflated, so a banner of the same kind reuses it instead
	 * of inflating it again.
	 */
	enum AnimalStyle{
		OldVersion,NewVersino,Null
	}
	protected Animation translateOut = null;
	protected Animation translateIn = null;
	protected View animalView;
	protected AnimalStyle cur_animal_Style = AnimalStyle.Null;

	public FloatEnterRoomAnimView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initData();
	}

	public FloatEnterRoomAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
	}

	public FloatEnterRoomAnimView(Context context) {
		super(context);
		initData();
	}

	/**
	 * Caches the screen width for the slide-in start and the display metrics whose density scales
	 * the PNG background.
	 */
	private void initData() {
		screenW = UIUtil.getInstance().getmScreenWidth();
		dm = getResources().getDisplayMetrics();
	}

	public FloatEnterRoomAnimView setMaxWidth(int maxWidth) {
		mMaxWidth = maxWidth;
		return this;
	}

	public FloatEnterRoomAnimView setPausePosi(int start){
		mPauseingX = start;
		return this;
	}
	
	/**
	 * setAnimation lets translateOut start on the next draw, and its 2000 ms start offset gives
	 * the resting time; with no out animation, the banner is hidden at once.
	 */
	protected void inAnimDone() {
		if (translateOut != null) {
			this.animalView.setAnimation(translateOut);
		} else {
			this.animalView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Listeners are removed before cancel so that a cancelled animation cannot fire inAnimDone or
	 * the out-end cleanup and disturb the next banner.
	 */
	public void clear() {
		if (translateOut != null) {
			translateOut.setAnimationListener(null);
			translateOut.cancel();
		}
		if (translateIn != null) {
			translateIn.setAnimationListener(null);
			translateIn.cancel();
		}
		if (animalView != null) {
			animalView.clearAnimation();
			animalView.setVisibility(View.GONE);
		}
	}

	//对项目外封装的方法
	public void showAnim(final SimpleMessage msg) {
		// A message without a user or extension is dropped silently.
		if (msg.mUser==null||msg.mUser.getExtension()==null){
			return;
		}
		// If the bean is not cached and the fly id is empty, nothing is shown; after a fetch the
		// cache is read again, and a null result is dropped by showAnimStepTwo.
		BaseFlyBean baseFlyBean = FlyPathResInfoObj.checkLocalHasFlyInfo(msg.mUser.getExtension().flyid);
		if (baseFlyBean != null) {//本地存在，就继续往下走流程
			showAnimStepTwo(msg,baseFlyBean);
		} else {
			if (!TextUtils.isEmpty(msg.mUser.getExtension().flyid)) {
				FlyPathResInfoObj flyPathResInfoObj = new FlyPathResInfoObj(msg.mUser.getExtension().flyid);
				flyPathResInfoObj.setCallBack(new FlyPathResInfoObj.DealWithCallBack() {
					@Override
					public void dealWithFinish() {
						BaseFlyBean baseFlyBean = FlyPathResInfoObj.checkLocalHasFlyInfo(msg.mUser.getExtension().flyid);
						showAnimStepTwo(msg,baseFlyBean);
					}
				});
				flyPathResInfoObj.getFlyPathRes();
			}
		}
	}

	/**
	 * 展示 哪类动画
	 * @param msg
	 * @param flyBean3
	 */
	protected void showAnimStepTwo(final SimpleMessage msg, final BaseFlyBean flyBean3) {
		// The fetch callback can pass null, so this guard ends the flow there.
		if (flyBean3==null){
			return;
		}

		// The SVGA path clears running animations first, then inflates only if the SVGA layout is
		// not already present; inflating with no parent makes addView give it LinearLayout params,
		// which later casts rely on.
		if (BaseFlyBean.FlyBeanType.SVGA.getKey().equals(flyBean3.getFiletype())) {//新版svga2
			clear();
			FlyBean4 flyBean4 = (FlyBean4)flyBean3;
			if(cur_animal_Style != AnimalStyle.OldVersion){
				this.removeAllViews();
				animalView = LayoutInflater.from(getContext())
							.inflate(R.layout.layout_enter_room_float_anim4, null);
				container_ll = (LinearLayout) animalView.findViewById(R.id.container_ll);
				animalView.setVisibility(View.GONE);
				this.addView(animalView);
				showNewStyle4(msg,flyBean4);
				cur_animal_Style = AnimalStyle.OldVersion;
			}else{
				showNewStyle4(msg,flyBean4);
			}

		} else if (BaseFlyBean.FlyBeanType.PNG.getKey().equals(flyBean3.getFiletype())) {//新版png
			// PNG path; a file type that is neither SVGA nor PNG shows nothing.
			if (flyBean3==null){
				return;
			}
			clear();
			FlyBean3 flyBean = (FlyBean3)flyBean3;
			if(cur_animal_Style != AnimalStyle.NewVersino){
				this.removeAllViews();
				animalView = LayoutInflater.from(getContext()).inflate(getPngLayoutId(), null);
				container_ll = (LinearLayout) animalView.findViewById(R.id.container_ll);
				animalView.setVisibility(View.GONE);
				this.addView(animalView);
				showNewStyle2(msg,flyBean);
				cur_animal_Style = AnimalStyle.NewVersino;
			}else{
				showNewStyle2(msg,flyBean);
			}
		}
	}

	/**
	 * Subclasses may return another PNG layout, but it must still contain the ids looked up in
	 * showNewStyle2.
	 */
	protected int getPngLayoutId() {
		return R.layout.layout_enter_room_float_anim2;
	}

	/**
	 * 展现PNG类型 进场动画
	 * @param msg
	 * @param flyBean3
	 */
	protected void showNewStyle2(final SimpleMessage msg, final FlyBean3 flyBean3){
		
		ULog.d(Tag, "*****************************开始播放****************************");
		try {
			// Both are set only by showAnimStepTwo, so this guard stops a call that comes before
			// any layout exists.
			if (container_ll == null || this.animalView == null) {
				return;
			}
			if (translateOut != null) {
				translateOut.setAnimationListener(null);
				translateOut.cancel();
			}
			if (translateIn != null) {
				translateIn.setAnimationListener(null);
				translateIn.cancel();
			}

			animalView.clearAnimation();
			final ImageView back_iv = (ImageView) animalView.findViewById(R.id.back_iv);
			// All layout and animation setup waits for the background download, so if the download
			// fails no animation is built and only the background is cleared.
			GlideApp.with(getContext()).download(flyBean3.getBack_icon())
			.listener(new RequestListener<File>() {

				@Override
				public boolean onResourceReady(File resource, Object model,
						Target<File> target, DataSource dataSource, boolean isFirstResource) {

					try {
						// Skips the setup when the context is not an Activity or the Activity is
						// finishing.
						if (getContext() instanceof Activity) {
							Activity activity = (Activity) getContext();
							if (activity != null && !activity.isFinishing()) {
								// 处理背景图片
								Bitmap mOriBack;
								try {
									mOriBack = decodeAndClose(new FileInputStream(resource));
								} catch (FileNotFoundException e) {
									throw new RuntimeException(e);
								}
								int mBackHeight = 32;
								int mTotalWidth = -1;
								if(mOriBack != null){
									ULog.d(Tag, "下载宽=" + mOriBack.getWidth()
											+ "  下载高==" + mOriBack.getHeight());
									mBackHeight = flyBean3!=null ? flyBean3.getBackHeight() : mBackHeight;
									mBackHeight = mBackHeight>0 ? mBackHeight : 32;
									// The bitmap is scaled to mBackHeight dp; with backHeight 32,
									// density 3 and a 48-pixel-high source, the rate is 96/48 = 2,
									// so a 200x48 source becomes 400x96.
									float scaleRate = mBackHeight* dm.density/ mOriBack.getHeight();
									Bitmap scaledBitmap = Bitmap.createScaledBitmap(mOriBack,(int) (mOriBack.getWidth()* scaleRate),(int)(mBackHeight* dm.density), true);
									NinePatchBuilder npb = new NinePatchBuilder(getResources(), scaledBitmap);
									// 下面实现将图片的那么一点，中心位置可以拉伸
									mTotalWidth = scaledBitmap.getWidth();
									ULog.d(Tag, "缩放后宽=" + scaledBitmap.getWidth()
											+ "  缩放后高==" + scaledBitmap.getHeight());
									// Builds a nine-patch whose stretch area is at the horizontal
									// centre over the full height, so a wider view stretches only
									// the middle of the image.
									NinePatchDrawable npbd = npb.addXRegion(scaledBitmap.getWidth()/2, 2).addYRegion(0,scaledBitmap.getHeight()).build();
									back_iv.setBackground(npbd);
								}
								else {
									back_iv.setBackground(null);
									mBackHeight = 0;
								}
								// View的高度不能小于背景图片的高
								RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) back_iv.getLayoutParams();
								// The height is given in dp so that it matches the scaled bitmap's
								// pixel height; with no bitmap it is 0.
								layoutParams.height = UIUtil.getInstance().dp2px(mBackHeight);
								back_iv.setLayoutParams(layoutParams);

								//加载图片
								String[] leftSizes = new String[]{"0","0"};
								SvgaMessage leftSvgaMessage = flyBean3.getLeft_svga();//左边的大小
								if(leftSvgaMessage != null){
								    if(!TextUtils.isEmpty(leftSvgaMessage.getSize())){
								        leftSizes = leftSvgaMessage.getSize().split("x");
                                    }
								}else if(!TextUtils.isEmpty(flyBean3.getLeft_size())){
								    leftSizes = flyBean3.getLeft_size().split("x");
                                }

								String[] centerSizes = new String[]{"0","0"};
								SvgaMessage centerSvgaMessage = flyBean3.getCenter_svga();
								if(centerSvgaMessage != null){
									if(!TextUtils.isEmpty(centerSvgaMessage.getSize())){
										centerSizes = centerSvgaMessage.getSize().split("x");
									}
								}else if(!TextUtils.isEmpty(flyBean3.getCenter_size())){
									centerSizes = flyBean3.getCenter_size().split("x");
								}

								String[] rightSizes = new String[]{"0","0"};
								SvgaMessage rightSvgaMessage = flyBean3.getRight_svga();
								if(rightSvgaMessage != null){
									if(!TextUtils.isEmpty(rightSvgaMessage.getSize())){
										rightSizes = rightSvgaMessage.getSize().split("x");
									}
								}else if(!TextUtils.isEmpty(flyBean3.getRight_size())){
									rightSizes = flyBean3.getRight_size().split("x");
								}

								// 字体颜色
								int color = Color.parseColor(flyBean3.getColor());
								left_svga = (SVGAImageViewWrap) animalView.findViewById(R.id.left_img_iv);
								center_svga = (SVGAImageViewWrap)animalView.findViewById(R.id.center_iv);
								right_svga = (SVGAImageViewWrap)animalView.findViewById(R.id.star);

								showImage(flyBean3.getLeft_icon(),flyBean3.getLeft_svga(),left_svga,Integer.valueOf(leftSizes[0]),Integer.valueOf(leftSizes[1]));
								showImage(flyBean3.getCenter_icon(),flyBean3.getCenter_svga(),center_svga,Integer.valueOf(centerSizes[0]),Integer.valueOf(centerSizes[1]));
								showImage(flyBean3.getRight_icon(),flyBean3.getRight_svga(),right_svga,Integer.valueOf(rightSizes[0]),Integer.valueOf(rightSizes[1]));


								String nickName = "";
								if (isMe(((SimpleMessage)msg).mUser)) {
									nickName = getContext().getString(R.string.room_me);
								} else {
									nickName = ((SimpleMessage)msg).mUser.getFullName();
								}
								// 头像
								ULog.out("FloatEnterRoomAnimView:showAnim（） nickName=="+nickName+"    level=="+((SimpleMessage)msg).mUser.mLevel);
								PendantView pendantView = (PendantView) animalView.findViewById(R.id.pv);

								// Builds the title row into container_ll: nickname, level, noble
								// identity only, auth and extension icons, the suffix and the
								// pendant.
								TitleController.getInstance("房间(进场消息)",(LinearLayout) container_ll).lowKey(((SimpleMessage)msg).mUser.getExtension().lowkey,
												((SimpleMessage)msg).mUser.getExtension().peerage_lowkey,
												((SimpleMessage)msg).mUser.getExtension().roomvip_lowkey)
										.title(nickName, 14, color)
										.level(((SimpleMessage)msg).mUser.mLevel)
										.identity(IdentityView.SHOW.SHOW_ONLY_NOBLE,((SimpleMessage)msg).mUser,true)//仅贵族
										.auth(((SimpleMessage)msg).mUser.authIcon)
										.extensionImage(((SimpleMessage)msg).mUser.getExtension().iconlist)
										.string(appendStr1,14,color,0,0)
										.pendant(pendantView,((SimpleMessage) msg).mUser.getExtension(),false,false);

								// 头像或挂件改变 container 位置多少与挂件有关
								RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container_ll.getLayoutParams();
								// 是否贵族展示 处理贵族情况
								int leftMargin = 0;
								// The extra 3 dp left margin applies only when peerage is
								// positive, peerage_lowkey is 0 and fortune is non-empty; the
								// params are reset only when the value changes.
								if(((SimpleMessage)msg).mUser.getExtension().peerage>0 && ((SimpleMessage)msg).mUser.getExtension().peerage_lowkey==0 &&!TextUtils.isEmpty(((SimpleMessage)msg).mUser.getExtension().fortune)){
									leftMargin = DisplayUtils.dip2px(getContext(),3.0F);
								}
								if(containerParams.leftMargin != leftMargin){
									containerParams.leftMargin = leftMargin;
									container_ll.setLayoutParams(containerParams);
								}

								// 挂件显示
								int text_high = (int) getResources().getDimension(R.dimen.bb_user_small_small_icon_pendant);
								// A hidden pendant leaves a 24 dp avatar with a 2 dp right margin,
								// while a visible pendant takes a 36 dp frame.
								if (pendantView != null && pendantView.getPendant() != null && pendantView.getPendant().getVisibility()!= View.VISIBLE) {
									RelativeLayout.LayoutParams pendantParams = (RelativeLayout.LayoutParams) pendantView.getLayoutParams();
									pendantParams.width = pendantParams.height = UIUtil
											.getInstance().dp2px(24.0F);
									pendantParams.rightMargin = UIUtil.getInstance().dp2px(2.0F);
									pendantView.setLayoutParams(pendantParams);
								} else if (pendantView != null && pendantView.getPendant() != null && pendantView.getPendant().getVisibility() == View.VISIBLE) {
									// 如果是挂件 那么直接 将高定位36加载挂件上
									RelativeLayout.LayoutParams pendantParams = (RelativeLayout.LayoutParams) pendantView.getLayoutParams();
									pendantParams.width = pendantParams.height = UIUtil
											.getInstance().dp2px(36.0F);
									pendantParams.rightMargin = 0;
									pendantView.setLayoutParams(pendantParams);
								}
								// 头像 后加载
								GlideApp.with(getContext()).load(((SimpleMessage)msg).mUser.getFace(User.FACE_SIZE.SIM)).placeholder(R.drawable.default_ovaled).circleCrop().into((ImageView) animalView.findViewById(R.id.user_head_image));

								/** 测量聊天框 大小，设置 氛围动画
								 * 总大小-两边svga - container_ll - head_size
								 */
								// 测量容器
								container_ll.measure(0,0);
								RelativeLayout.LayoutParams leftParam = (RelativeLayout.LayoutParams) left_svga.getLayoutParams();
								RelativeLayout.LayoutParams rightParam = (RelativeLayout.LayoutParams) right_svga.getLayoutParams();
								// For example, at density 3: left 60 + right 60 + 12 for the 4 dp
								// gap + container 300 + avatar 72 gives 504 px, which is then
								// clamped to mMaxWidth.
								int leftRightWidth = leftParam.width + rightParam.width+ DisplayUtils.dip2px(getContext(),4.0F)+container_ll.getMeasuredWidth()+text_high;//总大小=左+中+右+头像+4间距（间距 左边到center，center到右边）
								if(leftRightWidth>mMaxWidth){
									leftRightWidth = mMaxWidth;//最大不超过屏幕
								}
								// The background width wins over mMaxWidth, so the stretched image
								// is never narrower than its scaled width.
								if(mTotalWidth>0){//png背景最大所需大小;
									if (leftRightWidth < mTotalWidth) {
										leftRightWidth = mTotalWidth;
									}
								}

								LinearLayout.LayoutParams animalParams = (LinearLayout.LayoutParams) animalView.getLayoutParams();
								animalParams.width = leftRightWidth;
								animalParams.height = LayoutParams.WRAP_CONTENT;
								animalView.setLayoutParams(animalParams);

								// Hook for subclasses to place elements using the final width.
								cacuSizeAndPos(leftRightWidth,flyBean3,null);

								// Slides from the resting x to minus the full width, leaving the
								// banner completely off the left edge; fill-after keeps it there
								// until the listener hides it.
								translateOut = new TranslateAnimation(mPauseingX,-leftRightWidth,0,0);
								translateOut.setDuration(anim_duration);
								translateOut.setStartOffset(2000);//等待两秒
								translateOut.setFillEnabled(true);
								translateOut.setFillAfter(true);
								translateOut.setAnimationListener(outListenerr);

								translateIn = new TranslateAnimation(screenW,mPauseingX,0,0);
								translateIn.setDuration(anim_duration);
								translateIn.setFillEnabled(true);
								translateIn.setFillAfter(true);
								translateIn.setAnimationListener(inListenerr);

								animalView.setAnimation(translateIn);

							} // if end
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Returning false leaves the downloaded file to the request's own submitted
					// target.
					return false;
				}

				@Override
				public boolean onLoadFailed(GlideException e, Object model,
						Target<File> target, boolean isFirstResource) {
					back_iv.setBackground(null);
					return false;
				}
			}).submit();
		} catch (Exception e) {
			if (animalView != null) {
				animalView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 是否自己
	 * @param user
	 * @return
	 */
	protected boolean isMe(User user){
		// True only for a non-null user whose uid equals the current account's uid, ignoring case.
		return user != null && user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid);
	}

	/**
	 * BitmapFactory returns null for data it cannot decode; the stream is closed in finally even
	 * if decoding throws, and a failed close is only logged.
	 */
	static Bitmap decodeAndClose(FileInputStream in) {
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 展示svga 进场通告
	 * @param msg
	 * @param bean4	  **/
	protected void showNewStyle4(final SimpleMessage msg, final FlyBean4 bean4){
		try {
			if (container_ll == null || this.animalView == null) {
				return;
			}
			if (translateOut != null) {
				translateOut.setAnimationListener(null);
				translateOut.cancel();
			}
			if (translateIn != null) {
				translateIn.setAnimationListener(null);
				translateIn.cancel();
			}
			// The previous SVGA background is detached and stopped before it is reused for the new
			// message.
			if (svga_bg4 != null){
			    svga_bg4.setListener(null);
			    svga_bg4.stopSvgaAnim(true);
            }

			animalView.clearAnimation();
			String nickName = "";
			if (isMe(msg.mUser)) {
				nickName = getContext().getString(R.string.room_me);
			} else {
				nickName = msg.mUser.getFullName();
			}
			// Nicknames longer than 6 characters are cut, so "abcdefgh" becomes "abcdef...".
			if(nickName.length()>6){
			    nickName = nickName.substring(0,6)+"...";
            }

			svga_bg4 = (FloatEnterRoomSvgaView)animalView.findViewById(R.id.svga_bg4);
			// Replacement values are written into the bean's own items: image items get the user's
			// face URL, and text items get replaceTextValue + ",text=" + nickname + suffix, or
			// stay unchanged when replaceTextValue is null.
			for (SvgaBean.ReplacesItem replacesItem : bean4.getSvga().getSvgaBean().getReplacesItems()) {
				if("image".equals(replacesItem.getType())){
					replacesItem.setValue(msg.mUser.getFace(User.FACE_SIZE.SIM));
				}
				if("text".equals(replacesItem.getType())){
					if(bean4.replaceTextValue!=null){
						replacesItem.setValue(bean4.replaceTextValue+",text="+nickName+appendStr1);
					}
				}
			}
			//根据昵称长度，确定svga_bg4的长度
			svga_bg4.show(bean4);

			// Measured after show(bean4), so the width reflects the SVGA content that was just
			// loaded.
			animalView.measure(0,0);
			int measuredWidth = animalView.getMeasuredWidth();
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) animalView.getLayoutParams();
			layoutParams.width  = measuredWidth;
			layoutParams.height = LayoutParams.MATCH_PARENT;
			animalView.setLayoutParams(layoutParams);

			int left_margin = bean4.getLeft_margin();
			// The resting x is the bean's left margin in dp, or 16 dp when it is 0; for example,
			// 10 at density 3 gives about 30 px.
			mPauseingX= left_margin!=0 ? DisplayUtils.dip2px(getContext(), left_margin) : DisplayUtils.dip2px(getContext(), 16.0F);

			//重新计算动画位置
			cacuSizeAndPos(measuredWidth,null,bean4);

			translateOut = new TranslateAnimation(mPauseingX,-measuredWidth,0,0);
			translateOut.setDuration(anim_duration);
			translateOut.setStartOffset(2000);//等待两秒
			translateOut.setFillEnabled(true);
			translateOut.setFillAfter(true);
			translateOut.setAnimationListener(outListenerr);

			translateIn = new TranslateAnimation(screenW,mPauseingX,0,0);
			translateIn.setDuration(anim_duration);
			translateIn.setFillEnabled(true);
			translateIn.setFillAfter(true);
			translateIn.setAnimationListener(inListenerr);

			animalView.setAnimation(translateIn);
		}catch (Exception e){
			if (animalView != null) {
				animalView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 计算左右动画 距离，由子类重写
	 * @param totalWdith
	 * @param flyBean3  png 使用
	 * @param bean4 	svga 使用
	 */
	protected void cacuSizeAndPos(int totalWdith,FlyBean3 flyBean3,FlyBean4 bean4) {
	}

	/**
	 * Ignores the room and returns this so calls can be chained.
	 */
	public FloatEnterRoomAnimView setRoom(Room room) {
		return this;
	}

	/**
	 * 加载图片 当有svgaView 就优先使用svga，没有再使用 icon 加载
	 * @param url
	 * @param messag	  svga图片
	 * @param wrap
	 * @param sizew
	 * @param sizeh
	 */
	protected void showImage(String url, SvgaMessage messag, SVGAImageViewWrap wrap,int sizew,int sizeh){
		RelativeLayout.LayoutParams leftParam = (RelativeLayout.LayoutParams) wrap.getLayoutParams();
		if(messag!=null) {//读取svga
			int width = 0,height=0;
			if(!TextUtils.isEmpty(messag.getSize())){
				String[] coord = messag.getSize().split("x");
				if(coord!=null && coord.length==2){
					width = DisplayUtils.dip2px(KShareApplication.getInstance(),Integer.valueOf(coord[0])) ;
					height = DisplayUtils.dip2px(KShareApplication.getInstance(),Integer.valueOf(coord[1]));
				}
			}
			leftParam.width = width;
			leftParam.height = height;
			wrap.setLayoutParams(leftParam);
			wrap.show(messag);
		}else{//读取头像
			final ImageView imageView = wrap.getAnimationView();
			// Without an inner image view the wrap keeps its old size and no icon is loaded.
			if (imageView == null) {
				return;
			}
			imageView.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams svgaViewParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			svgaViewParams.width = LayoutParams.MATCH_PARENT;
			svgaViewParams.height = LayoutParams.MATCH_PARENT;
			imageView.setLayoutParams(svgaViewParams);
			leftParam.width = UIUtil.getInstance().dp2px(sizew);
			leftParam.height = UIUtil.getInstance().dp2px(sizeh);
			wrap.setLayoutParams(leftParam);
			GlideApp.with(getContext()).download(url)//left
					.listener(new RequestListener<File>(){
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
							// A failed download clears the image, so an icon from an earlier
							// banner does not stay on screen.
							imageView.setImageBitmap(null);
							return false;
						}

						@Override
						public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
							try {
								if (getContext() instanceof Activity) {
									Activity activity = (Activity) getContext();
									if (activity != null && !activity.isFinishing()) {
										// 处理背景图片
										Bitmap mOriBack = null;
										try {
											mOriBack = decodeAndClose(new FileInputStream(resource));
										} catch (FileNotFoundException e) {
											throw new RuntimeException(e);
										}
										if (mOriBack != null) {
											imageView.setImageBitmap(mOriBack);
										} else {
											imageView.setImageBitmap(null);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return false;
						}
					}).submit();
		}
	}
}
