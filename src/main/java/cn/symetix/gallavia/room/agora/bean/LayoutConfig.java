/*
 * Holds three grid numbers fixed at construction: a special item count, the span count for those
 * items and the span count for all other items, each returned unchanged by its getter.
 */
package cn.symetix.gallavia.room.agora.bean;

public class LayoutConfig {

    private int specialCount;   // 特殊数量
    private int specialSpan;    // 特殊数量SpanCount
    private int normalSpan;     // 常规SpanCount

    public LayoutConfig(int specialCount, int specialSpan, int normalSpan) {
        this.specialCount = specialCount;
        this.specialSpan = specialSpan;
        this.normalSpan = normalSpan;
    }

    public int getSpecialCount() {
        return specialCount;
    }

    public int getSpecialSpan() {
        return specialSpan;
    }

    public int getNormalSpan() {
        return normalSpan;
    }
}
