/*
 * Caches parsed SVGA animations in a static map shared by all instances, keyed by the md5 of each
 * message's SvgaBean, so other code can check for a loaded entity and reuse it. show records the
 * message before delegating, and parseCompletion later reads that message to choose the key for
 * the entity it receives. Entries hold only weak references, so a cached entity can be collected,
 * after which a lookup reports it as missing.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.symetix.gallavia.room.message.FansTagSvgaInfoMsg;
import cn.symetix.gallavia.room.message.SvgaMessage;
import cn.symetix.gallavia.room.svga.SvgaBean;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FansTagSvagaImageView extends SVGAImageViewWrap {

    /**
     * Maps a bean's md5 to a weakly held entity, and a later parse with the same md5 replaces the
     * earlier entry.
     */
    private static HashMap<String, WeakReference<SVGAVideoEntity>> svgaDrawables = new HashMap<>();

    private SvgaMessage message;

    public FansTagSvagaImageView(Context context) {
        super(context);
    }

    public FansTagSvagaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FansTagSvagaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The body is empty, so reaching the end of playback does nothing in this view.
     */
    @Override
    public void onFinished() {
    }

    @Override
    public void show(SvgaMessage message) {
        // The message is stored before delegating so that parseCompletion, when it runs, knows
        // which bean's md5 to cache under.
        this.message = message;
        super.show(message);
    }

    @Override
    protected void parseCompletion(SVGAVideoEntity videoItem, SVGADrawable drawable) {
        super.parseCompletion(videoItem, drawable);
        /////获取到svga特效资源保存下来
        if(message != null && message.getSvgaBean() != null){
            // This is skipped when no message or bean was recorded, because there is then no md5
            // to use as the key.
            SvgaBean bean = message.getSvgaBean();
            svgaDrawables.put(bean.getMd5(),new WeakReference<SVGAVideoEntity>(videoItem));
        }
    }

    /**
     * Returns true only when an entry exists for the bean's md5 and its referent has not been
     * cleared; a null message or a null bean gives false.
     */
    public static boolean checkHasSvgaRes(SvgaMessage message){
        if(message != null && message.getSvgaBean() != null){
            SvgaBean bean = message.getSvgaBean();

            WeakReference<SVGAVideoEntity> wf = svgaDrawables.get(bean.getMd5());
            if(wf != null && wf.get() != null){
                return true;
            }
        }

        return false;
    }

    /**
     * Does the same lookup as checkHasSvgaRes but returns the entity itself, or null for a null
     * message or bean, an unknown md5 or an entity that has been collected.
     */
    public static SVGAVideoEntity getLocalSvgaRes(SvgaMessage message){
        SVGAVideoEntity draw = null;
        if(message != null && message.getSvgaBean() != null){
            SvgaBean bean = message.getSvgaBean();
            WeakReference<SVGAVideoEntity> wf = svgaDrawables.get(bean.getMd5());

            if(wf != null){
                draw = wf.get();
            }
        }

        return draw;
    }


    /**
     * Builds a sample message by feeding an inline JSON object through FansTagSvgaInfoMsg; on a
     * JSONException it prints the stack trace and returns null.
     */
    public static SvgaMessage textDataShow2() {
        String text2 = "{\n    \"msg_type\": \"refresh\",\n    \"scale_type\": \"aspect_fill\",\n    \"horizontal_x_top\": \"0.5x0\",\n    \"size\": \"48x16\",\n    \"loops\": 1,\n    \n    \"svga_resource\": {\n        \"sid\": \"11\",\n        \"path\": \"http://cdn.example/starface/yy/svga/multigift_test6.svga\",\n        ### \u672a\u52a0\u5bc6\u8d44\u6e90.\n        \"md5\": \"e367804aa68116354055d306c8aea73a\"\n    },\n    \n    \"replaces\": [\n        {\n            \"type\": \"image\",\n            \"key\": \"99\",\n            \"value\": \"http://cdn.example/starface/yy/gifticon/20090_b.png?1624344523\"\n        },\n        {\n            \"type\": \"text\",\n            \"key\": \"Text\",\n            \"value\": \"weight=medium,size=27,color=#ffffff,text=\u771f\u7231\u56e2,alignment=center\"\n        }\n    ]\n}";
        try {
            FansTagSvgaInfoMsg parse = new FansTagSvgaInfoMsg();
            parse.parseOut(new JSONObject(text2));

            return parse.getSvgaMessage();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
