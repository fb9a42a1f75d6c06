/*
 * Lists five fan-club event kinds, with no behaviour attached.
 */
package cn.gallavia.blackbeauty.room.game.fans

enum class FansEvent {
    ON_ATTENTION_CLICK,
    REFRESH_LIVE_INFO,
    REFRESH_FANS_INFO,
    GOTO_FANS_TASK_PAGE,
    OPEN_FANS_DIALOG
}
