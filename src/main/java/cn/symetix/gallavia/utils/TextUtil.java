/*
 * Holds one constant: digits, both letter cases and allowed punctuation.
 */
package cn.symetix.gallavia.utils;

/** Characters allowed in passwords. */
public class TextUtil {
    public static final String editAbleString =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ!@#$%^&*()_+-=.,?";
}
