// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuicore.component.imageEngine.impl;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/** The chat's picture loading through Glide. */
public class GlideEngine {
    public static void clear(ImageView imageView) {
        Glide.with(imageView.getContext()).clear(imageView);
    }

    /** Loads the file or url with corners rounded by radius pixels, no placeholder. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void loadCornerImageWithoutPlaceHolder(ImageView imageView, String filePath, RequestListener listener,
                                                         float radius) {
        Glide.with(imageView.getContext())
                .load(filePath)
                .apply(new RequestOptions().transform(new CornerTransform(imageView.getContext(), radius)))
                .listener(listener)
                .into(imageView);
    }
}
