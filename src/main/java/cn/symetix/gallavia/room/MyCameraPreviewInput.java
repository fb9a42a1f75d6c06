package cn.symetix.gallavia.room;

import android.app.Activity;
import android.content.Context;

import cn.symetix.gallavia.imageprocessing.input.EffectCameraInput;

import project.android.imageprocessing.FastImageProcessingView;

/**
 * The plain camera source of the live and no-effect recorders' image pipeline: the effect camera
 * input with no face effect turned on, bound to the activity that holds the view.
 */
public class MyCameraPreviewInput extends EffectCameraInput {

    public MyCameraPreviewInput(FastImageProcessingView view) {
        super(view, activityOf(view == null ? null : view.getContext()));
    }

    private static Activity activityOf(Context context) {
        return context instanceof Activity ? (Activity) context : null;
    }
}
