package com.garretra.kshare.requestobjs;

import java.io.Serializable;

/**
 * One picture of a user's album: its id, the full image URL and the small one.
 */
public class UserAlbum implements Serializable {
    private static final long serialVersionUID = 1L;
    public String pid = "";
    public String image = "";
    public String simage = "";
}
