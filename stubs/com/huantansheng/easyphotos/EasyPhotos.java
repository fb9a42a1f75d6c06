// Stand-in for EasyPhotos 3.x (com.huantansheng, not served on Maven Central): only what the app calls.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public final class EasyPhotos {
    /** ArrayList of picked paths in the result. */
    public static final String RESULT_PATHS = "keyOfEasyPhotosResultPaths";
    /** ArrayList of picked {@link com.huantansheng.easyphotos.models.album.entity.Photo} in the result. */
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    private EasyPhotos() {
    }

    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, ImageEngine imageEngine) {
        return new AlbumBuilder(activity, null, null, imageEngine);
    }

    public static AlbumBuilder createAlbum(Fragment fragment, boolean isShowCamera, ImageEngine imageEngine) {
        return new AlbumBuilder(fragment.getActivity(), fragment, null, imageEngine);
    }
}
