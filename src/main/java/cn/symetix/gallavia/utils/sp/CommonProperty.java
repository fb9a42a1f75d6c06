/*
 * Stores the recommended-song count, a chorus alert message and an original-music level as single
 * keys in the "common_property" preferences file; the numeric getters return 0 when nothing has
 * been saved.
 */
package cn.symetix.gallavia.utils.sp;

/**
 * 放置常用的key-value
 */
public class CommonProperty extends ISp.BaseSp<Object> {
    private static final String KEY_SONG_RECOMMEND  = "key_song_recommend";
    private static final String KEY_CHORUS_ALERT_MSG = "key_chorus_alert_msg";
    private static final String KEY_ORIGINAL_MUSIC_LEVEL = "key_original_music_level";



    @Override
    public String file() {
        return "common_property";
    }

    /**
     * 保存拉取推荐歌曲数量
     * @param rows 推荐歌曲数量
     */
    public void saveSongRecommend(int rows) {
        putByType(KEY_SONG_RECOMMEND, rows, int.class);
    }

    /**
     * 获取推荐歌曲
     *
     * @return int 推荐歌曲数量
     */
    public int getSongRecommend() {
        return getByType(KEY_SONG_RECOMMEND, 0, int.class);
    }


    /**
     * putByType ignores a null message, so passing null cannot clear an earlier saved message.
     */
    public void saveChorusAlertMsg(String message) {
        putByType(KEY_CHORUS_ALERT_MSG, message, String.class);
    }

    public void saveOriginalMusicLevel(int level) {
        putByType(KEY_ORIGINAL_MUSIC_LEVEL, level, int.class);
    }
    public int getOriginalMusicLevel(){
        return getByType(KEY_ORIGINAL_MUSIC_LEVEL, 0, int.class);
    }

}
