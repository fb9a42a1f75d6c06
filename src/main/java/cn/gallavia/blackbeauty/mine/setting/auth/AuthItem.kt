/*
 * One auth entry. untime is in epoch seconds, and the fragment sets isSelect.
 */
package cn.gallavia.blackbeauty.mine.setting.auth

import cn.gallavia.blackbeauty.base.bean.BaseModel

class AuthItem : BaseModel() {
    var id = -1
    var untime = 0L
    var icon = ""
    var auth_reason = ""
    var isSelect = false
}
