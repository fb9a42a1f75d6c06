/*
 * Shows a level badge, either as an SVGA animation or as a static image. The level-id overloads
 * look up the level's info: if it carries an SVGA message they hand it to show(SvgaMessage);
 * otherwise they size the view and load the image with Glide. Parsed SVGA entities go into a
 * static map keyed by the bean's md5, filled in parseCompletion and read by show(SvgaMessage), so
 * a later show of the same md5 skips parsing.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.room.message.SvgaMessage;
import cn.symetix.gallavia.room.svga.SvgaBean;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.bean.LevelBean;
import com.garretra.kshare.requestobjs.LevelResInfoObj;
import com.garretra.kshare.utils.UIUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LevelSvgaView extends SVGAImageViewWrap {

    private String TAG = LevelSvgaView.class.getSimpleName();

    /**
     * Shared by every instance. Weak references let entities be collected, so a lookup can return
     * null and show falls back to parsing.
     */
    private static HashMap<String, WeakReference<SVGAVideoEntity>> svgaDrawables = new HashMap<>();


    public LevelSvgaView(Context context) {
        super(context);
        initView();
    }

    public LevelSvgaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LevelSvgaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        this.setGravity(Gravity.CENTER);
    }

    @Override
    public void show(SvgaMessage mSvgaMessage) {
        // A null message or bean hides the animation view and keeps the previously stored
        // mSvgaMessage.
        if (mSvgaMessage == null || mSvgaMessage.getSvgaBean() == null) {
            getAnimationView().setVisibility(View.GONE);
            return;
        }
        getAnimationView().setVisibility(View.VISIBLE);
        this.mSvgaMessage = mSvgaMessage;

        // A cache hit builds the drawable directly. A miss goes through super.show, and its parse
        // completion then fills the cache.
        SVGAVideoEntity entity = getLocalSvgaRes(mSvgaMessage);
        if (entity != null) {
            setClearsAfterStop(false);
            setSizeAndAttri(mSvgaMessage);
            SVGADrawable svgaDrawable = new SVGADrawable(entity, defaultReplaceWay(mSvgaMessage.getSvgaBean()));
            startPlaySvgaAnim(svgaDrawable);
        } else {
            setClearsAfterStop(false);
            super.show(mSvgaMessage);
        }
    }

    public void show(int levelId) {
        show(levelId, 0, null);
    }

    public void show(int levelId, ViewGroup.LayoutParams layoutParams) {
        show(levelId, 0, layoutParams);
    }

    public void show(int levelId, int iconSize) {
        show(levelId, iconSize, null);
    }

    public void show(int levelId, int iconSize/** iconSize增加支持0 */, ViewGroup.LayoutParams layoutParams) {
        LevelBean levelBean = LevelResInfoObj.getInstance().getLevelInfo(levelId);
        if(levelBean == null) return;

        // While mSvgaMessage is non-null, level-id calls are ignored, so an SVGA badge is not
        // replaced by a static one.
        if(mSvgaMessage != null) return;

        if(levelBean.getSvga() != null) {
            show(levelBean.getSvga());
        } else {

            int[] size = levelBean.getSize();
            int showH = iconSize;
            int showW = iconSize;
            // With iconSize 0 or less, the level's own size is used, read as dp.
            if (iconSize > 0) {
                showH = iconSize;
                showW = iconSize;
                ///勋章图要根据比例px
                if (levelId > 150) {
                    float ratio = size[0] * 1F / size[1];
                    showW = (int) (showH * ratio);
                    showH = iconSize;
                }
            } else {
                ///勋章图要根据比例dp
                showW = UIUtil.getInstance().dp2px(size[0]);
                showH = UIUtil.getInstance().dp2px(size[1]);
            }

            // Passed params win over the existing ones. If there are neither, the computed size is
            // never applied.
            ViewGroup.LayoutParams oldParams = getLayoutParams();
            if(layoutParams != null){
                layoutParams.height = showH;
                layoutParams.width = showW;
                setLayoutParams(layoutParams);
            } else if(oldParams != null){
                oldParams.height = showH;
                oldParams.width = showW;
                setLayoutParams(oldParams);
            }

            GlideApp.with(getContext())
                    .load(levelBean.getImg())
                    .into(getAnimationView());

        }
    }

    public void clearImg() {
        getAnimationView().setImageDrawable(null);
        // Clears the drawable first, then stops the animation with clearing enabled.
        getAnimationView().stopAnimation(true);
    }

    @Override
    protected void parseCompletion(SVGAVideoEntity videoItem,SVGADrawable drawable) {
        super.parseCompletion(videoItem,drawable);
        if(mSvgaMessage != null && mSvgaMessage.getSvgaBean() != null){
            SvgaBean svgaBean = mSvgaMessage.getSvgaBean();
            // The key is the md5 of the current message's bean, so parses from other sources are
            // not cached.
            svgaDrawables.put(svgaBean.getMd5(),new WeakReference<>(videoItem));
        }
    }

    public static SVGAVideoEntity getLocalSvgaRes(SvgaMessage svgaMessage) {
        if(svgaMessage != null && svgaMessage.getSvgaBean() != null) {
            WeakReference<SVGAVideoEntity> res = svgaDrawables.get(svgaMessage.getSvgaBean().getMd5());
            // A reference whose entity was already collected also yields null.
            return res == null ? null:res.get();
        }
        return null;
    }

    @Override
    public void stopSvgaAnim(boolean clearsAfterStop) {
        // Removes any image on the animation view, such as a Glide-loaded badge, before the parent
        // stops the animation.
        getAnimationView().setImageBitmap(null);
        super.stopSvgaAnim(clearsAfterStop);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
