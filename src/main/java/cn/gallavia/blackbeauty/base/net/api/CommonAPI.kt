package cn.gallavia.blackbeauty.base.net.api

import cn.gallavia.blackbeauty.base.bean.HotDefaultZone
import okhttp3.HttpUrl
import org.dortevel.fastapi.anno.Param
import org.dortevel.fastapi.extension.SimpleObservable
import org.dortevel.fastapi.model.Str
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Common endpoints. The HttpUrl methods send nothing: they give the full URL (with the common
 * parameters) of a song, picture, lyric or cover, as WeiBo.initSongDataFromKotlin builds them.
 */
interface CommonAPI {

    /** The config table (getconfig_20.php), as the server sends it. */
    @GET("common_config")
    fun getConfig(): SimpleObservable<Str>

    /** The start-screen pictures; tag is the one the previous answer gave. */
    @GET("common_flashscreen")
    fun getStartPic(@Query("tag") tag: String?): SimpleObservable<Str>

    /** The zone to show for a location (the saved location JSON). */
    @GET("hot_default_zone")
    fun getHotDefaultZone(@Query("location") location: String): SimpleObservable<HotDefaultZone>

    @GET("album_fc_webp")
    fun getWebpUrl(@Query("uid") uid: String?, @Query("fcid") fcid: String?): HttpUrl

    @Param("size", "m")
    @GET("url_songpic")
    fun getSongPicUrl(@Query(value = "artist", encoded = true) artist: String?): HttpUrl

    @Param("type", "fcurl")
    @GET("url_song")
    fun getSongUrl(@Query("fcid") fcid: String?): HttpUrl

    @Param("type", "fcurl")
    @GET("url_song")
    fun getSongUrl(@Query("fcid") fcid: String?, @Query("show_user") showUser: String?): HttpUrl

    @GET("url_lyric")
    fun getLyricUrl(@Query("bzid") bzid: String?): HttpUrl

    @GET("album_fc_cover")
    fun getCoverUrl(@Query("uid") uid: String?, @Query("fcid") fcid: String?,
                    @Query(value = "artist", encoded = true) artist: String?, @Query("show_user") showUser: String?): HttpUrl

    @GET("album_fc_cover_data")
    fun getCoverDataUrl(@Query("uid") uid: String?, @Query("fcid") fcid: String?,
                        @Query(value = "artist", encoded = true) artist: String?, @Query("show_user") showUser: String?): HttpUrl
}
