package com.gallavia.douyin.core.v4.effect;

/** The effect engine's settings holder; EffectType says what it processes. */
public class EffectManager {
    /** PREVIEW: camera frames shown live; IMAGE: single pictures. */
    public enum EffectType {
        PREVIEW, IMAGE
    }
}
