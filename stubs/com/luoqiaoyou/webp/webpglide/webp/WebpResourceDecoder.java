// Stand-in for webpglide's WebpResourceDecoder (com.luoqiaoyou, no published artifact; a native WebP decoder):
// it declines every source, so Glide decodes WebP with the platform's own decoders.
package com.luoqiaoyou.webp.webpglide.webp;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.io.InputStream;
import java.util.List;

public class WebpResourceDecoder implements ResourceDecoder<InputStream, Drawable> {

    public WebpResourceDecoder(Context context, List<ImageHeaderParser> parsers, ArrayPool arrayPool, BitmapPool bitmapPool) {
    }

    @Override
    public boolean handles(InputStream source, Options options) {
        return false;
    }

    @Override
    public Resource<Drawable> decode(InputStream source, int width, int height, Options options) {
        return null;
    }
}
