/*
 * Comment or post model, along with its user info, replies and media. It can be turned into a
 * WeiBo request object and filled back from one. It also gives a formatted time and a check for
 * video media.
 */
package cn.gallavia.blackbeauty.base.bean

import com.garretra.kshare.requestobjs.WeiBo
import com.garretra.kshare.utils.DateUtil

open class Comment : BaseModel() {
    var uid: String? = null//发布用户id
    var touid: String? = null//评论用户id
    var dateline: Long = 0//发布时间
    var totid: String? = null//评论id
    var ptid: String? = null //发布id
    var content: String? = null //内容
    var roottid: String? = null//作品id
    var rootuid: String? = null//作品发布用户id
    var tid: String? = null//主题id
    var type: String? = null //发布类型 （歌曲、专辑……................）
    var author: String? = null //发布人头像
    var user: User? = null //发布用户信息
    var touser: User? = null //评论用户信息
    var reply: Int = 0 //回复次数
    var like: Int = 0 //点赞次数
    var iconlist = listOf<String>() //点赞人头像
    var comments: List<Comment>? = null //评论列表
    var media_content:List<ResInfo>? = null
    var to_topic: Comment? = null

    /**
     * Recomputed from dateline on every read, so it always matches the current dateline.
     */
    val time: String
        get() { return  DateUtil.converTime(dateline) }

    /**
     * Copies only tid, uid, ptid, content and the user's nickname; the nickname is null when user
     * is null.
     */
    fun toWeibo() : WeiBo {
        val weiBo = WeiBo()
            weiBo.tid = tid
            weiBo.uid = uid
            weiBo.ptid = ptid
            weiBo.nickname = user?.nickname
            weiBo.content = content
        return weiBo
    }

    /**
     * Overwrites this comment's fields from the WeiBo, including the reply target's user, which
     * becomes touser. like and addtime are converted to Int and Long.
     */
    fun initSelfByWeibo(weiBo: WeiBo){
        tid = weiBo.tid
        uid = weiBo.uid
        content = weiBo.content
        user = weiBo.user.toKotlinUser()
        author = weiBo.authIcon
        content = weiBo.content
        like = weiBo.like.toInt()
        dateline = weiBo.addtime.toLong()
        totid = weiBo.totid
        ptid = weiBo.ptid
        touser = weiBo.replyTo.user.toKotlinUser()
    }

    override fun toString(): String {
        return "Comment(uid=$uid, touid=$touid, dateline=$dateline, totid=$totid, ptid=$ptid, content=$content, roottid=$roottid, tid=$tid, type=$type, author=$author, user=$user, touser=$touser, reply=$reply, like=$like, comments=$comments)," + super.toString()
    }

    /**
     * Elvis binds tighter than &&, so a null or empty media_content gives false. Otherwise only
     * the first item's type decides the result.
     */
    fun isVideoRes() : Boolean{
        return media_content?.isNotEmpty() ?: false && media_content!![0]?.type == "video"
    }


}
