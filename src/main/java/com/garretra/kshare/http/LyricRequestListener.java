/*
 * Request listener subclass that also carries the Song it is for.
 */
package com.garretra.kshare.http;

import com.garretra.kshare.requestobjs.Song;

public class LyricRequestListener extends OnKHttpRequestListener {
	
	public Song song;
}
