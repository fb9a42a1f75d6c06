package cn.symetix.gallavia.room.card.model;

/**
 * The card game settings a host picks from a selector list; the ordinal is the selector's
 * request code (SelectorUtil.goSelector).
 */
public enum SettingCode {
    /** What is dealt (res array card_dispatch_type_keys/values). */
    PokerDispatchPokerType,
    /** How many cards each (res array card_dispatch_count_keys/values). */
    PokerDispatchPokerCount
}
