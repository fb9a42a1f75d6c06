/*
 * A pendant view that plays SVGA animations described by SvgaMessage. It keeps a static map from
 * each animation's md5 to a weak reference of its parsed SVGAVideoEntity, so a replay can skip
 * parsing while the entity is still reachable. show(path) uses local info, or requests it through
 * SvgaResInfoObj and then calls show(message). show(message) plays a cached entity directly or
 * hands off to the parent, whose parseCompletion fills the cache. The sizing methods scale this
 * view's layout size by one over 1.5 times the resource size over 80dp.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.SvgaMessage;
import cn.symetix.gallavia.room.svga.SvgaBean;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SvgaResInfoObj;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PendantSvgaImageView extends SVGAImageViewWrap {
    private String TAG = PendantSvgaImageView.class.getSimpleName();
    public String TagNew = PendantSvgaImageView.class.getName();

    /**
     * Static, so it is shared by all instances. Weak references let the entities be collected,
     * after which lookups return null.
     */
    private static HashMap<String, WeakReference<SVGAVideoEntity>> svgaDrawables = new HashMap<>();

    /**
     * Each constructor overwrites this with 80dp in pixels through initView. It is the reference
     * size that resource sizes are divided by in the scaling formulas.
     */
    private int dp80dp = 240;

    public PendantSvgaImageView(Context context) {
        super(context);
        initView();
    }

    public PendantSvgaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PendantSvgaImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        dp80dp = DisplayUtils.dip2px(KShareApplication.getInstance(), 80);

        setGravity(Gravity.CENTER);
    }

    @Override
    public void onFinished() {

    }


    /**
     * mSvgaMessage is stored first because parseCompletion keys the cache by its bean's md5. On a
     * cache hit, the view is sized and played at once; on a miss, the parent loads it and the
     * cache fills when parsing completes.
     */
    @Override
    public void show(SvgaMessage svgaMessage) {
        mSvgaMessage = svgaMessage;
        SVGAVideoEntity readyResource = getLocalSvgaRes(svgaMessage);

        if (readyResource != null) {
            setClearsAfterStop(false);
            setSizeAndAttri(svgaMessage);
            startPlaySvgaAnim(new SVGADrawable(readyResource, defaultReplaceWay(svgaMessage.getSvgaBean())));
        } else {
            setClearsAfterStop(false);
            super.show(mSvgaMessage);
        }

    }



    /**
     * A path with no local info is resolved asynchronously, and show(message) runs from the
     * request's finish callback.
     */
    public void show(String frameSvgaPath) {//加载svga

        SvgaMessage svgaMessage = SvgaResInfoObj.checkLocalHasSvgaInfo(frameSvgaPath);

        if (svgaMessage != null) {

            show(svgaMessage);

        } else {//请求数据

            final SvgaResInfoObj svgaResInfoObj = new SvgaResInfoObj();

            svgaResInfoObj.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj requestObj) {
                    super.onRequestFinished(requestObj);

                    SvgaMessage msg = svgaResInfoObj.getSvgaMessage();
                    PendantSvgaImageView.this.show(msg);
                }
            });

            // The listener is attached before getSvgaInfo starts the request, so the completion
            // callback has somewhere to go.
            svgaResInfoObj.setFrame_svga(frameSvgaPath);
            svgaResInfoObj.getSvgaInfo();
        }
    }


    //重新设置动画大小和属性
    @Override
    public void setSizeAndAttri(SvgaMessage svgaMessage) {
        // getSize is read as "WxH" in dp. A missing value, or one that does not split into two
        // parts, leaves both at 0, which gives a 0-sized animation view; a non-numeric part makes
        // Integer.valueOf throw. At density 3, with a 300x300 px layout and size "112x112": res is
        // 336, 300/1.5 gives 200, and 200 × 336/240 = 280 px.
        int resWidth = 0;
        int resHeight = 0;
        if (!TextUtils.isEmpty(svgaMessage.getSize())) {
            String[] size = svgaMessage.getSize().split("x");
            if (size != null && size.length == 2) {
                resWidth = DisplayUtils.dip2px(KShareApplication.getInstance(), Integer.valueOf(size[0]));
                resHeight = DisplayUtils.dip2px(KShareApplication.getInstance(), Integer.valueOf(size[1]));
            }
        }

        int mWidth = getLayoutParams().width;//动画宽
        int mHeight = getLayoutParams().height;//动画高

        //计算图片比例，适应图片文字大小
        int svgaImageViewWidth = (int) ((int) (mWidth / 1.5f) * (resWidth * 1.0f / dp80dp));
        int svgaImageViewHeight = (int) ((int) (mHeight / 1.5f) * (resHeight * 1.0f / dp80dp));

        Log.e(TagNew, "setSizeAndAttri    resWidth==" + resWidth + "  resHeight==" + resHeight + "  mWidth==" + mWidth
                + "  mHeight==" + mHeight + "  svgaImageViewWidth==" + svgaImageViewWidth + "  svgaImageViewHeight==" + svgaImageViewHeight);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(svgaImageViewWidth, svgaImageViewHeight);
        animationView.setLayoutParams(param);//设置svga的属性

        // The loop count comes from the message, so each animation decides how often it repeats.
        animationView.setLoops(svgaMessage.getLoops());// 设置循环播放次数

        animationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * A size of zero or less defaults to 112dp. The same scaling formula as setSizeAndAttri is
     * used, then the image is loaded with Glide instead of being played as SVGA.
     */
    public void showStaticPhotoHoop(String uri, int size) {//显示静态的头像框,size:动画的实际宽或高
        int resWidth;
        int resHeight;

        int mWidth = getLayoutParams().width;//动画宽
        int mHeight = getLayoutParams().height;//动画高

        //动画原始大小
        resWidth = size > 0 ? size : 112;
        resHeight = size > 0 ? size : 112;

        resWidth = DisplayUtils.dip2px(getContext(), resWidth);
        resHeight = DisplayUtils.dip2px(getContext(), resHeight);

        //计算图片比例，适应图片文字大小
        int svgaImageViewWidth = (int) ((int) (mWidth / 1.5f) * (resWidth * 1.0f / dp80dp));
        int svgaImageViewHeight = (int) ((int) (mHeight / 1.5f) * (resHeight * 1.0f / dp80dp));

        Log.e(TagNew, "showStaticPhotoHoop   resWidth==" + resWidth + "  resHeight==" + resHeight + "  mWidth==" + mWidth
                + "  mHeight==" + mHeight + "  svgaImageViewWidth==" + svgaImageViewWidth + "  svgaImageViewHeight==" + svgaImageViewHeight);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(svgaImageViewWidth, svgaImageViewHeight);
        animationView.setLayoutParams(param);
        animationView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        GlideApp.with(getContext()).load(uri).into(animationView);

    }

    /**
     * Always assumes a 112dp source size, so at density 3 a 300 px layout gives a 280 px image.
     */
    public void showGuibin(String url, boolean isPlaying) {
        int resWidth;
        int resHeight;

        int mWidth = getLayoutParams().width;//动画宽
        int mHeight = getLayoutParams().height;//动画高

        //动画原始大小
        resWidth = 112;
        resHeight = 112;

        resWidth = DisplayUtils.dip2px(getContext(), resWidth);
        resHeight = DisplayUtils.dip2px(getContext(), resHeight);


        //计算图片比例，适应图片文字大小
        int svgaImageViewWidth = (int) ((int) (mWidth / 1.5f) * (resWidth * 1.0f / dp80dp));
        int svgaImageViewHeight = (int) ((int) (mHeight / 1.5f) * (resHeight * 1.0f / dp80dp));

        Log.e(TagNew, "showStaticPhotoHoop   resWidth==" + resWidth + "  resHeight==" + resHeight + "  mWidth==" + mWidth
                + "  mHeight==" + mHeight + "  svgaImageViewWidth==" + svgaImageViewWidth + "  svgaImageViewHeight==" + svgaImageViewHeight);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(svgaImageViewWidth, svgaImageViewHeight);
        animationView.setLayoutParams(param);
        animationView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // An empty URL or isPlaying false shows the built-in drawable instead of loading the URL.
        if (!TextUtils.isEmpty(url)&&isPlaying){
            GlideApp.with(getContext()).load(url).into(animationView);
        }else {
            animationView.setImageResource(R.drawable.room_guibin_message_item);
        }

    }




    /**
     * Caches the parsed entity once the parent has finished, keyed by the md5 of the message
     * current at that moment. Messages without a bean are not cached.
     */
    @Override
    protected void parseCompletion(SVGAVideoEntity videoItem, SVGADrawable drawable) {
        super.parseCompletion(videoItem, drawable);

        if (mSvgaMessage != null && mSvgaMessage.getSvgaBean() != null) {
            SvgaBean svgaBean = mSvgaMessage.getSvgaBean();
            svgaDrawables.put(svgaBean.getMd5(), new WeakReference<>(videoItem));
        }

    }

    /**
     * Returns null when the message, its bean or the cache entry is missing, or when the entity
     * has already been collected.
     */
    public static SVGAVideoEntity getLocalSvgaRes(SvgaMessage svgaMessage) {
        SVGAVideoEntity videoItem = null;
        if (svgaMessage != null && svgaMessage.getSvgaBean() != null) {
            WeakReference weakReference = svgaDrawables.get(svgaMessage.getSvgaBean().getMd5());
            if (weakReference != null) {
                videoItem = (SVGAVideoEntity) weakReference.get();
            }
        }
        return videoItem;
    }

}
