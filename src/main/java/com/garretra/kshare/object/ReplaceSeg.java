/*
 * Holds the scores, lyrics and pitch samples of a song segment that replaces part of a recording.
 * mergePitch() splices a new run of pitch samples into pitch_list by playtime and returns a sorted
 * list whose index 0 is a zero-time placeholder.
 */
package com.garretra.kshare.object;

import cn.symetix.gallavia.record.realtime.bean.PitchData1;
import cn.symetix.gallavia.record.realtime.bean.PitchDataBase;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ReplaceSeg extends ClimaxSegment {

    public boolean new_song = false;
    public boolean oldSongIsSlice = false;
    public boolean istmpSaveSong = false;
    public float score;
    public float totalScore;
    public float score_without_seg;
    public String lyricContent;
    public String sentenceScore;
    public String sel_themeid;
    public List<PitchDataBase> pitch_list;
    public float tmp_score = 0.0f;

    // 用新片段的音高数据替换 pitch_list 中落在其时间范围内的部分
    public List<PitchDataBase> mergePitch(List<PitchDataBase> newreplaceLists) {

        List<PitchDataBase> newpitch = newreplaceLists;
        // Index 0 of both lists is skipped as a placeholder, so a list of size one or less has no
        // samples, and the other list is returned unchanged.
        if (newpitch == null || newpitch.size() <= 1) {
            return this.pitch_list;
        }
        if (this.pitch_list == null || this.pitch_list.size() <= 1) {
            return newpitch;
        }

        boolean insert = false;
        List<PitchDataBase> tmppitch = new LinkedList<PitchDataBase>();
        try {
            // The replacement range runs from the first real new sample to the last one, so the
            // new list is assumed to be ordered by playtime.
            int start = newpitch.get(1).playtime;
            int end = newpitch
                    .get(newpitch.size() - 1).playtime;
            // Old samples outside the range, or with playtime 0, are kept. At the first old sample
            // inside the range, every new sample is inserted once, and i then skips the old
            // samples up to end. For example, old times 100,200,300,400 with new 200..300 give
            // 100, the new samples, then 400.
            for (int i = 1; i < this.pitch_list.size(); i++) {
                int time = this.pitch_list.get(i).playtime;
                if (time == 0 || time < start || time > end) {
                    tmppitch.add(this.pitch_list.get(i));
                    continue;
                }
                insert = true;
                for (int j = 1; j < newpitch.size(); j++) {
                    tmppitch.add(newpitch.get(j));
                }
                for (; i < this.pitch_list.size() - 1; i++) {
                    int time2 = this.pitch_list.get(i + 1).playtime;
                    if (time2 > end) {
                        break;
                    }
                }
            }
            // If no old sample fell in the range, the new samples are put in front in their own
            // order, and the sort below moves them into place.
            if (!insert) {
                for (int j = newpitch.size() - 1; j > 0; j--) {
                    tmppitch.add(0, newpitch.get(j));
                }
            }
        } catch (Exception e) {

        }

        // Restores the index-0 placeholder. Collections.sort is stable, so it stays first among
        // entries with playtime 0. If the splice threw, the partial list is still sorted and
        // returned.
        tmppitch.add(0, new PitchData1(0, 0));
        try {
            Collections.sort(tmppitch, new Comparator<PitchDataBase>() {
                @Override
                public int compare(PitchDataBase pitch1, PitchDataBase pitch2) {
                    return pitch1.playtime > pitch2.playtime ? 1 : (pitch1.playtime < pitch2.playtime ? -1 : 0);
                }
            });
        } catch (Exception e) {

        }
        return tmppitch;
    }

}
