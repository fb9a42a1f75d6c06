/*
 * Color resource ids for the end-of-list row, with defaults.
 */
package cn.gallavia.blackbeauty.player.comment.segments

import cn.symetix.gallavia.R

class NoMoreItemData{
    var bgColor:Int = R.color.color_ff232632
    var textColor:Int = R.color.color_9b9b9b
}
