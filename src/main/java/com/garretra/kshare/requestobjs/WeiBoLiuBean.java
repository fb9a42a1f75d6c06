/*
 * A serializable request object whose only added field is a datatype string, empty by default.
 */
package com.garretra.kshare.requestobjs;

import java.io.Serializable;

public class WeiBoLiuBean extends RequestObj implements Serializable {
    private static final long serialVersionUID = 1L;
    public String datatype = "";

}
