/*
 * Connects a FaceHelper to a SurfaceView for gift effects. setSurfaceView registers this object as
 * the view holder's callback. When the surface is created it is bound as output 0, the input color
 * is set and crypt is turned on; when it is destroyed the output is cleared through runSyncGL. An
 * optional SurfaceListener is told after each step. Filters are selected or deselected by id
 * through runAsyncGL, using the guard gift resource directory.
 */
package cn.symetix.gallavia.danmaku;

import android.opengl.Matrix;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gallavia.faceu.FaceHelper;
import com.garretra.kshare.utils.CommonUtil;

public class FaceHelperGiftImpl2 extends FaceHelper implements SurfaceHolder.Callback {

    /**
     * Created when the class loads and returned by getInstance.
     */
    private static FaceHelperGiftImpl2 mDefaultInstance = new FaceHelperGiftImpl2();

    private SurfaceView mSurfaceView;

    public interface SurfaceListener {
        public void surfaceCreated();

        public void surfaceDestroyed();
    }

    /**
     * Optional; while it is null, surface events are not forwarded.
     */
    public SurfaceListener listener;

    public SurfaceView getmSurfaceView()  {
        return mSurfaceView;
    }

    public static FaceHelperGiftImpl2 getInstance() {
        return mDefaultInstance;
    }

    public FaceHelperGiftImpl2() {

        // Crypt starts off and is turned on only in surfaceCreated.
        setCrypt(false);

    }

    public void setSurfaceView(SurfaceView surfaceView) {
        // Passing the current view again does nothing; switching views moves the callback so only
        // the current view's holder notifies this object.
        if(mSurfaceView != surfaceView) {
            if(mSurfaceView != null) {
                mSurfaceView.getHolder().removeCallback(this);
            }

            if(surfaceView != null) {
                surfaceView.getHolder().addCallback(this);
            }

            mSurfaceView = surfaceView;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface is read from the stored view rather than from the holder argument.
        setOutputSurface(0,mSurfaceView.getHolder().getSurface(), false);
        setInputColor(0 , 450, 800, 0.0f, 0.0f, 0.0f, 0.0f);
        setCrypt(true);
        if (listener != null) {
            listener.surfaceCreated();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        float[] mvpMatrix = new float[16];
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Output 0 is cleared before the listener is told the surface is gone.
        runSyncGL(() -> setOutputSurface(0,null, false));
        if (listener != null) {
            listener.surfaceDestroyed();
        }
    }
    
    public void selectFilter(final String filterId) {
    	// Null ids return early and nothing is posted.
    	if(filterId == null) {
    		return;
    	}
    	
    	runAsyncGL(() -> selectFilterByID(filterId, CommonUtil.getGuardGiftResDir()));

    }
    
    public void deselectFilterByID(final String filterId) {
    	if(filterId == null) {
    		return;
    	}
    	
    	// This calls FaceHelper's two-argument overload, not this one-argument method, so it does
    	// not recurse.
    	runAsyncGL(() -> deselectFilterByID(filterId, CommonUtil.getGuardGiftResDir()));

    }
}
