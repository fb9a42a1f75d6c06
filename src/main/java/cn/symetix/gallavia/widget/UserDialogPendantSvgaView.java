/*
 * Plays an SVGA pendant animation stretched to the full screen width, from either a ready
 * SvgaMessage or a frame_svga key. The key path uses locally known info from SvgaResInfoObj, or
 * else requests it and then shows the result. Parsed animations go into a static map of weak
 * references keyed by md5 and shared by all instances, so a replay can skip the superclass show
 * path. A cached entity can vanish whenever the garbage collector clears it. When a CallBack is
 * set, the view is also shifted by the message's centre values, and the callback gets the upward
 * offset.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.room.message.SvgaMessage;
import cn.symetix.gallavia.room.svga.SvgaBean;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SvgaResInfoObj;
import com.garretra.kshare.utils.UIUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class UserDialogPendantSvgaView extends SVGAImageViewWrap {
    /**
     * Read once when the view is created; setSizeAndAttri uses it as the target width.
     */
    private int mScreenW = UIUtil.getInstance().getmScreenWidth();

    public UserDialogPendantSvgaView(Context context) {
        super(context);
        initView();
    }

    public UserDialogPendantSvgaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UserDialogPendantSvgaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
    }

    @Override
    public void show(SvgaMessage mSvgaMessage) {
        // Stored first, because setSizeAndAttri reads the centre from this field rather than from
        // its argument.
        this.mSvgaMessage = mSvgaMessage;
        SVGAVideoEntity local = getLocalSvgaRes(mSvgaMessage);
        if (null != local) {
            setClearsAfterStop(false);
            setSizeAndAttri(mSvgaMessage);
            // Cache hit: a new drawable wraps the cached entity with the replacements from
            // defaultReplaceWay, skipping download and parsing.
            SVGADrawable drawable = new SVGADrawable(local, defaultReplaceWay(mSvgaMessage.getSvgaBean()));
            startPlaySvgaAnim(drawable);
        } else {
            setClearsAfterStop(false);
            // Cache miss: loading is left to the superclass. Frames are kept after the animation
            // stops on both paths.
            super.show(mSvgaMessage);
        }
    }

    public void show(String frame_svga) {
        // Returns null when no info for this key is known locally; that case is handled in the
        // else branch.
        SvgaMessage message = SvgaResInfoObj.checkLocalHasSvgaInfo(frame_svga);
        if (null != message) {
            show(message);
        } else {
            SvgaResInfoObj svgaResInfoObj = new SvgaResInfoObj();
            svgaResInfoObj.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj requestObj) {
                    super.onRequestFinished(requestObj);
                    // Shows whatever message svgaResInfoObj holds once the request finishes; the
                    // anonymous class captures the effectively final request object.
                    UserDialogPendantSvgaView.this.show(svgaResInfoObj.getSvgaMessage());
                }
            });
            svgaResInfoObj.setFrame_svga(frame_svga);
            // getSvgaInfo is called after the key is set, so the request is made for this
            // frame_svga.
            svgaResInfoObj.getSvgaInfo();
        }

    }

    @Override
    public void setSizeAndAttri(SvgaMessage mSvgaMessage) {

        // With an empty or malformed size, both sizes stay 0. The float division below then gives
        // infinity, and the height works out to 0, because 0 times infinity is NaN, which casts to
        // 0.
        int svgaWidth = 0;
        int svgaHeight = 0;
        int centerX = 0; //view居中位置x
        int centerY = 0; //view居中位置y

        if (!TextUtils.isEmpty(mSvgaMessage.getSize())) {
            // Size is "WxH" in dp; Integer.valueOf throws NumberFormatException if either part is
            // not an integer.
            String[] split = mSvgaMessage.getSize().split("x");
            if (split != null && split.length == 2) {
                svgaWidth = UIUtil.getInstance().dp2px(Integer.valueOf(split[0]));
                svgaHeight = UIUtil.getInstance().dp2px(Integer.valueOf(split[1]));
            }
        }

        // This is the factor from design width to screen width. For example, on a 1080 px screen,
        // if dp2px gives 360 and 180, the factor is 3.0 and the height becomes 540 px.
        float widthRadius = mScreenW * 1.0f / svgaWidth;

        //宽全屏拉伸，高按照比例拉伸

        svgaHeight *= widthRadius;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mScreenW, svgaHeight);

        this.animationView.setLayoutParams(lp);
        // The loop count is taken from the message.
        this.animationView.setLoops(mSvgaMessage.getLoops());//设置循环次数

        // Positioning runs only when a CallBack is set; without one, the view keeps its current
        // margins.
        if (null != callBack) {
            if (!TextUtils.isEmpty(this.mSvgaMessage.getCenter())) {
                String[] split1 = this.mSvgaMessage.getCenter().split("x");
                if (null != split1 && split1.length == 2) {
                    // Centre x is a fraction of the screen width measured from the middle:
                    // "0.75x20" with a screenW of 1080 gives 0.75*1080 - 540 = 270 px to the
                    // right.
                    centerX = (int) (Float.valueOf(split1[0]) * screenW - screenW / 2);
                    centerY = UIUtil.getInstance().dp2px(Integer.valueOf(split1[1]));
                }
            }


            // Centre y is scaled by the same factor. For example, 20 dp at 3 px per dp is 60 px,
            // and times 3.0 gives 180 px.
            int bottomMargin = (int) (centerY * widthRadius);

            // The cast requires this view to sit in a RelativeLayout with its params already set.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            // A negative top margin pulls the view up by the same amount that backY receives.
            layoutParams.topMargin = -bottomMargin;
            layoutParams.leftMargin = centerX;
            setLayoutParams(layoutParams);
            callBack.backY(bottomMargin);
        }
    }

    @Override
    protected void parseCompletion(SVGAVideoEntity videoItem, SVGADrawable drawable) {
        super.parseCompletion(videoItem, drawable);
        if (mSvgaMessage != null && mSvgaMessage.getSvgaBean() != null) {
            SvgaBean svgaBean = mSvgaMessage.getSvgaBean();
            // Runs after the superclass has parsed the animation, and replaces any earlier entry
            // for the same md5.
            svgaDrawables.put(svgaBean.getMd5(), new WeakReference<SVGAVideoEntity>(videoItem));
        }
    }

    /**
     * Entries whose entity has been collected stay in the map as empty references, and lookups for
     * them return null.
     */
    private static HashMap<String, WeakReference<SVGAVideoEntity>> svgaDrawables = new HashMap<>();

    /**
     * Returns null when the message or bean is null, when the md5 key is absent, or when the
     * entity has been collected.
     */
    public static SVGAVideoEntity getLocalSvgaRes(SvgaMessage svga) {
        SVGAVideoEntity drawable = null;
        if (svga != null && svga.getSvgaBean() != null) {
            WeakReference<SVGAVideoEntity> sd = svgaDrawables.get(svga.getSvgaBean().getMd5());
            if (sd != null) {
                drawable = sd.get();
            }
        }
        return drawable;
    }

    /**
     * Optional; when it is null, setSizeAndAttri only sizes the animation and does not reposition
     * the view.
     */
    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        /**
         * @param height 向上偏移的距离（已设为负的 topMargin）
         */
        void backY(int height);
    }
}
