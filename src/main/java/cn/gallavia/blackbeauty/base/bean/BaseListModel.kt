/*
 * Paging counters for list responses, used to decide whether another page can be loaded in a given
 * direction. The page index is also exposed through the IListModel interface.
 */
package cn.gallavia.blackbeauty.base.bean

import com.garretra.kshare.utils.ULog
import org.dortevel.fastapi.i.PageCondition
import org.dortevel.fastapi.model.IListModel

open class BaseListModel : BaseModel(), IListModel {
    var page = 0
    var page_next = 0
    var page_previous = 0
    var page_count = 0
    var limit = 0
    var total = 0
    var offset = 0

    /**
     * For PrePage, true while page_previous is below page. For NextPage, true while page is below
     * page_count; for example, page=3 and page_count=3 gives false.
     */
    open fun hasMore(moreType: PageCondition.MoreType) : Boolean{
        ULog.out("hasMore:page=$page,page_count=$page_count")
        return  when(moreType){
            PageCondition.MoreType.PrePage-> page_previous < page
            PageCondition.MoreType.NextPage-> page < page_count
        }

    }

    override fun toString(): String {
        return "BaseListModel(page=$page, page_next=$page_next, page_previous=$page_previous, page_count=$page_count, limit=$limit, total=$total, offset=$offset)"
    }

    override fun onGetPageIndex(): Int {
        return page
    }
}
