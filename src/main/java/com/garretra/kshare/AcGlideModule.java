/*
 * Tunes the app's Glide setup: applyOptions sizes the memory cache and bitmap pool from Glide's
 * MemorySizeCalculator, and registerComponents adds extra decoders for the TPGBitmapDecoder, GIF
 * and WebP paths. Glide calls applyOptions before it builds its singleton and registerComponents
 * after, so the pools read in registerComponents already have the sizes chosen here.
 */
package com.garretra.kshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.module.AppGlideModule;
import com.luoqiaoyou.webp.webpglide.webp.WebpBytebufferDecoder;
import com.luoqiaoyou.webp.webpglide.webp.WebpResourceDecoder;
import com.garretra.kshare.tpg.ByteBufferGifDecoder;
import com.garretra.kshare.tpg.StreamGifDecoder;
import com.garretra.kshare.tpg.TPGBitmapDecoder;

import java.io.InputStream;
import java.nio.ByteBuffer;

@GlideModule
public class AcGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context)
                .build();
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        // Multiplying by 1.0 leaves the defaults unchanged; the actual reduction is the 0.8 factor
        // below.
        int customMemoryCacheSize = (int) (1.0 * defaultMemoryCacheSize);
        int customBitmapPoolSize = (int) (1.0 * defaultBitmapPoolSize);

        // Both caches get 80% of the computed default, truncated to int; for example, a default of
        // 10,000,000 bytes becomes 8,000,000.
        builder.setMemoryCache(new LruResourceCache((int) (customMemoryCacheSize * 0.8)));
        builder.setBitmapPool(new LruBitmapPool((int) (customBitmapPoolSize * 0.8)));

    }


    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

        // prepend places this decoder ahead of Glide's built-in InputStream-to-Bitmap decoders, so
        // it is tried first for stream loads and the stock decoders run only when it declines.
        registry.prepend(InputStream.class, Bitmap.class, new TPGBitmapDecoder(glide.getBitmapPool()));

        // One ByteBufferGifDecoder instance serves both GIF registrations; the stream decoder is
        // given it along with the shared array pool.
        ByteBufferGifDecoder byteBufferGifDecoder = new ByteBufferGifDecoder(context, glide);
        // append puts these after any existing decoders for the same source and target types, so
        // they run only if earlier ones decline.
        registry.append(ByteBuffer.class, GifDrawable.class, byteBufferGifDecoder);
        registry.append(InputStream.class, GifDrawable.class, new StreamGifDecoder(byteBufferGifDecoder, glide.getArrayPool()));


        // Header parsers come from glide.getRegistry(), together with Glide's shared array and
        // bitmap pools.
        WebpResourceDecoder webpResourceDecoder = new WebpResourceDecoder(context, glide.getRegistry().getImageHeaderParsers(),
                glide.getArrayPool(), glide.getBitmapPool());

        WebpBytebufferDecoder webpBytebufferDecoder =  new WebpBytebufferDecoder(context, glide.getRegistry().getImageHeaderParsers(),
                glide.getArrayPool(), glide.getBitmapPool());

        // These decoders produce Drawable, so they apply to loads that request a Drawable from an
        // InputStream or a ByteBuffer.
        registry.append(InputStream.class, Drawable.class, webpResourceDecoder);
        registry.append(ByteBuffer.class, Drawable.class, webpBytebufferDecoder);

    }
}
