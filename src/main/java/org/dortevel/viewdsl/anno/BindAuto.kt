package org.dortevel.viewdsl.anno

/**
 * On a segment class: each field without another binding annotation gets the view whose id name equals
 * the field name.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class BindAuto
