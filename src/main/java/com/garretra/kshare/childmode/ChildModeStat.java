/*
 * Keeps a persisted play-time budget for child mode, shared through one lazily loaded instance.
 * get() reads it from file once and creates and saves a fresh one if that fails. check() rolls the
 * window over and reports the remaining time. Every change is saved at once.
 */
package com.garretra.kshare.childmode;

import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.KShareApplication;

import java.io.Serializable;
import java.util.Calendar;

public class ChildModeStat implements Serializable{
    
    public long start_time;
    public long played_time;
    
    /**
     * 40 minutes in milliseconds: 40*60*1000 = 2,400,000.
     */
    public static final long max_play_time = 40 * 60 * 1000;
    public static final long _1day = 24 * 60 * 60 * 1000;
    
    public static final long play_timeout = -1;
    public static final long play_badtime = -2;
    
    public long check() {
        Calendar calendar = Calendar.getInstance();
        int oclock = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 0–5 and 22–23 are refused before any window check; for example, 05:59 gives
        // play_badtime.
        if (oclock <= 5 || oclock >= 22) return play_badtime;
        
        long now = Calendar.getInstance().getTimeInMillis();
        // A start time after now, or more than 24 hours back, opens a new window. For example, 30
        // minutes played with a start 25 hours ago returns the full 2,400,000.
        if (start_time > now || now - start_time > _1day) {
            start_time = now;
            played_time = 0;
            save();
        }
        if (played_time >= max_play_time)
            return play_timeout;
        return max_play_time - played_time;
    }
    
    public void addPlayTime(long time) {
        played_time += time;
        save();
    }
    
    public void resetPlayTime() {
        played_time = 0;
        save();
    }
    
    private static final String fname = "child_stat";
    public void save() {
        SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), this, fname);
    }
    
    private static ChildModeStat sInst;
    public static ChildModeStat get() {
        if (sInst != null) return sInst;
        
        try {
            sInst = (ChildModeStat)SharedPreferencesUtil.getObjectFromFile(KShareApplication.getInstance(), fname);
        } catch (Exception ex) {}
        
        if (sInst == null) {
            sInst = new ChildModeStat();
            sInst.save();
        }
        return sInst;
    }
}
