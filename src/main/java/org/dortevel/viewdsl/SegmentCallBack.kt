/*
 * Holds a no-argument callback that can be read and replaced.
 */
package org.dortevel.viewdsl

open class SegmentCallBack(var callback: () -> Unit)
