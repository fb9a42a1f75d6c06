/*
 * Declares three enum constants, bubble_id, name_color and iconList, with no fields or behavior of
 * their own.
 */
package cn.symetix.gallavia.bean;

public enum ExtensionKey {
    bubble_id,
    name_color,
    iconList;
}
