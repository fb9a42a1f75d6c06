package com.gallavia.douyin.base;

/** Where the effect panels are used: on a camera preview or on video recording. */
public enum EffectType {
    CAMERA, VIDEO
}
