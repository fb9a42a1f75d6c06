/*
 * Reverse of CommentCondition for ascending reply lists: the next page uses id_min from the last
 * post, and the previous page uses id_max from the first. The tid string is sent unchanged, with
 * no parsing and no plus or minus one.
 */
package cn.gallavia.blackbeauty.player.comment.page

import cn.gallavia.blackbeauty.base.bean.CommentList
import org.dortevel.fastapi.i.PageCondition

/**
 * 二级评论的分页条件，跟一级评论倒置了
 */
class CommentCondition2 : PageCondition<CommentList> {
    override fun hasMore(data: CommentList, moreType: PageCondition.MoreType): Boolean {
        return data.hasMore(moreType)
    }

    /**
     * First post's tid as is, e.g. 500 gives id_max=500; null or empty posts give "-1".
     */
    override fun prePage(commentList: CommentList): MutableMap<String, String> {
        val prePageParams = mutableMapOf<String, String>()

        prePageParams.put("id_max", commentList.posts?.let {
            if (it.size > 0) it[0].tid.toString() else "-1"
        } ?: "-1")

        return prePageParams
    }

    override fun page(commentList: CommentList, page: Int): MutableMap<String, String> {
        val pageParams = mutableMapOf<String, String>()

        return pageParams
    }

    /**
     * Last post's tid as is, e.g. 520 gives id_min=520; null or empty posts give "-1".
     */
    override fun nextPage(commentList: CommentList): MutableMap<String, String> {
        val nextPageParams = mutableMapOf<String, String>()

        nextPageParams.put("id_min", commentList.posts?.let {
            if (it.size > 0) it[it.size - 1].tid.toString() else "-1"
        } ?: "-1")

        return nextPageParams
    }
}
