package org.dortevel.viewdsl

data class Config(var append: Boolean, var appendToHead: Boolean, var appendPos: Int, var notify: Boolean) {
    /** When true, bindSets empties the rows before it puts the new ones in, even when appending. */
    var clearList: Boolean = false

    constructor(clearList: Boolean, append: Boolean, appendPos: Int, notify: Boolean) : this(append, false, appendPos, notify) {
        this.clearList = clearList
    }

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
