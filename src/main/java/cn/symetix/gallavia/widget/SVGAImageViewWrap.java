/*
 * Plays an SVGA animation inside a LinearLayout, sized and configured from an SvgaMessage, with
 * images and text in the animation swapped for values from the message. show posts the work to the
 * view's queue: it stops the current animation, applies size and loops, then either plays a file
 * already on disk or starts a download. When the download completes, it sends a PLAY message to a
 * main-looper handler, which calls playSvgaAnim. The message is kept in mSvgaMessage so that
 * attaching to a window again shows it again, and stopSvgaAnim clears it. Start and end are
 * reported to an optional SvgaPlayStateListener, and subclasses can react to parse results through
 * parseCompletion and parseError.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.symetix.gallavia.room.message.SvgaMessage;
import cn.symetix.gallavia.room.svga.SvgaBean;
import cn.symetix.gallavia.room.svga.SvgaDownLoadUtils;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.utils.log.SVGALogger;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself as the callback of its own inner view, so onFinished runs when playback ends,
 * and playSvgaAnim also calls it after a parse or file error.
 */
public class SVGAImageViewWrap extends LinearLayout implements SVGACallback {
    private static String Tag = SVGAImageViewWrap.class.getName();
    protected AcSVGAImageView animationView;
    private SvgaPlayStateListener listener;
    /**
     * Holds the last message given to show or setSvgaMessage; the attach listener replays it, and
     * stopSvgaAnim clears it.
     */
    protected SvgaMessage mSvgaMessage;
    protected  AcSVGAImageView.onAttachedOrDetachedListener attaOrDetListener =
            new AcSVGAImageView.onAttachedOrDetachedListener() {
        @Override
        public void onAttachedToWindow() {
            // Links the handler to this view again, because onDetachedFromWindow unlinks it;
            // without this, downloads finishing after reattachment would never start playback.
            handler.setSvgaImageView(SVGAImageViewWrap.this);
            if (mSvgaMessage != null)
                show(mSvgaMessage);
        }

        @Override
        public void onDetachedFromWindow() {

        }
    };

    public AcSVGAImageView getAnimationView() {
        return animationView;
    }

    public void setSvgaMessage(SvgaMessage mSvgaMessage) {
        this.mSvgaMessage = mSvgaMessage;
    }

    /**
     * Message code for a finished download; the message's obj is the SvgaBean to play.
     */
    private static final int PLAY = 0;
    /**
     * Set true by parseCompletion and false by parseError, so it reflects only the most recent
     * parse attempt.
     */
    protected boolean hasParseCompletion = false;
    int screenW = 0;

    public SVGAImageViewWrap(Context context) {
        super(context);
        initView(context);
    }

    public SVGAImageViewWrap(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SVGAImageViewWrap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The handler field initializer has already run before the constructor body, so handler is
        // not null here.
        handler.setSvgaImageView(this);
        SVGALogger.INSTANCE.setLogEnabled(false);
        screenW = DisplayUtils.getDisplayWidth(context);
        animationView = new AcSVGAImageView(context);
        animationView.setCallback(this);
        animationView.setFillMode(SVGAImageView.FillMode.Backward);
        // A stopped animation is cleared, and onFinished also hides the view, which
        // startPlaySvgaAnim makes visible again.
        animationView.setClearsAfterStop(true);
        animationView.setAttachedOrDetachedListener(getAttaOrDetListener());
        addView(animationView);
    }

    public void setClearsAfterStop(boolean clearsAfterStop){
        animationView.setClearsAfterStop(clearsAfterStop);
    }

    public AcSVGAImageView.onAttachedOrDetachedListener getAttaOrDetListener() {
        return attaOrDetListener;
    }

    public void show(final SvgaMessage message){
        mSvgaMessage = message;
        // Posting runs the work on the UI thread in the view's queue, after any size changes
        // already queued.
        post(new Runnable() {
            @Override
            public void run() {
                // A null message is still stored above, but nothing is stopped or played for it.
                if(message == null) return;
                if(animationView != null) {
                    animationView.stopAnimation();
                }
                setSizeAndAttri(message);
                downLoadAndShow(message.getSvgaBean());
            }
        });
    }

    public void setSizeAndAttri(SvgaMessage message){
        int w = 0; int h = 0;
        // Size is "WxH" in dp, e.g. "120x80" gives dip2px(120) by dip2px(80); an empty size, or
        // one that doesn't split into exactly two parts, leaves both at 0, which gives the view
        // zero pixels.
        if(!TextUtils.isEmpty(message.getSize())){
            //单位：dp
            String[] s = message.getSize().split("x");
            if(s != null && s.length == 2){
                w = DisplayUtils.dip2px(KShareApplication.getInstance(), Integer.valueOf(s[0]));
                h = DisplayUtils.dip2px(KShareApplication.getInstance(), Integer.valueOf(s[1]));
            }
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        animationView.setLayoutParams(params);
        animationView.setLoops(message.getLoops());
        animationView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the view reference and all queued PLAY messages keeps a download that finishes
        // after detachment from playing into a detached view.
        handler.setSvgaImageView(null);
        handler.removeCallbacksAndMessages(null);
    }

    //下载并显示SVGA动画
    protected void downLoadAndShow(SvgaBean svgaBean){
        if(svgaBean == null) return;
        // A file already on disk plays at once on the current thread; otherwise playback resumes
        // later through a PLAY message on the main looper.
        if(SvgaDownLoadUtils.getInstance().checkSvgaDownloaded(svgaBean)){
            playSvgaAnim(svgaBean);
        }else {
            SvgaDownLoadUtils.getInstance().downloadSvga(svgaBean, new SvgaDownListener(handler));
        }
    }

    @Override
    public void onPause() {}

    @Override
    public void onFinished() {
        if (animationView != null) {
            // Hiding the view here means every new playback must set it visible again, as
            // startPlaySvgaAnim does.
            animationView.setVisibility(GONE);
        }
        // The listener's onFinish fires both at the normal end and after parse or file errors, so
        // it does not distinguish success from failure.
        if (listener != null) {
            listener.onFinish();
        }else{
            ULog.d(Tag, "listenr is null ");
        }
    }

    @Override
    public void onRepeat() {}

    @Override
    public void onStep(int i, double v) { }

    public void setListener(SvgaPlayStateListener listener){
        this.listener = listener;
    }

    public void playSvgaAnim(final SvgaBean svgaBean) {
        try {
            // The file lives at "<sid>_s/<sid>" under the SVGA resource dir, e.g. sid 42 gives
            // "42_s/42". If the file is missing, the exception is printed and onFinished is
            // called.
            String s = svgaBean.getSid() + "_s" + "/" + svgaBean.getSid();
            File file = new File(CommonUtil.getSvgaResDir(), s);
            // A missing file throws here; the catch below then reports a parse error and finishes.
            FileInputStream inputStream = new FileInputStream(file);
            SVGAParser scaleParser = new SVGAParser(getContext());
            scaleParser.decodeFromInputStream(inputStream, svgaBean.getPath(), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoEntity) {
                    // Replacements are attached before playback, but circle-cropped images reach
                    // the entity later, when Glide delivers them.
                    SVGADrawable drawable = new SVGADrawable(videoEntity, defaultReplaceWay(svgaBean));
                    // The subclass hook sees the parsed entity and drawable before playback
                    // starts.
                    parseCompletion(videoEntity, drawable);
                    startPlaySvgaAnim(drawable);
                }
                @Override
                public void onError() {
                    parseError();
                    onFinished();
                }
            }, true, null, null);
        }catch (Exception e){
            e.printStackTrace();
            parseError();
            onFinished();
        }
    }

    /**
     * Lays out the whole text at exactly its measured width, with the given alignment, line
     * spacing 1.0, no extra spacing and no padding, so text without line breaks stays on one line.
     */
    protected StaticLayout buildStaticLayout(SvgaBean.ReplacesItem replacesItem, String text, int start, int end, TextPaint paint, int outWidth,
                                             Layout.Alignment outAlign, float spacingMult, float spacingAdd, boolean includePad){
        StaticLayout staticLayout = new StaticLayout(text, 0, text.length(), paint,
                (int)paint.measureText(text), outAlign, 1.0f, 0.0f, false);
        return staticLayout;
    }

    public SVGADynamicEntity defaultReplaceWay(final SvgaBean svgaBean){
        final SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        try {
            ArrayList<SvgaBean.ReplacesItem> replacesItems = svgaBean.getReplacesItems();
            // With no replacement items, the entity is empty and the animation keeps its own
            // images and text.
            if (replacesItems == null || replacesItems.size() <= 0) return dynamicEntity;
            for (SvgaBean.ReplacesItem replacesItem : replacesItems) {
                if ("image".equals(replacesItem.getType())) {
                    String value = replacesItem.getValue();
                    // Only values beginning with "http" in any letter case count as image URLs;
                    // other image values are skipped.
                    if (!TextUtils.isEmpty(value) && value.toLowerCase().startsWith("http")) {
                        if (replacesItem.isCircle()) {
                            // The bitmap is set into the entity asynchronously, possibly after the
                            // drawable is built and playing.
                            GlideApp.with(getContext()).asBitmap().load(value).circleCrop().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    dynamicEntity.setDynamicImage(resource, replacesItem.getKey());
                                }
                            });
                        } else {
                            dynamicEntity.setDynamicImage(value, replacesItem.getKey());
                        }
                    }
                } else if ("text".equals(replacesItem.getType())) {
                    if(TextUtils.isEmpty(replacesItem.getValue())) continue;
                    // The value is a comma-separated list of key=value pairs, e.g.
                    // "size=24,text=Hi,alignment=center" gives 24 px centered text "Hi".
                    List<String> strings = Arrays.asList(replacesItem.getValue().split(","));
                    if(strings == null || strings.size() <= 0) continue;
                    TextPaint textPaint = new TextPaint();
                    Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
                    String text = "";
                    for (String s : strings) {
                        String[] s1 = s.split("=");
                        // A pair that doesn't split into exactly two parts ends the whole method,
                        // returning the entity with only the items handled before it.
                        if(s1 == null || s1.length != 2) return dynamicEntity;
                        // Any weight value selects bold; the value itself is not read.
                        if("weight".equals(s1[0])){
                            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                        }else if("size".equals(s1[0])){
                            textPaint.setTextSize(Float.valueOf(s1[1]));
                        }else if("color".equals(s1[0])){
                            textPaint.setColor(Color.parseColor(s1[1]));
                        }else if("text".equals(s1[0])){
                            text = s1[1];
                        }else if("alignment".equals(s1[0])){
                            // An unrecognised alignment value keeps the previous alignment, which
                            // starts as normal (left).
                            if("center".equals(s1[1])){
                                align = Layout.Alignment.ALIGN_CENTER;
                            }else if("left".equals(s1[1])){
                                align = Layout.Alignment.ALIGN_NORMAL;
                            }else if("right".equals(s1[1])){
                                align = Layout.Alignment.ALIGN_OPPOSITE;
                            }
                        }
                    }
                    dynamicEntity.setDynamicText(buildStaticLayout(replacesItem, text, 0, text.length(),
                            textPaint, (int) textPaint.measureText(text), align, 1.0f, 0.0f, false),
                            replacesItem.getKey());
                }
            }
        }catch (Exception e){

        }
        return dynamicEntity;
    }

    public void startPlaySvgaAnim(SVGADrawable drawable){
        animationView.setImageDrawable(drawable);
        // Visibility is restored after starting because onFinished hid the view at the previous
        // end.
        animationView.startAnimation();
        animationView.setVisibility(VISIBLE);
        if(listener != null)
            listener.onStart();
    }

    public void stopSvgaAnim(boolean isClear){
        // Clearing the message keeps the attach listener from replaying this animation later.
        mSvgaMessage = null;
        animationView.stopAnimation(isClear);
    }

    protected void parseCompletion(SVGAVideoEntity videoEntity, SVGADrawable drawable){
        hasParseCompletion = true;
    }

    protected void parseError(){
        hasParseCompletion = false;
    }

    /**
     * Bound to the main looper so that download completions, whatever thread they arrive on, play
     * on the UI thread.
     */
    private MyHandler handler = new MyHandler(Looper.getMainLooper());

    /**
     * A static handler holds no implicit reference to the view; the only reference is set and
     * cleared explicitly on attach and detach.
     */
    private static class MyHandler extends Handler {
        private SVGAImageViewWrap svgaImageView;

        public MyHandler(Looper looper) {
            super(looper);
        }

        public void setSvgaImageView(SVGAImageViewWrap svgaImageView){
            this.svgaImageView = svgaImageView;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == PLAY){
                // The reference is null after detachment, so a late PLAY message is ignored.
                if(svgaImageView != null)
                    svgaImageView.playSvgaAnim((SvgaBean)msg.obj);
            }
        }
    }

    private static class SvgaDownListener implements SvgaDownLoadUtils.SvgDownloadListener {
        public Handler handler;
        public SvgaDownListener(Handler handler){
            this.handler = handler;
        }

        @Override
        public void OnGiftDownloaded(SvgaBean svgaBean) {
            // The bean travels as the message object, and handleMessage casts it back to SvgaBean.
            Message message = handler.obtainMessage(PLAY, svgaBean);
            handler.sendMessage(message);
        }

        @Override
        public void onDownFail(int code, String msg) { }

    }

    public interface SvgaPlayStateListener{
        public void playFail();

        public void onStart();

        public void onFinish();
    }


}
