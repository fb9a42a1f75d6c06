/*
 * Holds one global, mutable running flag, which starts out false.
 */
package cn.gallavia.blackbeauty.common;

public class StaticObject {

    public static boolean isRunning = false;
}
