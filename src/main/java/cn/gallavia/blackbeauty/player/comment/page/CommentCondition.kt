/*
 * Paging rule for lists walked downward by tid: the next page asks for ids below the last post and
 * the previous page for ids above the first. hasMore defers to CommentList, and page adds no
 * parameters, so paging by number sends nothing extra.
 */
package cn.gallavia.blackbeauty.player.comment.page

import cn.gallavia.blackbeauty.base.bean.CommentList
import org.dortevel.fastapi.i.PageCondition

/**
 * 评论的分页条件
 */
class CommentCondition : PageCondition<CommentList> {
    override fun hasMore(data: CommentList, moreType: PageCondition.MoreType): Boolean {
        return data.hasMore(moreType)
    }

    /**
     * First post's tid plus one, e.g. 500 gives id_min=501; null or empty posts give -1+1 = 0.
     * toInt throws if a tid is not an integer string.
     */
    override fun prePage(commentList: CommentList): MutableMap<String, String> {
        val prePageParams = mutableMapOf<String, String>()

        prePageParams.put("id_min", (commentList.posts?.let {
            if (it.size > 0) it[0].tid.toString() else "-1"
        } ?: "-1").toInt().inc().toString())

        return prePageParams
    }

    override fun page(commentList: CommentList, page: Int): MutableMap<String, String> {
        val pageParams = mutableMapOf<String, String>()

        return pageParams
    }

    /**
     * Last post's tid minus one keeps that post out of the next page, e.g. 500 gives id_max=499;
     * null or empty posts give -2.
     */
    override fun nextPage(commentList: CommentList): MutableMap<String, String> {
        val nextPageParams = mutableMapOf<String, String>()

        nextPageParams.put("id_max", (commentList.posts?.let {
            if (it.size > 0) it[it.size - 1].tid.toString() else "-1"
        } ?: "-1").toInt().dec().toString())

        return nextPageParams
    }
}
