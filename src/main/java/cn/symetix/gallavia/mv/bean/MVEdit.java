package cn.symetix.gallavia.mv.bean;

/**
 * The script of one MV for the Cocos story player (sent as JSON through Story): which theme
 * story (lua path under the video-edit root) plays what recording, from when, for how long, with
 * which lyric, pictures, font and filter.
 */
public class MVEdit {
    public String videoeditroot;
    public String themename;
    /** The story's lua file, e.g. "all.lua" or "small.lua". */
    public String path;
    public String luaencode;
    public String lrc;
    /** Start in seconds. */
    public float starttime;
    /** Length in seconds. */
    public float duration;
    public int framerate;
    public boolean high_speed;
    public boolean reload;
    public boolean async;
    public Assets assets = new Assets();
    public Props props = new Props();
    /** The filter to add, or null for none. */
    public Config config;

    public static class Assets {
        /** The user's video (or picture) the story shows. */
        public String uvideo;
        public String font;
        public String blackpic;
        public String coverpic;
        public String transpic;
        public String stinger;
    }

    public static class Props {
        public String title;
        public String singer;
        public boolean preview;
        public boolean toast;
        /** Where the lyric starts, in seconds. */
        public float lyric_start_time;
    }

    /** A filter command for the face-effect engine. */
    public static class Config {
        public String cmd;
        public String type;
        /** The filter's id (its folder name). */
        public String mid;
        public String root;
        public boolean crypt;
    }
}
