/*
 * Plain holder for a Banzou record's id, name, singer and bztime.
 */
package cn.gallavia.blackbeauty.base.bean

class Banzou {

    var bzid: String? = null
    var name: String? = null
    var singer: String? = null
    var bztime: Int? = 0
}
