package com.gallavia.douyin.core.v4.base.task;

import android.util.Size;

import java.nio.ByteBuffer;

/** The engine task that reads each processed frame back into memory (RGBA). */
public class BufferCaptureTask {
    public static final String BUFFER_CAPTURE = "buffer_capture";

    /** One read-back frame. */
    public static class BufferCaptureTaskResult {
        public final ByteBuffer buffer;
        public final Size size;

        public BufferCaptureTaskResult(ByteBuffer buffer, Size size) {
            this.buffer = buffer;
            this.size = size;
        }
    }
}
