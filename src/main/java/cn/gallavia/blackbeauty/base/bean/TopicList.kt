/*
 * A Gson-mapped list response that extends BaseListModel with topics and counters. It derives
 * paging ids from the topics, skipping entries whose is_top is not 0.
 */
package cn.gallavia.blackbeauty.base.bean

import com.google.gson.annotations.SerializedName

class TopicList : BaseListModel() {
    var count: Int = 0
    var withrecommend :Int= 0
    var extension : List<Extension>? = null
    var topics: MutableList<Topic>? = null

    /**
     * 从后往前找第一个非置顶话题，返回其 tid 减一
     */
    fun getMaxId() :String? {
        topics?.let {
            // Example: tids 9 (is_top 1), 8, 7, 6 give "5". Null topics, an empty list or
            // all-pinned topics give null. A null or non-numeric tid throws.
            for (i in (it.size - 1) downTo 0) {
                if (it[i].is_top == 0) return (it[i].tid!!.toInt() - 1).toString()
            }
        }
        return null
    }

    /**
     * 从前往后找第一个非置顶话题，返回其 tid
     */
    fun getMinId() :String? {
        topics?.let {
            // For the same list this returns "8".
            for (i in 0..it.size-1) {
                if (it[i].is_top == 0) return (it[i].tid!!.toInt()).toString()
            }
        }
        return null
    }

    class Extension{
        /**
         * Gson maps the snake_case JSON keys onto these camelCase fields.
         */
        @SerializedName("listened_count")
        var listenedCount: Int = 0
        @SerializedName("liked_count")
        var likedCount:Int = 0

        override fun toString(): String {
            return "Extension(listenedCount=$listenedCount, likedCount=$likedCount)"
        }
    }

    override fun toString(): String {
        return "TopicList(count=$count, withrecommend=$withrecommend, extension=$extension, topics=$topics)"
    }


}
