/*
 * Callback a row uses to report a tapped AuthItem to its screen.
 */
package cn.gallavia.blackbeauty.mine.setting.auth

interface OnSelect {
    fun onSelect(data: AuthItem)
}
