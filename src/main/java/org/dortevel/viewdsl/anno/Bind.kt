package org.dortevel.viewdsl.anno

/**
 * On a segment field: the view with this id is bound to the field.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Bind(val id: Int)
