/*
 * Declares two constants, normal and select_theme, with ordinals in declaration order.
 */
package cn.symetix.gallavia.enmu;

public enum FragType {

    normal,
    select_theme;
}
