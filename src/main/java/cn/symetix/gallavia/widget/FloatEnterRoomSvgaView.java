/*
 * Plays an SVGA entry animation described by a `FlyBean4`, sized to fit between configurable
 * screen margins. Parsed SVGA entities are reused from a static map shared by all instances, keyed
 * by MD5 and held through weak references; on a miss the resource is downloaded, and parsing
 * stores the result for later use. `show(FlyBean4)` must be called first, because sizing and
 * nickname layout read `flyBean4`. While building text replacements, the nickname is shortened
 * with "..." to fit the name background width taken from the bean.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.widget.LinearLayout;

import cn.symetix.gallavia.room.bean.FlyBean4;
import cn.symetix.gallavia.room.message.SvgaMessage;
import cn.symetix.gallavia.room.svga.SvgaBean;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SvgaResInfoObj;
import com.garretra.kshare.utils.UIUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FloatEnterRoomSvgaView extends SVGAImageViewWrap {

    /**
     * Entries whose entity has been garbage-collected remain in the map and simply return null,
     * which triggers a fresh download.
     */
    private static HashMap<String, WeakReference<SVGAVideoEntity>> svgaDrawables = new HashMap<>();

    private FlyBean4 flyBean4;

    public FloatEnterRoomSvgaView(Context context) {
        super(context);
        initView();
    }

    public FloatEnterRoomSvgaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FloatEnterRoomSvgaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private SvgaResInfoObj svgaResInfoObj = new SvgaResInfoObj();
    private int dp16 = UIUtil.getInstance().dp2px(16.0F);
    private int mWidth = 0;

    /**
     * `mWidth` starts as the screen width minus 16 dp but is recomputed on every
     * `setSizeAndAttri`. The listener clears itself on its first finished request, so it calls
     * `show` at most once per instance.
     */
    private void initView() {
        mWidth = UIUtil.getInstance().getmScreenWidth() - dp16;
        svgaResInfoObj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj requestObj) {
                super.onRequestFinished(requestObj);
                svgaResInfoObj.setListener(null);
                show(svgaResInfoObj.getSvgaMessage());
            }
        });
    }

    /**
     * The bean is stored before showing because the overridden sizing and text-layout methods read
     * it.
     */
    public void show(FlyBean4 flyBean4) {
        this.flyBean4 = flyBean4;
        show(flyBean4.getSvga());
    }

    @Override
    public void show(SvgaMessage mSvgaMessage) {
        // Both branches keep the last frame after stopping and size the view first. A cached
        // entity plays immediately with the default replacements; a miss downloads, and
        // `parseCompletion` then caches it.
        this.mSvgaMessage = mSvgaMessage;
        if (animationView != null) {
            animationView.stopAnimation();
        }
        SVGAVideoEntity localSVGAVideoEntity = getLocalSvgaRes(mSvgaMessage);
        if (localSVGAVideoEntity != null) {
            setClearsAfterStop(false);
            setSizeAndAttri(mSvgaMessage);
            startPlaySvgaAnim(new SVGADrawable(localSVGAVideoEntity, defaultReplaceWay(mSvgaMessage.getSvgaBean())));
        } else {
            setClearsAfterStop(false);
            setSizeAndAttri(mSvgaMessage);
            downLoadAndShow(this.mSvgaMessage.getSvgaBean());
        }
    }

    @Override
    public void setSizeAndAttri(SvgaMessage svgaMessage) {
        // Example: on a 1080 px screen at density 3 with both margins 0, each margin becomes 48 px
        // and the available width is 984. A 1200x300 SVGA is capped to 984 wide, scale 0.82,
        // height 246. A width of 0 uses the full available width with the raw height.
        Pair<Integer, Integer> pair = svgaMessage.getSize2();
        int svgaW = pair.first;
        int svgaH = pair.second;
        // The name background width is updated only when the size string has exactly two parts;
        // otherwise the previous value is kept.
        if (!TextUtils.isEmpty(flyBean4.getName_bg_size())) {
            String[] sizes = flyBean4.getName_bg_size().split("x");
            if (null != sizes && sizes.length == 2) {
                namebitmapWidth = Integer.valueOf(sizes[0]);
            }
        }

        // A margin of 0 means the 16 dp default; other values are taken as dp.
        int marginLeft = flyBean4.getLeft_margin() == 0 ? dp16 :
                DisplayUtils.dip2px(KShareApplication.getInstance(), Integer.valueOf(flyBean4.getLeft_margin()));
        int marginRight = flyBean4.getRight_margin() == 0 ? dp16 :
                DisplayUtils.dip2px(KShareApplication.getInstance(), Integer.valueOf(flyBean4.getRight_margin()));
        int tempWidth = screenW - marginLeft - marginRight;

        if (svgaW > 0) {
            mWidth = svgaW;
        } else {
            mWidth = tempWidth;
        }

        if (mWidth > tempWidth) {
            mWidth = tempWidth;
        }

        float percent = 1.0f;
        if (svgaW > 0) {
            percent = mWidth * 1.0f / svgaW;
        }

        int height = (int) (percent * svgaH);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidth, height);
        lp.gravity = Gravity.CENTER;
        animationView.setLayoutParams(lp);
        animationView.setLoops(svgaMessage.getLoops());
    }

    /**
     * After the base handling, the parsed entity is cached under the current message's MD5 so
     * later shows of the same resource skip downloading.
     */
    @Override
    protected void parseCompletion(SVGAVideoEntity videoItem, SVGADrawable drawable) {
        super.parseCompletion(videoItem, drawable);
        if(mSvgaMessage!=null){
              SvgaBean svgaBean = mSvgaMessage.getSvgaBean();
              if(svgaBean!=null){
                  String md5 = svgaBean.getMd5();
                  svgaDrawables.put(md5, new WeakReference<>(videoItem));
              }
        }
    }

    /**
     * Returns null for a null message or bean, an MD5 not in the cache, or an entity that has been
     * collected.
     */
    public static SVGAVideoEntity getLocalSvgaRes(SvgaMessage svgaMessage) {
        SVGAVideoEntity sVGAVideoEntity = null;
        if (svgaMessage != null && svgaMessage.getSvgaBean() != null) {
            WeakReference<SVGAVideoEntity> weakReference =
                svgaDrawables.get(svgaMessage.getSvgaBean().getMd5());
            if (weakReference != null) {
                sVGAVideoEntity = weakReference.get();
            }
        }
        return sVGAVideoEntity;
    }

    /**
     * 0 disables nickname truncation.
     */
    private int namebitmapWidth = 0;

    /**
     * Only the replacement whose key equals the bean's `nickNameKey` is shortened, and only when
     * its measured width exceeds `namebitmapWidth`. Each character is assumed to be as wide as one
     * sample CJK character. Example: width 120, char 20, dots 18: i=6 is the first with 20*6+18 >
     * 120, so 5 characters plus "..." are kept. If no index within the string's length meets this,
     * the value is left unchanged.
     */
    @Override
    protected StaticLayout buildStaticLayout(SvgaBean.ReplacesItem replacesItem, String value, int staticLayoutWidth, int namebitmapHeight,
                                             TextPaint name_textPaint, int name_exWidth, Layout.Alignment left, float exSpacingMult,
                                             float exSpacingAdd, boolean exIncludePad) {
        if (!TextUtils.isEmpty(flyBean4.nickNameKey) && flyBean4.nickNameKey.equals(replacesItem.getKey())) {
            if (namebitmapWidth > 0) {
                int _size = (int) name_textPaint.measureText(value);
                int charSize = (int) name_textPaint.measureText("昵");
                //计算出...占用的宽度
                int dotSize = (int) name_textPaint.measureText("...");
                int ccccc = value.length();
                if (_size > namebitmapWidth) {
                    for (int i = 0; i < ccccc; i++) {
                        if (namebitmapWidth < charSize * i + dotSize) {
                            int id = i - 1;
                            value = value.substring(0, id);
                            value = value + "...";
                            break;
                        }
                    }
                }
            }


        }
        return super.buildStaticLayout(replacesItem, value, staticLayoutWidth, namebitmapHeight, name_textPaint,
            name_exWidth, left, exSpacingMult, exSpacingAdd, exIncludePad);
    }


}
