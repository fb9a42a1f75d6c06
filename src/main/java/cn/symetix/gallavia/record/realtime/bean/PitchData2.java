/*
 * Holds a scoring entry for a play time; the constructor leaves score, grade, text and index
 * unset.
 */
package cn.symetix.gallavia.record.realtime.bean;

/**
 *  评估 oridata
 */
public class PitchData2 extends PitchDataBase{

    public int totalscore;
    public String grade;
    public String continuous_hit_desc;
    public int index;

    public PitchData2(int playtime) {
        super(playtime);
    }
}
