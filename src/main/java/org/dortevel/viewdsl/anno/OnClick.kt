package org.dortevel.viewdsl.anno

/**
 * On a segment field: a click on the field's view calls the segment's no-argument method of this name.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class OnClick(val value: String)
