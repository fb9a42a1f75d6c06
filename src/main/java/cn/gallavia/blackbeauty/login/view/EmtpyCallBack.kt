package cn.gallavia.blackbeauty.login.view

/**
 * Told by PhoneEditText whenever its text turns empty or non-empty.
 */
interface EmtpyCallBack {
    fun onEmtpy()

    fun onNotEmtpy()
}
