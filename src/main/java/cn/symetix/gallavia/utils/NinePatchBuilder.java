/*
 * Builds a NinePatchDrawable from a plain bitmap by writing the nine-patch chunk by hand. Callers
 * chain addXRegion and addYRegion, each storing a region as its start and end pixel, then call
 * build, which serializes those boundaries into the chunk. With no region on an axis, the whole
 * width or height stretches.
 */
package cn.symetix.gallavia.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** Makes a NinePatchDrawable from a plain bitmap and the regions (x/y, start and length in px) that stretch. */
public class NinePatchBuilder {
    private static final int NO_COLOR = 0x00000001;

    private final Resources resources;
    private final Bitmap bitmap;
    private final List<Integer> xRegions = new ArrayList<>();
    private final List<Integer> yRegions = new ArrayList<>();

    public NinePatchBuilder(Resources resources, Bitmap bitmap) {
        this.resources = resources;
        this.bitmap = bitmap;
    }

    /**
     * Stores the pair start, start + length, so each list holds an even count of boundaries.
     */
    public NinePatchBuilder addXRegion(int start, int length) {
        xRegions.add(start);
        xRegions.add(start + length);
        return this;
    }

    public NinePatchBuilder addYRegion(int start, int length) {
        yRegions.add(start);
        yRegions.add(start + length);
        return this;
    }

    /** The nine-patch chunk in the layout the framework reads (serialized Res_png_9patch). */
    private byte[] buildChunk() {
        // Filling an empty axis changes the builder itself, so a later build reuses the same
        // whole-length region.
        if (xRegions.isEmpty()) addXRegion(0, bitmap.getWidth());
        if (yRegions.isEmpty()) addYRegion(0, bitmap.getHeight());
        // One entry per patch cell: one region on each axis gives 2 boundaries each and (2 + 1) *
        // (2 + 1) = 9 cells.
        int colors = (xRegions.size() + 1) * (yRegions.size() + 1);
        // The header is four count bytes and seven ints, 32 bytes; the example above needs 32 + 4
        // * (2 + 2 + 9) = 84 bytes.
        ByteBuffer buf = ByteBuffer.allocate(32 + 4 * (xRegions.size() + yRegions.size() + colors))
                .order(ByteOrder.nativeOrder());
        buf.put((byte) 1);
        buf.put((byte) xRegions.size());
        buf.put((byte) yRegions.size());
        buf.put((byte) colors);
        buf.putInt(0).putInt(0);
        buf.putInt(0).putInt(0).putInt(0).putInt(0);
        buf.putInt(0);
        for (int x : xRegions) buf.putInt(x);
        for (int y : yRegions) buf.putInt(y);
        for (int i = 0; i < colors; i++) buf.putInt(NO_COLOR);
        return buf.array();
    }

    public NinePatchDrawable build() {
        // An empty Rect gives the drawable no padding.
        return new NinePatchDrawable(resources, bitmap, buildChunk(), new Rect(), null);
    }
}
