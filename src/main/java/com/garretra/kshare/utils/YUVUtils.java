/*
 * Rotates semi-planar YUV frames, laid out as a width*height luma plane followed by height/2 rows
 * of width bytes of two-byte chroma pairs. Each rotation returns a new array of width*height*3/2
 * bytes and keeps the byte order inside each chroma pair. The 90 and 270 rotations swap width and
 * height. A separate method converts 4-byte-per-pixel packed frames into NV21 with a constant
 * chroma plane.
 */
package com.garretra.kshare.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * yuv数据处理
 */
public class YUVUtils {
    public static byte[] yuv_rotate_90(byte[] src, int width, int height) {
        int i = 0;
        // Rotate the Y luma
        int wh = width * height;
        int hw = width / 2;
        int hh = height / 2;
        byte[] yuv2 = new byte[wh * 3 / 2];
        // The output is filled column by column, bottom to top, which is a clockwise turn: Y rows
        // [a b] over [c d] become [c a] over [d b], and the result is height bytes wide.
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                yuv2[i] = src[y * width + x];
                i++;
            }
        }
        // Rotate the U and V color components
        i = wh;
        // Each step of x takes one chroma pair column, and its hh pairs, read bottom up, form one
        // output chroma row of height bytes.
        for (int x = 0; x < width; x += 2) {
            for (int y = hh - 1; y >= 0; y--) {
                yuv2[i] = src[wh + (y * width) + x];
                i++;
                yuv2[i] = src[wh + (y * width) + (x + 1)];
                i++;
            }
        }
        return yuv2;
    }

    public static byte[] yuv_rotate_180(byte[] src, int width, int height) {
        int i = 0;
        // Rotate the Y luma
        int wh = width * height;
        int hw = width / 2;
        int hh = height / 2;
        byte[] yuv2 = new byte[wh * 3 / 2];
        for (int y = height - 1; y >= 0; y--) {
            for (int x = width - 1; x >= 0; x--) {
                yuv2[i] = src[y * width + x];
                i++;
            }
        }
        i = wh;
        for (int y = hh - 1; y >= 0; y--) {
            // x walks odd columns from the right and copies x-1 then x, so pairs are reversed as
            // units without swapping their two bytes. Width and height are expected to be even.
            for (int x = width - 1; x >= 0; x -= 2) {
                yuv2[i] = src[wh + (y * width) + x - 1];
                i++;
                yuv2[i] = src[wh + (y * width) + x];
                i++;
            }
        }
        return yuv2;
    }

    public static byte[] yuv_rotate_270(byte[] src, int width, int height) {
        int i = 0;
        // Rotate the Y luma
        int wh = width * height;
        int hw = width / 2;
        int hh = height / 2;
        byte[] yuv2 = new byte[wh * 3 / 2];

        // Columns are read right to left, each top to bottom, which is a counter-clockwise turn:
        // [a b] over [c d] becomes [b d] over [a c].
        for (int x = width - 1; x >= 0; x--) {
            for (int y = 0; y < height; y++) {
                yuv2[i] = src[y * width + x];
                i++;
            }
        }
        // Rotate the U and V color components
        i = wh;
        for (int x = width - 1; x >= 0; x -= 2) {
            for (int y = 0; y < hh; y++) {
                yuv2[i] = src[wh + (y * width) + x - 1];
                i++;
                yuv2[i] = src[wh + (y * width) + x];
                i++;
            }
        }
        return yuv2;
    }

    /**
     * 将每像素4字节的 packed 数据转换为 NV21：Y 取每像素第0字节，VU 平面写入固定值 0x80。
     *
     * @param yuv_frame   packed 数据，每像素4字节
     * @param nv21_frame  nv21 planar [y0 y1 y2...][v0u0 v1u1 v2u2...]
     */
    public static void yuv444PackedToNV21(byte[] yuv_frame, byte[] nv21_frame, int width, int height) {
        final int num_pixels = width * height;
        final int a_offset = 0;
        final int y_offset = 0;
        final int u_offset = 1;
        final int v_offset = 2;

        // Four Y bytes are packed per int in little-endian order, so pixel j*4 lands at the lowest
        // address. put at int index memPos writes bytes 4*memPos onward. For width 8, row 1 and j
        // 1, memPos is 3, which covers bytes 12 to 15, the Y values of pixels 12 to 15.
        IntBuffer y_buffer = ByteBuffer.wrap(nv21_frame).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        //parse Y
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width / 4; j++) {
                int memPos = (y_offset / 4) + (i * width / 4 + j);
                int x = ((yuv_frame[(i * width + j * 4 + 0) * 4 + a_offset] & 0xFF) << 0 |
                        (yuv_frame[(i * width + j * 4 + 1) * 4 + a_offset] & 0xFF) << 8 |
                        (yuv_frame[(i * width + j * 4 + 2) * 4 + a_offset] & 0xFF) << 16 |
                        (yuv_frame[(i * width + j * 4 + 3) * 4 + a_offset] & 0xFF) << 24);
                y_buffer.put(memPos, x);
            }
            // Pixels left over when width is not a multiple of 4 are copied one byte at a time.
            for (int j = 4 * (width / 4); j < width; j++) {
                nv21_frame[(y_offset + (i * width + j))] = yuv_frame[((i * width + j) * 4 + a_offset)];
            }
        }

        // nv21_frame must hold at least width*height*3/2 bytes. The wrap with an offset sets the
        // position to num_pixels, and asShortBuffer starts there, so short index k writes bytes
        // num_pixels+2k and num_pixels+2k+1. Both bytes are 0x80, so byte order does not matter.
        ShortBuffer vu_offset = ByteBuffer.wrap(nv21_frame, num_pixels, num_pixels / 2).asShortBuffer();
        //parse UV
        for (int i = 0; i < height / 2; i++) {
            for (int j = 0; j < width / 2; j++) {
                int stride = 2 * (width / 2);
                byte u0 = yuv_frame[((2 * i + 0) * stride + (2 * j + 0)) * 4 + u_offset];
                byte u1 = yuv_frame[((2 * i + 0) * stride + (2 * j + 1)) * 4 + u_offset];
                byte u2 = yuv_frame[((2 * i + 1) * stride + (2 * j + 0)) * 4 + u_offset];
                byte u3 = yuv_frame[((2 * i + 1) * stride + (2 * j + 1)) * 4 + u_offset];
                byte v0 = yuv_frame[((2 * i + 0) * stride + (2 * j + 0)) * 4 + v_offset];
                byte v1 = yuv_frame[((2 * i + 0) * stride + (2 * j + 1)) * 4 + v_offset];
                byte v2 = yuv_frame[((2 * i + 1) * stride + (2 * j + 0)) * 4 + v_offset];
                byte v3 = yuv_frame[((2 * i + 1) * stride + (2 * j + 1)) * 4 + v_offset];

                // 读取色度采样但不使用，VU 统一写为中性值 0x80
                vu_offset.put(i * (width / 2) + j, (short) 0x8080);
            }
        }
    }
}
