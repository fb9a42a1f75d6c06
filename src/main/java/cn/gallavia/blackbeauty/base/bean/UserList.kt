package cn.gallavia.blackbeauty.base.bean

/**
 * A page of users (the picks feed's user card).
 */
class UserList : BaseListModel() {
    var ac_users: List<User>? = null
    // heading of the user card
    var title: String? = null

    override fun toString(): String {
        return "UserList(ac_users=$ac_users, title=$title)," + super.toString()
    }
}
