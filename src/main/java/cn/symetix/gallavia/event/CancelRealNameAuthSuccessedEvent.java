/*
 * An empty marker class whose type is its only information.
 */
package cn.symetix.gallavia.event;

public class CancelRealNameAuthSuccessedEvent {

}
