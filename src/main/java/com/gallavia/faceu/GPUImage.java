package com.gallavia.faceu;

/**
 * The native GPU image base of the faceu FaceHelper: the same as gallavia.cn.egl_test.GPUImage
 * (it loads faceu_jni and holds the native handle).
 */
public class GPUImage extends gallavia.cn.egl_test.GPUImage {
}
