/*
 * Scrolls the list so a target position lands near the top. If that item is laid out, it scrolls
 * by the item's top minus offset. Otherwise it falls back to smoothScrollToPosition, which ignores
 * offset.
 */
package cn.gallavia.blackbeauty.player.comment.view

import android.support.v7.widget.RecyclerView

fun RecyclerView.smoothMoveToPosition(position: Int, offset: Int) {

    if (childCount == 0) {
        this.smoothScrollToPosition(position)
        return
    }
    val firstItem = getChildLayoutPosition(getChildAt(0))
    val itemCount = childCount
    val lastItem = getChildLayoutPosition(getChildAt(itemCount-1))

    when{
        position < firstItem->{
            this.smoothScrollToPosition(position)
        }
        position <= lastItem ->{
            // Children are indexed from the first laid-out position. For example, firstItem 5 and
            // position 8 give child index 3.
            val movePosition = position - firstItem
            if (movePosition in 0 until itemCount) {
                this.smoothScrollBy(0, getChildAt(movePosition).top - offset)
            }
        }

    else -> this.smoothScrollToPosition(position)
    }

}
