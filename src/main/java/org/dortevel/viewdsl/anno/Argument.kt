package org.dortevel.viewdsl.anno

/**
 * On a segment field: the segment argument (withArgs) of this index is injected into the field.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Argument(val value: Int = 0)
