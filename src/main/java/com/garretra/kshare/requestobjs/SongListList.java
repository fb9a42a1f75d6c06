package com.garretra.kshare.requestobjs;

public class SongListList extends RequestObj {

}
