/*
 * Maps a user count to a fixed LayoutConfig and answers two questions against that config: whether
 * a position falls among its leading special slots, and how many columns those special slots take
 * together. Counts from 5 to 12 have their own configs; any other count gets the default.
 */
package cn.symetix.gallavia.room.agora.utils;

import cn.symetix.gallavia.room.agora.bean.LayoutConfig;

public class GridLayoutHelper {


    /**
     * 根据用户数量获取布局配置
     * @param userCount 用户数量
     * @return 布局配置
     */
    public static LayoutConfig getLayoutConfig(int userCount) {
        switch (userCount) {
            case 5:
                return new LayoutConfig(1, 4, 1);

            case 6:
                return new LayoutConfig(2, 2, 1);

            case 7:
                return new LayoutConfig(1, 3, 1);

            case 8:
                return new LayoutConfig(2, 3, 2);

            case 9:
                return new LayoutConfig(1, 4, 1);

            case 10:
                return new LayoutConfig(2, 2, 1);

            case 11:
                return new LayoutConfig(1, 5, 1);

            case 12:
                return new LayoutConfig(2, 5, 2);

            // Covers 0 to 4, 13 and above, and negative counts alike. Each call builds a new
            // config object.
            default:
                return new LayoutConfig(0, 1, 1);
        }
    }

    /**
     * 判断是否是特殊坐标位
     */
    public static boolean isSpecialPosition(int position, LayoutConfig config) {
        // Positions count from zero at the front. With a special count of 2, positions 0 and 1 are
        // special and position 2 is not. A special count of 0 makes no position special.
        return position < config.getSpecialCount();
    }

    /**
     * 获取占用的列数
     */
    public static int getSpanCount(LayoutConfig config) {
        // The special count times the span of each special slot. For example, 2 slots of span 2
        // give 4, and a count of 0 gives 0.
        return config.getSpecialCount() * config.getSpecialSpan();
    }
}
