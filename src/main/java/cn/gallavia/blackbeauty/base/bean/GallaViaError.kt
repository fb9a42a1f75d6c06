package cn.gallavia.blackbeauty.base.bean

/**
 * The error fields of a server answer: {"code": 21, "errmsg": "...", "result": ...}. code is 0 and errmsg
 * null in a successful answer.
 */
class GallaViaError {
    var code: Int = 0
    var errmsg: String? = null
}
