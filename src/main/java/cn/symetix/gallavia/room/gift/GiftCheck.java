/*
 * Declares an empty public class with no fields or methods.
 */
package cn.symetix.gallavia.room.gift;

public class GiftCheck {
}
