/*
 * Adds nothing to LabelBean; it is a separate type with the same members.
 */
package com.garretra.kshare.requestobjs;

public class CustomLabelBean extends LabelBean {
}
