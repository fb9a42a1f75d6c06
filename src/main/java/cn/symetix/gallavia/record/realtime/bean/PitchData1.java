/*
 * Holds one pitch reading tagged with its play time; both values are fixed at construction.
 */
package cn.symetix.gallavia.record.realtime.bean;

/**
 *  正常人声数据 oridata
 */
public class PitchData1 extends PitchDataBase{

    public final int pitch;

    public PitchData1(int playtime, int pitch) {
        super(playtime);
        this.pitch = pitch;
    }
}
