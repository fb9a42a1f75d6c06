package cn.gallavia.blackbeauty.base.bean

import com.garretra.kshare.requestobjs.GuangChang

/**
 * One group of square entries of a GCList.
 */
class GCItem : BaseModel() {
    var type: String? = null
    var data: List<GC>? = null

    /** The entries as GuangChang.Item, built anew on each read. */
    val guangchangItems: List<GuangChang.Item>?
        get() = data?.map { it.convert() }
}
