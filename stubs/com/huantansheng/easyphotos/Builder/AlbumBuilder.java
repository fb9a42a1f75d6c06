// Stand-in for EasyPhotos 3.x (com.huantansheng, not served on Maven Central): only what the app calls.
package com.huantansheng.easyphotos.Builder;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

import java.util.ArrayList;
import java.util.List;

/** Collects the album settings; start() opens {@link EasyPhotosActivity} for a result. */
public class AlbumBuilder {
    private final Activity activity;
    private final Fragment fragment;
    private final ArrayList<String> netUrls;
    private int count = 1;
    private boolean video;
    private boolean onlyVideo;
    private boolean gif = true;
    private ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * The image engine is dropped here, because this stub shows no album grid of its own, whereas
     * EasyPhotos draws its thumbnails through it.
     */
    public AlbumBuilder(Activity activity, Fragment fragment, List<String> netUrls, ImageEngine imageEngine) {
        this.activity = activity;
        this.fragment = fragment;
        this.netUrls = netUrls == null ? null : new ArrayList<>(netUrls);
    }

    /** An album over the given network URLs instead of the device's media. */
    public static AlbumBuilder createAlbum(Activity activity, List<String> netUrls, ImageEngine imageEngine) {
        return new AlbumBuilder(activity, null, netUrls, imageEngine);
    }

    public AlbumBuilder setCount(int selectorMaxCount) {
        count = selectorMaxCount;
        return this;
    }

    /**
     * Ignored in this stub, unlike EasyPhotos, which uses the authority for files taken with its
     * camera.
     */
    public AlbumBuilder setFileProviderAuthority(String authority) {
        return this;
    }

    public AlbumBuilder setPuzzleMenu(boolean show) {
        return this;
    }

    public AlbumBuilder setCleanMenu(boolean show) {
        return this;
    }

    public AlbumBuilder setVideo(boolean showVideo) {
        video = showVideo;
        return this;
    }

    public AlbumBuilder onlyVideo(boolean onlyVideo) {
        this.onlyVideo = onlyVideo;
        return this;
    }

    public AlbumBuilder setGif(boolean showGif) {
        gif = showGif;
        return this;
    }

    /** The album asks for storage permission itself unless told not to; here the caller asks. */
    public AlbumBuilder needPerm(boolean needPerm) {
        return this;
    }

    public AlbumBuilder setSelectedPhotoPaths(List<String> selectedPhotoPaths) {
        selectedPaths = new ArrayList<>(selectedPhotoPaths);
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(activity, EasyPhotosActivity.class)
                .putExtra(EasyPhotosActivity.EXTRA_COUNT, count)
                .putExtra(EasyPhotosActivity.EXTRA_VIDEO, video)
                .putExtra(EasyPhotosActivity.EXTRA_ONLY_VIDEO, onlyVideo)
                .putExtra(EasyPhotosActivity.EXTRA_GIF, gif)
                .putStringArrayListExtra(EasyPhotosActivity.EXTRA_SELECTED, selectedPaths);
        if (netUrls != null) {
            intent.putStringArrayListExtra(EasyPhotosActivity.EXTRA_NET_URLS, netUrls);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
