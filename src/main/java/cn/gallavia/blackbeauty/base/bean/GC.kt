/*
 * Holds one item record that Gson fills from JSON, with some JSON keys mapped to other property
 * names through SerializedName. A caller reads or sets the fields, then calls convert to build a
 * GuangChang.Item carrying the same values. The share, aid, touid, tonickname and zone fields are
 * nullable, while the rest default to empty strings, zero or new User objects. convert does not
 * carry over to or isClose, but toString prints them.
 */
package cn.gallavia.blackbeauty.base.bean

import cn.symetix.gallavia.room.message.User
import com.google.gson.annotations.SerializedName
import com.garretra.kshare.requestobjs.GuangChang

class GC : BaseModel() {

    var ts: Long = 0

    var gid: Int = 0

    var tid: String = ""

    var from: User = User()

    var to: User = User()

    /**
     * Gson fills this from the JSON key data_type, not from the property name.
     */
    @SerializedName("data_type")
    var datatype: String = ""

    var access_type: String = ""

    var title: String = ""

    /**
     * Gson reads this from the lowercase key subtitle.
     */
    @SerializedName("subtitle")
    var subTitle: String = ""

    var image: String = ""

    var icon: String = ""

    var url: String = ""

    var keywords: String = ""

    var view_type: String = ""

    var isClose: Boolean = false

    var intentFlag: Int = 0

    /**
     * Gson reads this from the key contents.
     */
    @SerializedName("contents")
    var mContents = ""

    var members: String = ""

    var description: String = ""

    var starttime: String = ""

    var endtime: String = ""

    var autoFocus: String = ""

    //============分享信息
    public var share_desc: String? = null
    public var share_title: String? = null
    public var share_imgUrl: String? = null

    public var aid: String? = null
    public var touid: String? = null
    public var tonickname: String? = null

    public var zone: String? = null

    /**
     * Builds a new Item and copies each listed field into it inside a with block, so this@GC is
     * needed to read the source object. The from reference is assigned as is, so both objects
     * point to the same User instance. Later changes to the GC do not reach the returned Item's
     * plain fields.
     */
    public fun convert(): GuangChang.Item {
        val item = GuangChang.Item()
        with(item) {
            ts = this@GC.ts
            gid = this@GC.gid
            tid = this@GC.tid
            from = this@GC.from
            datatype = this@GC.datatype
            access_type = this@GC.access_type
            title = this@GC.title
            subTitle = this@GC.subTitle
            image = this@GC.image
            icon = this@GC.icon
            url = this@GC.url
            keywords = this@GC.keywords
            view_type = this@GC.view_type
            intentFlag = this@GC.intentFlag
            mContents = this@GC.mContents
            members = this@GC.members
            description = this@GC.description
            starttime = this@GC.starttime
            starttime = this@GC.starttime
            endtime = this@GC.endtime
            autoFocus = this@GC.autoFocus
            share_desc = this@GC.share_desc
            share_title = this@GC.share_title
            share_imgUrl = this@GC.share_imgUrl

            aid = this@GC.aid
            touid = this@GC.touid
            tonickname = this@GC.tonickname
            zone = this@GC.zone
        }
        return item
    }

    /**
     * Lists every field, including to and isClose, which convert leaves out.
     */
    override fun toString(): String {
        return "GC(ts=" + ts + ", gid=" + gid + ", tid='" + tid + "', from=" + from + ", to=" + to + ", datatype='" + datatype + "', access_type='" + access_type + "', title='" + title + "', subTitle='" + subTitle + "', image='" + image + "', icon='" + icon + "', url='" + url + "', keywords='" + keywords + "', view_type='" + view_type + "', isClose=" + isClose + ", intentFlag=" + intentFlag + ", mContents='" + mContents + "', members='" + members + "', description='" + description + "', starttime='" + starttime + "', endtime='" + endtime + "', autoFocus='" + autoFocus + "', share_desc=" + share_desc + ", share_title=" + share_title + ", share_imgUrl=" + share_imgUrl + ", aid=" + aid + ", touid=" + touid + ", tonickname=" + tonickname + ", zone=" + zone + ")"
    }


}
