package org.dortevel.viewdsl

data class Config(var append: Boolean, var appendToHead: Boolean, var appendPos: Int, var notify: Boolean) {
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
