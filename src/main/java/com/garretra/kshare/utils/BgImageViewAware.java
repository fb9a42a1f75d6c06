package com.garretra.kshare.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/** An ImageView target for the image loader that shows the image as the view's background. */
public class BgImageViewAware extends ImageViewAware {

    public BgImageViewAware(ImageView imageView) {
        super(imageView);
    }

    @Override
    protected void setImageDrawableInto(Drawable drawable, android.view.View view) {
        view.setBackground(drawable);
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, android.view.View view) {
        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
    }
}
