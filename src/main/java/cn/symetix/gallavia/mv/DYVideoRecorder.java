/*
 * Sets up the face-effect recorder base for this screen: false as the third constructor flag,
 * output rotation equal to the camera rotation, and effect type 1.
 */
package cn.symetix.gallavia.mv;

import android.app.Activity;
import android.widget.FrameLayout;

import cn.symetix.gallavia.record.video.DYAndFaceURecorder;

public class DYVideoRecorder extends DYAndFaceURecorder {

    public DYVideoRecorder(FrameLayout parentView, Activity activity) {
        super(parentView, activity, false);
    }

    @Override
    protected int getOutputRotation() {
        return getCameraRotate();
    }

    @Override
    public int getCameraRotate() {
        // Front camera uses 270 minus the sensor orientation and back uses 90 minus it; with
        // orientation 270, front gives 0 and back gives -180, so the result can be negative.
        return mCameraProxy.isFrontCamera() ? 270 - mCameraProxy.getOrientation() : 90 - mCameraProxy.getOrientation();
    }

    @Override
    protected int getEffectType() {
        return 1;
    }

}
