package com.garretra.kshare.requestobjs;

public class SingerList extends RequestObj {
public static class Singer {}
}
