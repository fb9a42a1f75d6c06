package cn.gallavia.blackbeauty.base.bean

/**
 * The banner answer: groups of square entries, each with its type ("adv" for the ad banner).
 */
class GCList : BaseModel() {
    var items: List<GCItem>? = null

    override fun toString(): String {
        return "GCList(items=$items)"
    }
}
