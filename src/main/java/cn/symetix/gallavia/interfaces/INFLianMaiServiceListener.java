/*
 * Declared as a class rather than an interface, and holds no fields or methods.
 */
package cn.symetix.gallavia.interfaces;

public class INFLianMaiServiceListener {
}
