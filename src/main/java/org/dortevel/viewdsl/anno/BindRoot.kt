package org.dortevel.viewdsl.anno

/**
 * On a segment field: the segment's root view is bound to the field.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class BindRoot
