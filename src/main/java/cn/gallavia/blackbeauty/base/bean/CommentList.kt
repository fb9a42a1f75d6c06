/*
 * Comment page response holding pinned and regular comment lists plus a single post.
 */
package cn.gallavia.blackbeauty.base.bean

import org.dortevel.fastapi.i.PageCondition

  class CommentList : BaseListModel() {
    var sum = 0 //总数
    var top: List<Comment>? = null//置顶列表
    var posts: List<Comment>? = null //评论列表
    var post:Comment? = null

    /**
     * Ignores the direction and the paging counters. It reports more unless posts is a non-null
     * empty list, so a null posts gives true.
     */
    override fun hasMore(moreType: PageCondition.MoreType): Boolean {
        val size = posts?.size
        return size == null || size != 0
    }

    override fun toString(): String {
        return "CommentList(sum=$sum, top=$top, posts=$posts)," + super.toString()
    }

}
