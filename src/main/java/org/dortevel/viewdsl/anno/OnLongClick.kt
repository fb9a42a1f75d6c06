package org.dortevel.viewdsl.anno

/**
 * On a segment field: a long click on the field's view calls the segment's no-argument method of this name.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class OnLongClick(val value: String)
