/*
 * Serializable base that stores a play time, fixed at construction, for its subclasses.
 */
package cn.symetix.gallavia.record.realtime.bean;

import java.io.Serializable;

public class PitchDataBase implements Serializable {

    public final int playtime;

    public PitchDataBase(int playtime) {
        this.playtime = playtime;
    }
}
