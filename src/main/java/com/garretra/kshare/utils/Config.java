package com.garretra.kshare.utils;

/** Defaults of the lyric views: text size (dp), alignment (0 centre, 1 left) and word-by-word mode. */
public class Config {
    public static int record_manual_lyrics_font_size = 18;
    public static int manual_lyric_align_type = 0;
    public static boolean manual_lyrics_literal_mode = false;
}
