/*
 * Holds one feed post as plain fields and derives values from them. These include a media type, a
 * numeric post-kind code and its enum bucket, and resource URLs built through CommonAPI and
 * UrlConfig. It also builds a WeiBo object from the post. The webP URL, cover_webp and the WeiBo
 * object are each computed on first read and then reused, so later changes to the fields they read
 * are not reflected. The song, lyric and cover URLs are rebuilt on every read. Nested topics
 * (combined_topics, replyTo) are converted recursively through their own weiBo.
 */
package cn.gallavia.blackbeauty.base.bean

import android.text.TextUtils

import cn.gallavia.blackbeauty.base.net.api.CommonAPI

import com.garretra.kshare.bean.DynamicMediaBean
import com.garretra.kshare.requestobjs.Song
import com.garretra.kshare.requestobjs.UrlConfig
import com.garretra.kshare.requestobjs.WeiBo
import com.garretra.kshare.utils.ULog

import java.net.URLEncoder

import okhttp3.HttpUrl

import org.dortevel.fastapi.API

/**
 * Every field defaults to null or 0 until assigned, so the derived getters below must cope with
 * nulls; each one that reads a string uses null-tolerant checks.
 */
class Topic : BaseModel() {
    var tid: String? = null
    var replys: Int = 0
    var forwards: Int = 0
    var is_invite: Int = 0
    var at_users: HashMap<String, String>? = null
    // The setter only logs the value; it is not stored
    var content: String? = null
        set(content) {
            ULog.out("setcontent:$content")
        }
    var face_small: String? = null
    var face: String? = null
    var face_original: String? = null
    var fans_count: Int = 0
    var uid: String? = null
    var type: String? = null
    var fcid: String? = null
    var tofcid: String? = null
    var editByMVMode: Int = 0
    var mvMode: String? = null
    var realgrade: String? = null
    var bzid: String? = null
    var bztype: String? = null
    var first_frame: String? = null
    var roottid: String? = null
    var totid: String? = null
    var touid: String? = null
    var addtime: Long = 0
    var datatype: String? = null
    var username: String? = null
    var nickname: String? = null
    var song_name: String? = null
    var full: String? = null
    var city: String? = null
    var signature: String? = null
    var auth: String? = null
    var icon: String? = null

    var bday: String? = null
    var song_singer: String? = null
    var real_content: String? = null

    var in_room: Int = 0
    var is_on_mic: Int = 0
    var gender: Int = 0
    var longitude: String? = null
    var latitude: String? = null
    var facets: String? = null
    var level: Int = 0
    var levelname: String? = null
    var haslct: Int = 0
    var score: Int = 0
    var has_webp: Int = 0
    var grade: String? = null
    var cut_start_time: Float = 0.toFloat()
    var cut_end_time: Float = 0.toFloat()
    var is_private: Int = 0
    var fctype: Int = 0
    var duration: Int = 0
    var is_top: Int = 0
    var aspect_ratio: String? = null

    var cicon: String? = null

    var label: String? = null
    var label_bg: String? = null

    var media: String? = null
    var single: String? = null

    var combined_topics: Topic? = null
    var extension: Extension? = null

    var topgift: List<TopGift>? = null

    /**
     * True only when has_webp is exactly 1; 0 or any other number gives false.
     */
    fun hasWebP(): Boolean = has_webp == 1

    /**
     * Cache for webP; a null or empty value makes the next read rebuild it.
     */
    private var webPUrl: String? = null
    val webP: String?
        get() {
            if (!TextUtils.isEmpty(webPUrl)) {
                return webPUrl
            }
            // HttpUrl.parse returns null for an unparsable config URL, and the `!!` then throws a
            // NullPointerException instead of returning null.
            val httpUrl = HttpUrl.parse(UrlConfig.getConfigUrl("album_fc_webp"))
            val newURL = httpUrl!!
                    .newBuilder()
                    .addQueryParameter("uid", uid)
                    .addQueryParameter("fcid", fcid)
                    .build()
            webPUrl = newURL.url().toString()
            return webPUrl
        }
    val fullName: String?
        get() = if (TextUtils.isEmpty(full)) nickname else full
    val mediaType: WeiBo.MediaType
        get() = if (TextUtils.isEmpty(mvMode) || media.equals("a", ignoreCase = true)) {
            WeiBo.MediaType.Audio
        } else if (media.equals("v", ignoreCase = true)) {
            WeiBo.MediaType.Video
        } else if (media.equals("b", ignoreCase = true)) {
            WeiBo.MediaType.Both
        } else if (media.equals("vmv", ignoreCase = true)) {
            WeiBo.MediaType.VideoHeMissVideo
        } else {
            WeiBo.MediaType.Audio
        }
    val weiboFanchangType: Int
        get() = when {
            type.equals("first", ignoreCase = true) -> when {
                is_invite == 1 -> 1
                combined_topics != null -> 2
                else -> 0
            }
            type.equals("forward", ignoreCase = true) || type.equals("both", ignoreCase = true) -> when {
                // replyTo is a mutable property, so Kotlin cannot smart-cast it after the null
                // check; the `!!` is what lets the field be read.
                replyTo != null && replyTo!!.is_invite == 1 -> 4
                combined_topics != null -> 5
                else -> 3
            }
            type.equals("reply", ignoreCase = true) -> when {
                // A reply whose target is itself a reply or "both" yields 9 before the invite and
                // combined checks are tried.
                replyTo != null && (replyTo!!.type.equals("reply", ignoreCase = true)
                        || replyTo!!.type.equals("both", ignoreCase = true)) -> 9
                // If replyTo is null, the safe call yields null, which is not 1, so the case falls
                // through.
                replyTo?.is_invite == 1 -> 7
                combined_topics != null -> 8
                else -> 6
            }

            else -> 0
        }

    val fanChangType: FanchangType
        get() {
            // Groups the codes by kind: 0 (including an unknown type) maps to NORMARE, and only 9
            // reaches NONE.
            return when (weiboFanchangType) {
                0, 3, 6 -> FanchangType.NORMARE
                1, 4, 7 -> FanchangType.INVITE
                2, 5, 8 -> FanchangType.HECHANG
                else -> FanchangType.NONE
            }
        }
    val coverWebPUrl: String?
        get() {
            // A non-empty cover_webp, whether parsed or cached, is returned unchanged; otherwise
            // it is built once from uid and fcid and stored.
            if (TextUtils.isEmpty(cover_webp)) {
                cover_webp = API.get(null, CommonAPI::class.java).getWebpUrl(uid, fcid).toString()
            }
            return cover_webp
        }
    var cover_webp: String? = null
    var replyTo: Topic? = null
    var media_content: List<DynamicMediaBean>? = null
    var song_picurl: String? = null
        get() = API.get(null, CommonAPI::class.java).getSongPicUrl(URLEncoder.encode(song_singer ?: "")).toString()
    /**
     * 歌曲地址
     */
    var song_url: String? = null
        get() = API.get(null, CommonAPI::class.java).getSongUrl(fcid).toString()

    // 歌词地址
    var lyrc_url: String? = null
        get() {
            // Rebuilt from bzid on each read; an assigned value is never returned.
            return API.get(null, CommonAPI::class.java).getLyricUrl(bzid).toString()
        }

    /**
     * 封面
     */
    var cover_img: String? = null
        get() {
            // The fourth argument is "1" when replyTo is set and "0" otherwise, so a reply and a
            // standalone post with the same uid and fcid get different cover URLs.
            val paramArray = arrayOf(uid, fcid, URLEncoder.encode(song_singer ?: ""), if (replyTo == null) "0" else "1")
            return API.get(null, CommonAPI::class.java)
                    .getCoverUrl(paramArray[0], paramArray[1], paramArray[2], paramArray[3]).toString()
        }

    /**
     * 封面
     */
    var cover_img_data: String? = null
        get() {
            // Same four arguments as cover_img, sent to getCoverDataUrl instead.
            val paramArray = arrayOf(uid, fcid, URLEncoder.encode(song_singer ?: ""), if (replyTo == null) "0" else "1")
            return API.get(null, CommonAPI::class.java)
                    .getCoverDataUrl(paramArray[0], paramArray[1], paramArray[2], paramArray[3]).toString()
        }

    // the WeiBo built from this topic (weiBo), not a field of the answer: the JSON parser leaves it out
    @Transient
    private var weibo: WeiBo? = null

    /**
     * Built once and then cached; field changes made after the first read do not reach the
     * returned object. Numeric fields are turned into strings, e.g. replys=12 becomes "12".
     */
    val weiBo: WeiBo
        get() {
            if (weibo != null) return weibo!!
            // The cache is set before the nested topics are converted, so a reply chain that loops
            // back to this topic gets this half-built object instead of recursing without end.
            weibo = WeiBo()
            weibo!!.first_frame = first_frame
            weibo!!.nickname = nickname
            weibo!!.face = face
            weibo!!.face_original = face_original
            weibo!!.face_small = face_small
            weibo!!.face_url = face
            weibo!!.setFullName(fullName)

            weibo!!.in_room = in_room.toString() + ""
            weibo!!.is_on_mic = is_on_mic

            weibo!!.signature = signature

            weibo!!.auth_info = auth
            weibo!!.authIcon = icon
            weibo!!.tid = tid
            weibo!!.fcid = fcid
            weibo!!.content = content

            weibo!!.uid = uid
            weibo!!.real_content = real_content
            weibo!!.type = type
            weibo!!.isinvite = is_invite.toString() + ""

            weibo!!.addtime = addtime.toString() + ""
            weibo!!.replys = replys.toString() + ""
            weibo!!.forwards = forwards.toString() + ""
            weibo!!.atUsers = at_users

            weibo!!.song_name = song_name
            weibo!!.song_singer = song_singer

            weibo!!.bzid = bzid
            weibo!!.mvMode = mvMode
            // A null bztype is passed to parse as an empty string.
            weibo!!.bztype = Song.BanzouType.parse(bztype ?: "")
            // Runs after the song name, singer, bzid, mvMode and bztype are assigned, so any of
            // them it reads already hold this topic's values.
            weibo!!.initSongDataFromKotlin()
            weibo!!.media = media
            weibo!!.fctype = fctype
            weibo!!.aspect_ratio = aspect_ratio
            weibo!!.mediaContent = media_content

            // Nested topics are converted through their own cached weiBo, so a shared topic maps
            // to the same WeiBo instance.
            if (combined_topics != null) weibo!!.combinedTo = combined_topics!!.weiBo
            if (replyTo != null) weibo!!.replyTo = replyTo!!.weiBo

            return weibo!!
        }

    /**
     * Buckets for weiboFanchangType: NORMARE for codes 0, 3 and 6, INVITE for 1, 4 and 7, HECHANG
     * for 2, 5 and 8, and NONE for anything else.
     */
    enum class FanchangType {
        NORMARE,
        INVITE,
        HECHANG,
        NONE
    }

    override fun toString(): String {
        // combined_topics is printed through its own toString, so nested combined topics expand
        // recursively. replyTo is not listed.
        return "Topic(tid=$tid, replys=$replys, forwards=$forwards, is_invite=$is_invite, at_users=$at_users, content=$content, face_small=$face_small, face=$face, face_original=$face_original, fans_count=$fans_count, uid=$uid, type=$type, fcid=$fcid, tofcid=$tofcid, editByMVMode=$editByMVMode, mvMode=$mvMode, realgrade=$realgrade, bzid=$bzid, bztype=$bztype, roottid=$roottid, totid=$totid, touid=$touid, addtime=$addtime, datatype=$datatype, username=$username, nickname=$nickname, song_name=$song_name, full=$full, city=$city, signature=$signature, bday=$bday, song_singer=$song_singer, gender=$gender, longitude=$longitude, latitude=$latitude, facets=$facets, level=$level, levelname=$levelname, haslct=$haslct, score=$score, has_webp=$has_webp, grade=$grade, cut_start_time=$cut_start_time, cut_end_time=$cut_end_time, is_private=$is_private, fctype=$fctype, duration=$duration, is_top=$is_top, icon=$icon, media=$media, combined_topics=$combined_topics, extension=$extension, topgift=$topgift, webPUrl=$webPUrl, weibo=$weibo)"
    }

    /**
     * One entry of the topgift list; the fields are stored as given.
     */
    class TopGift {
        var uid: String? = null
        var money: Int = 0
        var topgift: Int = 0
        var face: String? = null

        override fun toString(): String {
            return "TopGift(uid=$uid, money=$money, topgift=$topgift, face=$face)"
        }
    }
}
