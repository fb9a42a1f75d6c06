/*
 * Adapts Glide to the EasyPhotos ImageEngine interface, so the picker loads photos and GIFs
 * through Glide, with a single lazily created instance.
 */
package cn.symetix.gallavia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class GlideEngine implements ImageEngine {

    private GlideEngine() {
    }

    private static GlideEngine instance = null;

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static GlideEngine getInstance() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadPhoto(Context context, String photo, ImageView imageView) {
        Glide.with(context).load(photo).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    @Override
    public void loadGifAsBitmap(Context context, String gifUrl, ImageView imageView) {
        // asBitmap decodes a still frame of the GIF instead of animating it.
        Glide.with(context)
                .asBitmap()
                .load(gifUrl)
                .into(imageView);
    }

    @Override
    public void loadGif(Context context, String gifUrl, ImageView imageView) {
        Glide.with(context)
                .asGif()
                .load(gifUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    @Override
    public Bitmap getCacheBitmap(Context context, String url, int maxWidth, int maxHeight) throws Exception {
        // submit(...).get() blocks the calling thread until the bitmap is loaded at maxWidth by
        // maxHeight, and a load error comes back as the thrown exception.
        return Glide.with(context)
                .asBitmap()
                .load(url)
                .submit(maxWidth, maxHeight)
                .get();
    }
}
