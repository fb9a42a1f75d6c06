/*
 * Holds no data, so receivers can only tell it apart by type.
 */
package cn.symetix.gallavia.event;

public class AuthPhoneSucEvent {

}
