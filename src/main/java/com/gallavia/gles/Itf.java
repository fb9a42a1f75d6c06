package com.gallavia.gles;

/** Callbacks of the gles views and renderers. */
public interface Itf {

    /** Where the video picture lies inside the view, each edge as a fraction (0..1) of the view's size. */
    interface OnAspectChangedListener {
        void onChanged(float left, float top, float right, float bottom);
    }
}
