/*
 * Extends FaceHelper so that it renders into a SurfaceView. It registers itself as the holder
 * callback of that view, attaches the view's surface as output 0 when the surface is created, and
 * detaches it on the GL thread when the surface is destroyed. It also reports both events to an
 * optional listener. Filter selection and deselection are queued asynchronously on the GL thread,
 * using the gift resource directory. setSurfaceView must be called before the surface is created,
 * because surfaceCreated reads the stored view.
 */
package gallavia.cn.egl_test;

import android.opengl.Matrix;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gallavia.faceu.FaceHelper;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;

public class FaceHelperGiftImpl extends FaceHelper implements SurfaceHolder.Callback {
    private SurfaceView mSurfaceView;//this is only reference

    private String TAG = FaceHelperGiftImpl.class.getSimpleName();

    /**
     * The shared instance is built eagerly, but the public constructor still allows other
     * instances.
     */
    private static FaceHelperGiftImpl mDefaultInstance = new FaceHelperGiftImpl();

    public static FaceHelperGiftImpl getInstance() {
        return mDefaultInstance;
    }

    public FaceHelperGiftImpl() {
        // Crypt starts disabled and is switched on only once a surface exists.
        setCrypt(false);
    }

    public void setSurfaceView(SurfaceView aSV) {
        // Passing the same view again is ignored; switching views moves the callback registration,
        // so only the current holder drives this object.
        if (mSurfaceView != aSV) {
            if (mSurfaceView != null) {
                mSurfaceView.getHolder().removeCallback(this);
            }
            if (aSV != null) {
                aSV.getHolder().addCallback(this);
            }

            mSurfaceView = aSV;
        }
    }


    @Override
    protected void finalize() throws Throwable {
        Log.i(TAG, "finalize 11111");
        super.finalize();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.v(TAG, "surfaceCreated");
        // The stored view's holder is used rather than the parameter, so mSurfaceView must still
        // be set at this point.
        setOutputSurface(0, mSurfaceView.getHolder().getSurface(), false);
        setInputColor(0, 450, 800, 0, 0, 0, 0);

        setCrypt(true);
        if(listener!=null){
            listener.surfaceCreated();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.v(TAG, "surfaceDestroyed");
        // The output is detached inside runSyncGL before the listener is told the surface is gone.
        runSyncGL(() -> {
            setOutputSurface(0, null, false);
        });
        if(listener!=null){
            listener.surfaceDestroyed();
        }
    }

    public void selectFilter(String id) {
        ULog.d(TAG,"selectFilter: "+id);
        // A null id returns without queuing any GL work.
        if(id==null){
            return;
        }
        runAsyncGL(() -> {
            // If the selection fails, loopEnd(true) is called on the GL thread.
            if(!selectFilterByID(id, CommonUtil.getGuardGiftResDir())){
                loopEnd(true);
            }
        });
    }
    public void deselectFilterByID(String id) {
        ULog.d(TAG,"deselectFilterByID: "+id);
        if(id==null){
            return;
        }
        runAsyncGL(() ->
                deselectFilterByID(id, CommonUtil.getGuardGiftResDir()));
    }

    /**
     * This may be null; both surface callbacks check it before use.
     */
    public SurfaceListener listener;

    public interface SurfaceListener{
        void surfaceCreated();
        void surfaceDestroyed();
    }
}
