/*
 * Score view that rasterizes non-bitmap background drawables itself and clears the GL surface to a
 * fixed dark colour when no background bitmap is set. It also reports show and hide to a
 * VisiableListener. Bitmap backgrounds go to GLScoreView unchanged; this class fills backgroudBp
 * only for other drawables.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import javax.microedition.khronos.opengles.GL10;

public class GLScoreView2 extends GLScoreView {

    public GLScoreView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackground(int resId) {
        if( resId == 0 ) {
            backgroudBp = null;
            return;
        }

        Drawable d = getContext().getResources().getDrawable(resId);
        if( d instanceof BitmapDrawable ) {
            super.setBackground(resId);
            return;
        }

        if( backgroudBp != null ) {
            backgroudBp = null;
        }

        // Non-bitmap drawables are drawn into a bitmap 1/16 of the view size in each direction, so
        // a 1080x1920 view gives 67x120. Before layout, or below 16px, nothing is drawn and
        // backgroudBp stays null.
        int width = getWidth();
        int height = getHeight();
        width >>= 4;
        height >>= 4;
        if( width==0 || height==0 )
            return;
        d.setBounds(0, 0, width, height);
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bm);
        d.draw(canvas);
        backgroudBp = new BitmapDrawable(bm);
    }

    public void setBackground2(int resId) {
        setBackground2(resId,getWidth(),getHeight());
    }

    /**
     * Rasterizes like setBackground, but at the full given size; the one-argument form uses the
     * view's current size.
     */
    public void setBackground2(int resId,int width,int height) {
        if( resId == 0 ) {
            backgroudBp = null;
            return;
        }

        Drawable d = getContext().getResources().getDrawable(resId);
        if( d instanceof BitmapDrawable ) {
            super.setBackground(resId);
            return;
        }

        if( backgroudBp != null ) {
            backgroudBp = null;
        }

        if( width==0 || height==0 )
            return;
        d.setBounds(0, 0, width, height);
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bm);
        d.draw(canvas);
        backgroudBp = new BitmapDrawable(bm);
    }

    @Override
    public void prepareSurface(){
        super.prepareSurface();
    }

    @Override
    protected void clear(GL10 gl) {
        // The clear colour is reset only when no background bitmap exists; otherwise the colour
        // last set on this GL context stays in use.
        if( backgroudBp == null )
            gl.glClearColor(13f/255f, 17f/255f, 32f/255f, 1.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void show() {
        super.show();
        mScoreView.setVisibility(View.VISIBLE);
        if( visiableListener != null ) {
            visiableListener.onScoreShow();
        }
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void hide() {
        super.hide();
        mScoreView.setVisibility(View.GONE);
        if( visiableListener != null ) {
            visiableListener.onScoreHide();
        }
    }

    @Override
    protected boolean enableBg() {
        return false;
    }

    private static final float[] SCOREVIEW_STEP_COLOR = { 1f, 1f, 1f, 1f };

    @Override
    protected float[] getStepColor() {
        return SCOREVIEW_STEP_COLOR;
    }

    /**
     * White at alpha 0x55, about one third opaque.
     */
    private static final int COLOR_TIME_LINE = Color.argb(0x55, 0xff, 0xff, 0xff) ;

    @Override
    protected int getTimeLineColor() {
        return COLOR_TIME_LINE;
    }

    /**
     * Called after show and hide, once mScoreView's visibility has changed.
     */
    public interface VisiableListener {
        public void onScoreShow();
        public void onScoreHide();
    }

    public VisiableListener visiableListener;

    @Override
    protected void glInitBg(GL10 gl) {
        super.glInitBg(gl);
        // View.post queues the task on the view's message queue, so it runs later rather than
        // inside this GL initialisation.
        if (init_bg_task!= null) {
            post(init_bg_task);
        }
    }

    public Runnable init_bg_task;

    public void setInitBgTask(Runnable task) {
        init_bg_task = task;
    }

}
