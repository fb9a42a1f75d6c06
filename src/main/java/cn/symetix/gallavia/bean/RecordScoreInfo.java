/*
 * Holds one update of lyric scroll progress and score for the recording protocol. The end flags
 * are booleans here and travel as "1"/"0" text. senEnd and sendSongEnd produce that text, and the
 * static rec helpers read it back.
 */
package cn.symetix.gallavia.bean;

/**
 * 发送歌词加载的滚动进度，和得分情况发送出来。
 * 详见协议。
 */
public class RecordScoreInfo {
    public static final String TAG = "RecordScoreInfo";
    private int lyricIndex;
    private int score;
    private boolean isEnd = false;// 是否是最后一条
    private boolean isSongEnd;//歌曲结束
    /**
     * Starts as "" rather than null, like grade.
     */
    private String iosM = "";
    private String grade = "";// 分数阶梯

    /**
     * Only "1" means true, so "0", null or any other text reads as false; this mirrors senEnd,
     * which writes "1" or "0".
     */
    public static boolean recIsEnd(String str_num) {
        return "1".equals(str_num);
    }
    public static boolean recIsSongEnd(String str_num) {
        return "1".equals(str_num);
    }

    public boolean isEnd() {
        return isEnd;
    }
    public String senEnd() {
        return isEnd?"1":"0";
    }
    public String sendSongEnd() {
        return isSongEnd?"1":"0";
    }

    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }


    public boolean isSongEnd() {
        return isSongEnd;
    }

    public void setScore(int score){
        this.score = score;
    }
    public void setGrade(String grade){
        // The literal four-character text "null" is stored as "", but an actual null reference is
        // kept as null.
        if ("null".equals(grade)) {
            grade = "";
        }
        this.grade = grade;
    }
    public String getGrade() {
        return grade;
    }

    public int getScore(){
        return score;
    }

    public int getLyricIndex() {
        return lyricIndex;
    }

    public void setLyricIndex(int lyricIndex) {
        this.lyricIndex = lyricIndex;
    }

    public String getIosM() {
        return iosM;
    }

    public void setIosM(String iosM) {
        this.iosM = iosM;
    }

    public void setSongEnd(boolean songEnd) {
        isSongEnd = songEnd;
    }
}
