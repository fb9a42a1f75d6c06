package com.garretra.songstudio;

/**
 * The reverb presets of the tuning panel. The id is what the engines take (setEffectByName,
 * AudioEffect.setEffectParam) and what the preferences store; the name is the panel's label.
 */
public enum EffectType {
    YuanChang(0, "原声"),
    XiaoFangJian(1, "小房间"),
    DaFangJian(2, "大房间"),
    XiaoLiTang(3, "小礼堂"),
    YinYueTing(4, "音乐厅"),
    LuYinPeng(5, "录音棚"),
    KTV(6, "KTV"),
    MingLiang(7, "明亮"),
    WenNuan(8, "温暖"),
    QingCui(9, "清脆"),
    KongLin(10, "空灵"),
    HeSheng(11, "和声"),
    LaoChangPian(12, "老唱片"),
    MoHuan(13, "魔幻"),
    DianYin(14, "电音");

    private final int id;
    private final String name;

    EffectType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The preset with the given id, or null for an unknown id. */
    public static EffectType getEffectType(int id) {
        for (EffectType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
