/*
 * Plain holder of ten string fields, each starting empty, so none of them is ever null.
 */
package cn.symetix.gallavia.record.model

class MvZip {
    var res = ""
    var id = ""
    var sort = ""
    var md5 = ""
    var restype = ""
    var title = ""
    var filterid = ""
    var icon = ""
    var filterTitle = ""
    var filterImageUrl = ""
}
