/*
 * Three plain constants, Refresh, Next and Previows, with no data or behaviour.
 */
package cn.gallavia.blackbeauty.player.comment.uii

enum class Option
{
    Refresh, Next, Previows
}
