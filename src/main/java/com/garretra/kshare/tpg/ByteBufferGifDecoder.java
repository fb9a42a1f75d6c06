package com.garretra.kshare.tpg;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.nio.ByteBuffer;

/**
 * Glide decoder for animated TPG images (shown as a GifDrawable). The TPG codec is native and not part of
 * this build: TPG data is recognised but not decoded (decode gives null); other data, real GIFs included,
 * goes to Glide's own decoders.
 */
public class ByteBufferGifDecoder implements ResourceDecoder<ByteBuffer, GifDrawable> {
    private final Context context;
    private final Glide glide;

    public ByteBufferGifDecoder(Context context, Glide glide) {
        this.context = context.getApplicationContext();
        this.glide = glide;
    }

    @Override
    public boolean handles(@NonNull ByteBuffer source, @NonNull Options options) {
        return TPGHeader.isTPG(source);
    }

    @Nullable
    @Override
    public Resource<GifDrawable> decode(@NonNull ByteBuffer source, int width, int height, @NonNull Options options) {
        return null;
    }
}
