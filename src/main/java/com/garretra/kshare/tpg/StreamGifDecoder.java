package com.garretra.kshare.tpg;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/** Stream front of ByteBufferGifDecoder: takes only TPG streams, reads them whole and hands them on. */
public class StreamGifDecoder implements ResourceDecoder<InputStream, GifDrawable> {
    private final ResourceDecoder<ByteBuffer, GifDrawable> byteBufferDecoder;
    private final ArrayPool arrayPool;

    public StreamGifDecoder(ResourceDecoder<ByteBuffer, GifDrawable> byteBufferDecoder, ArrayPool arrayPool) {
        this.byteBufferDecoder = byteBufferDecoder;
        this.arrayPool = arrayPool;
    }

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) throws IOException {
        return TPGHeader.isTPG(source);
    }

    @Nullable
    @Override
    public Resource<GifDrawable> decode(@NonNull InputStream source, int width, int height, @NonNull Options options)
            throws IOException {
        byte[] buf = arrayPool.get(16 * 1024, byte[].class);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int n;
            while ((n = source.read(buf)) != -1) out.write(buf, 0, n);
        } finally {
            arrayPool.put(buf);
        }
        return byteBufferDecoder.decode(ByteBuffer.wrap(out.toByteArray()), width, height, options);
    }
}
