package com.garretra.kshare.requestobjs;

/**
 * Level badge images. Their URLs come from the icon table (IconUrlConfig): key "level_<n>" for
 * user levels and "group_level_<n>" for family (group) levels.
 */
public class Level {
    public enum ImageSize { SIM, MID, BIG }

    public enum ImageType { Level, Group }

    public static String getLevelStaticImage(ImageSize size, int level) {
        return getLevelStaticImage(size, ImageType.Level, level);
    }

    public static String getLevelStaticImage(ImageSize size, ImageType type, int level) {
        String key = (type == ImageType.Group ? "group_level_" : "level_") + level;
        return IconUrlConfig.getConfigUrl(key);
    }
}
