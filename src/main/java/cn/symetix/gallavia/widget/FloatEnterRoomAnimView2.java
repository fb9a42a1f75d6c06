/*
 * Shows a sliding entry banner when a user joins a room. It downloads the banner's background
 * image, turns it into a stretchable nine-patch and fills the title row with the user's name,
 * badges and icons. It then sizes the banner and slides it in from the right edge to a pause
 * position, and prepares a slide out to the left. `showAnimNewEnter` sets the style and suffix
 * text and hands off to the inherited flow, which reaches the `showNewStyle2` override; all sizing
 * and animation setup happens inside the download callback. `cacuSizeAndPos` stores the beans and
 * the pause position that the animations read, and `setVDuration` supplies the delay that
 * `inAnimDone` later applies to the exit animation.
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
import android.view.View;
import android.view.ViewGroup;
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
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.NinePatchBuilder;
import cn.symetix.gallavia.utils.TitleController;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FloatEnterRoomAnimView2 extends FloatEnterRoomAnimView {
    public FloatEnterRoomAnimView2(Context context) {
        super(context);
    }

    public FloatEnterRoomAnimView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatEnterRoomAnimView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Returns without doing anything when either argument is null. Otherwise it resets the
     * inherited style to `AnimalStyle.Null` and sets the suffix appended after the nickname before
     * delegating.
     */
    public void showAnimNewEnter( SimpleMessage msg, BaseFlyBean baseFlyBean ){
        if (msg == null) return;

        if (baseFlyBean==null) return;

        cur_animal_Style = AnimalStyle.Null;
        appendStr1 = "驾到";


        showAnimStepTwo(msg,baseFlyBean);
    }

    public void playOutAnim() {
    }

    /**
     * Any previous in/out animation is cancelled before a new background download starts. Layout
     * and animation setup run only in `onResourceReady`, so a failed download clears the
     * background and starts no animation.
     */
    @Override
    protected void showNewStyle2(final SimpleMessage msg, final FlyBean3 baseFlyBean) {
        ULog.d(Tag,"*****************************开始播放****************************");
        try {
            if (container_ll == null || animalView == null)
                return;

            // The listener is detached before `cancel()` because cancelling a started Android
            // animation delivers its end callback, which would otherwise run the old run's in/out
            // handlers.
            if (null != translateOut) {
                translateOut.setAnimationListener(null);
                translateOut.cancel();
            }
            if (null != translateIn) {
                translateIn.setAnimationListener(null);
                translateIn.cancel();
            }
            animalView.clearAnimation();
            final ImageView back_iv = animalView.findViewById(R.id.back_iv);
            GlideApp.with(getContext()).download(baseFlyBean.getBack_icon())
                                   .listener(new RequestListener<File>() {
                                       @Override
                                       public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                           back_iv.setBackground(null);
                                           return false;
                                       }

                                       @Override
                                       public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                           try {
                                               // No layout work is done when the view is not hosted
                                               // in an Activity or the Activity is finishing.
                                               if (!(getContext() instanceof Activity)) {
                                                   return false;
                                               }
                                               Activity activity = (Activity) getContext();
                                               if (activity == null || activity.isFinishing()) {
                                                   return false;
                                               }
                                               // `back_height` stays 0 when decoding yields null,
                                               // so `back_iv` ends up 0 px tall in that case.
                                               int back_height = 0;
                                               Bitmap bitmap;
                                               try {
                                                   bitmap = decodeAndClose(new FileInputStream(resource));
                                               } catch (FileNotFoundException e) {
                                                   throw new RuntimeException(e);
                                               }
                                               int bitmapWidth = -1;
                                               if (bitmap != null) {
                                                   ULog.d(Tag, "下载宽=" + bitmap.getWidth() + "  下载高==" + bitmap.getHeight());
                                                   // A missing or non-positive configured height falls
                                                   // back to 48 dp.
                                                   back_height = baseFlyBean != null ? baseFlyBean.getBackHeight() : 48;
                                                   if (back_height <= 0) {
                                                       back_height = 48;
                                                   }
                                                   // The bitmap is scaled to the target height in
                                                   // pixels, keeping its aspect ratio. For example, 48
                                                   // dp at density 3 gives 144 px; a 600x200 image gets
                                                   // scale 0.72 and becomes 432x144.
                                                   float scale = (float) (back_height * dm.density) / bitmap.getHeight();
                                                   bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (back_height * dm.density), true);

                                                   NinePatchBuilder builder = new NinePatchBuilder(getResources(), bitmap);
                                                   // 一张图拉伸的长度.
                                                   bitmapWidth = bitmap.getWidth();
                                                   ULog.d(Tag, "缩放后宽=" + bitmap.getWidth() + "  缩放后高==" + bitmap.getHeight());
                                                   // The regions passed are a 2-pixel column at the
                                                   // horizontal centre and the full height. Widening
                                                   // the banner stretches that middle column and leaves
                                                   // the image's ends as drawn.
                                                   NinePatchDrawable patch = builder.addXRegion(bitmap.getWidth() / 2, 2)
                                                                                    .addYRegion(0, bitmap.getHeight())
                                                                                    .build();
                                                   back_iv.setBackground(patch);

                                               } else {
                                                   back_iv.setBackground(null);
                                               }
                                               // The height is set from the same dp value used to
                                               // scale the bitmap, so the view matches the scaled
                                               // image height.
                                               RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) back_iv.getLayoutParams();
                                               layout.height = UIUtil.getInstance().dp2px(back_height);
                                               back_iv.setLayoutParams(layout);

                                               // Each icon size is a "WxH" string split on 'x',
                                               // defaulting to "0","0". An SVGA size takes
                                               // precedence over the plain icon size. If an SVGA is
                                               // present but its size is empty, the size stays 0x0
                                               // even when an icon size exists.
                                               String[] left_icon_size = {"0", "0"};
                                               SvgaMessage left_svga = baseFlyBean.getLeft_svga();
                                               if (left_svga != null) {
                                                   if (!TextUtils.isEmpty(left_svga.getSize()))
                                                       left_icon_size = left_svga.getSize().split("x");
                                               } else if (!TextUtils.isEmpty(baseFlyBean.getLeft_size())) {
                                                   left_icon_size = baseFlyBean.getLeft_size().split("x");
                                               }

                                               String[] center_icon_size = {"0", "0"};
                                               SvgaMessage center_svga = baseFlyBean.getCenter_svga();
                                               if (center_svga != null) {
                                                   if (!TextUtils.isEmpty(center_svga.getSize()))
                                                       center_icon_size = center_svga.getSize().split("x");
                                               } else if (!TextUtils.isEmpty(baseFlyBean.getCenter_size())) {
                                                   center_icon_size = baseFlyBean.getCenter_size().split("x");
                                               }
                                               String[] right_icon_size = {"0", "0"};
                                               SvgaMessage right_svga = baseFlyBean.getRight_svga();
                                               if (right_svga != null) {
                                                   if (!TextUtils.isEmpty(right_svga.getSize()))
                                                       right_icon_size = right_svga.getSize().split("x");
                                               } else if (!TextUtils.isEmpty(baseFlyBean.getRight_size())) {
                                                   right_icon_size = baseFlyBean.getRight_size().split("x");
                                               }

                                               //颜色
                                               int color = Color.parseColor(baseFlyBean.getColor());
                                               // These inherited fields are reassigned from
                                               // `animalView`'s children on every run. The left and
                                               // right views are read again below for their widths.
                                               FloatEnterRoomAnimView2.this.left_svga = (SVGAImageViewWrap) animalView.findViewById(R.id.left_img_iv);
                                               FloatEnterRoomAnimView2.this.center_svga = (SVGAImageViewWrap) animalView.findViewById(R.id.center_iv);
                                               FloatEnterRoomAnimView2.this.right_svga = (SVGAImageViewWrap) animalView.findViewById(R.id.star);
                                               // Malformed size parts make `Integer.valueOf` throw,
                                               // and an unparsable colour string makes `parseColor`
                                               // throw. Both land in the enclosing catch, which
                                               // only prints the trace, so the banner is not sized
                                               // or animated.
                                               showImage(baseFlyBean.getLeft_icon(), baseFlyBean.getLeft_svga(), FloatEnterRoomAnimView2.this.left_svga, Integer.valueOf(left_icon_size[0]), Integer.valueOf(left_icon_size[1]));
                                               showImage(baseFlyBean.getCenter_icon(), baseFlyBean.getCenter_svga(), FloatEnterRoomAnimView2.this.center_svga, Integer.valueOf(center_icon_size[0]), Integer.valueOf(center_icon_size[1]));
                                               showImage(baseFlyBean.getRight_icon(), baseFlyBean.getRight_svga(), FloatEnterRoomAnimView2.this.right_svga, Integer.valueOf(right_icon_size[0]), Integer.valueOf(right_icon_size[1]));
                                               //显示标题
                                               String nickName =
                                                   (isMe(msg.mUser))
                                                       ? getContext().getString(R.string.room_me)
                                                       : msg.mUser.getFullName();
                                               ULog.out("FloatEnterRoomAnimView:showAnim（） nickName==" + nickName+"    level=="+msg.mUser.mLevel);
                                               PendantView pendantView = animalView.findViewById(R.id.pv);

                                               // The title row in `container_ll` is filled in
                                               // order: low-key flags, nickname, level, noble
                                               // identity, auth icon, nameplate images, then the
                                               // suffix text in the same size and colour as the
                                               // name.
                                               TitleController.getInstance("房间(进场消息)", container_ll)
                                                              .lowKey(msg.mUser.getExtension().lowkey,msg.mUser.getExtension().peerage_lowkey,msg.mUser.getExtension().roomvip_lowkey)
                                                              .title(nickName,14, color)
                                                              .level(msg.mUser.mLevel)
                                                              .identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, msg.mUser, true)
                                                              .auth(msg.mUser.authIcon)
                                                              .extensionImage(msg.mUser.getExtension().iconlist)//nameplate
                                                              .string(appendStr1, 14, color, 0, 0)
                                                              .pendant(pendantView, msg.mUser.getExtension(),false,false);
                                               // The row is shifted 3 dp right only for a user with
                                               // a peerage that is not low-key and a non-empty
                                               // fortune. The layout params are reset only when the
                                               // margin actually changes.
                                               RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container_ll.getLayoutParams();
                                               int pendant_dx = 0;
                                               if (msg.mUser.getExtension().peerage > 0 && msg.mUser.getExtension().peerage_lowkey == 0 && !TextUtils.isEmpty(msg.mUser.getExtension().fortune)) {
                                                   pendant_dx = DisplayUtils.dip2px(getContext(), 3.0F);
                                               }

                                               if (params.leftMargin != pendant_dx) {
                                                   params.leftMargin = pendant_dx;
                                                   container_ll.setLayoutParams(params);
                                               }
                                               int head_size = (int) getResources().getDimension(R.dimen.bb_user_48_icon_pendant);
                                               int mar_head_horizontal = UIUtil.getInstance().dp2px(6.0F);
                                               //标题头像
                                               GlideApp.with(getContext()).load(msg.mUser.getFace(User.FACE_SIZE.SIM))
                                                              .placeholder(R.drawable.default_ovaled)
                                                              .circleCrop()
                                                              .into((ImageView) animalView.findViewById(R.id.user_head_image));

                                               // The row is measured unconstrained to get its
                                               // natural width, because it may not have been laid
                                               // out yet.
                                               container_ll.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                                               RelativeLayout.LayoutParams left = (RelativeLayout.LayoutParams) FloatEnterRoomAnimView2.this.left_svga.getLayoutParams();
                                               RelativeLayout.LayoutParams right = (RelativeLayout.LayoutParams) FloatEnterRoomAnimView2.this.right_svga.getLayoutParams();
                                               // The banner width is the title row plus avatar,
                                               // avatar margin, left and right icon widths, plus 4
                                               // dp. For example, 300+144+18+90+90+12 = 654 px. It
                                               // is first capped at `mMaxWidth` and then raised to
                                               // `bitmapWidth`, so the background width wins over
                                               // the cap.
                                               int wid = container_ll.getMeasuredWidth() + head_size + mar_head_horizontal
                                                   + left.width + right.width + DisplayUtils.dip2px(getContext(), 4.0F);
                                               //实际宽度太宽，需要限制宽度
                                               if (wid > mMaxWidth) {
                                                   wid = mMaxWidth;
                                               }
                                               //如果实际宽度比背景图片窄,需要用背景图片的宽度
                                               if (bitmapWidth > 0 && wid < bitmapWidth) {

                                                   wid = bitmapWidth;
                                               }
                                               // The banner's parent must use `LinearLayout`
                                               // params; any other type throws and is caught below.
                                               LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) animalView.getLayoutParams();
                                               lay.width = wid;
                                               lay.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                               animalView.setLayoutParams(lay);
                                               // This runs before the animations are built because
                                               // it can raise `mPauseingX`, which both animations
                                               // use as their stop/start x.
                                               cacuSizeAndPos(wid, baseFlyBean, null);

                                               //退场
                                               translateOut = new TranslateAnimation(mPauseingX, -wid, 0, 0);
                                               // The exit runs from the pause position to fully off
                                               // the left edge (-wid) over 500 ms, after a 2000 ms
                                               // start offset. It is only built here with
                                               // `outListenerr` attached, not started.
                                               translateOut.setDuration(500);
                                               translateOut.setStartOffset(2000);
                                               translateOut.setFillEnabled(true);
                                               // Fill-after keeps each animation's end position
                                               // instead of snapping the view back to its layout
                                               // position.
                                               translateOut.setFillAfter(true);
                                               translateOut.setAnimationListener(outListenerr);

                                               //进场
                                               translateIn = new TranslateAnimation(screenW, mPauseingX, 0, 0);
                                               translateIn.setDuration(500);
                                               translateIn.setFillEnabled(true);
                                               translateIn.setFillAfter(true);
                                               translateIn.setAnimationListener(inListenerr);
                                               // The entry animation slides in from the right
                                               // screen edge to `mPauseingX`. It is attached with
                                               // `setAnimation` rather than started, so it begins
                                               // on the next frame the view is drawn.
                                               animalView.setAnimation(translateIn);
                                           } catch (Exception e) {
                                               e.printStackTrace();
                                           }
                                           // Returning false lets Glide also deliver the file to
                                           // the target created by `submit()`.
                                           return false;
                                       }
                                   }).submit();
        } catch (Exception e) {
            // Only exceptions thrown while setting up the download reach here; errors inside the
            // callback are caught there and do not hide the view.
            if(animalView!=null){
                animalView.setVisibility(GONE);
            }
        }
    }

    /**
     * These fields hold the beans from the last `cacuSizeAndPos` call. This class passes only a
     * `FlyBean3`, so `fb4` is null after that call.
     */
    FlyBean3 fb3;
    FlyBean4 fb4;

    /**
     * 位置和尺寸
     *
     * @param wid
     * @param fb3
     * @param fb4
     */
    @Override
    protected void cacuSizeAndPos(int wid, FlyBean3 fb3, FlyBean4 fb4) {
        // At least one of `fb3`/`fb4` must be non-null: `fb3.top` is used when present, otherwise
        // `fb4.top`. A non-positive converted margin falls back to 80 dp.
        this.fb3 = fb3;
        this.fb4 = fb4;

        int top_margin = DisplayUtils.dip2px(getContext(), null != fb3 ? fb3.top : fb4.top);
        if (top_margin <= 0) {
            top_margin = DisplayUtils.dip2px(getContext(), 80.0F);
        }
        //默认 80dp
        ((ViewGroup.MarginLayoutParams) animalView.getLayoutParams()).topMargin = top_margin;

        // The centred start x only ever raises `mPauseingX`, never lowers it, and the raised value
        // persists for later runs. For example, screen 1080 and width 700 give 190, which replaces
        // a current value of 40 but not one of 250.
        int tmpStart = (screenW - wid) / 2;
        if (tmpStart > mPauseingX)
            mPauseingX = tmpStart;
    }

    @Override
    protected void inAnimDone() {
        // When a `FlyBean3` was used and a positive duration was set, this replaces the exit
        // animation's 2000 ms start offset. The offset is set before the base handling runs.
        if (fb3 != null && translateOut != null && v_duration > 0) {
            translateOut.setStartOffset(v_duration);
        }
        super.inAnimDone();
    }

    @Override
    protected int getPngLayoutId() {
        // Returns the layout resource this variant supplies to the base view.
        return R.layout.layout_vehicle_enter_float_anim;
    }

    /**
     * 0 means no custom delay, so the exit keeps its 2000 ms offset.
     */
    long v_duration = 0;

    /**
     * Negative values are ignored and keep the previous value; 0 is stored but `inAnimDone` does
     * not apply it.
     */
    public void setVDuration(long duration) {
        if (duration < 0) {
            return;
        }
        v_duration = duration;
    }


}
