/*
 * Pairs an icon resource id with a display name for one zone entry.
 */
package cn.symetix.gallavia.bean;

public class ZoneItemData {
    public int iconRes;
    public String name;
    public ZoneItemData(int iconRes, String name) {
        this.iconRes = iconRes;
        this.name = name;
    }
}
