/*
 * Serializable task state attached to a red bag; its status feeds RedBag.status. Three private Int
 * flags can be read and written only through their is_ and set_ methods.
 */
package cn.symetix.gallavia.room.model

import java.io.Serializable

class Task : Serializable {
    var status: String? = ""
    private var is_fans = 0
    var talk_done = 0
    var gift_done = 0
    private var is_fansgroup = 0
    private var is_family_member = 0
    var money: Long = 0

    fun is_fans(): Int {
        return is_fans
    }

    fun set_fans(is_fans: Int) {
        this.is_fans = is_fans
    }

    fun is_fansgroup(): Int {
        return is_fansgroup
    }

    fun set_fansgroup(is_fansgroup: Int) {
        this.is_fansgroup = is_fansgroup
    }

    fun is_family_member(): Int {
        return is_family_member
    }

    fun set_family_member(is_family_member: Int) {
        this.is_family_member = is_family_member
    }

}
