/*
 * Response wrapper for the auth list; a null result is not rendered.
 */
package cn.gallavia.blackbeauty.mine.setting.auth

import cn.gallavia.blackbeauty.base.bean.BaseModel

class AuthList : BaseModel() {
    var result: List<AuthItem>? = null
}
