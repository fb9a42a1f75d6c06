/*
 * Declares a public interface with no methods or constants.
 */
package cn.symetix.gallavia.record.video;

public interface VideoRecorderInterface {
	
}
