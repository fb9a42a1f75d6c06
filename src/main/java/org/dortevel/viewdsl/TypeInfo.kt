package org.dortevel.viewdsl

/**
 * A data row as the type block sees it: its index in the data list and its item.
 */
class TypeInfo(val position: Int, val data: Any?)
