/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package cn.symetix.gallavia.climax.event;

public class ClimaxClick {
}
