package org.dortevel.viewdsl

/** clearList: bindSets empties the rows before it puts the new ones in, even when appending. */
data class Config(var append: Boolean, var appendToHead: Boolean = false, var appendPos: Int, var notify: Boolean, var clearList: Boolean = false) {
    /**
     * notify keeps its value. The empty list is returned for the caller.
     */
    fun clear(): List<Any> {
        append = false
        appendToHead = false
        appendPos = -1
        return emptyList()
    }
}
