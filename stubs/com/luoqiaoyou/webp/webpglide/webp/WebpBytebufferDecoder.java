// Stand-in for webpglide's WebpBytebufferDecoder (com.luoqiaoyou, no published artifact; a native WebP decoder):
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

import java.nio.ByteBuffer;
import java.util.List;

public class WebpBytebufferDecoder implements ResourceDecoder<ByteBuffer, Drawable> {

    public WebpBytebufferDecoder(Context context, List<ImageHeaderParser> parsers, ArrayPool arrayPool, BitmapPool bitmapPool) {
    }

    @Override
    public boolean handles(ByteBuffer source, Options options) {
        return false;
    }

    @Override
    public Resource<Drawable> decode(ByteBuffer source, int width, int height, Options options) {
        return null;
    }
}
