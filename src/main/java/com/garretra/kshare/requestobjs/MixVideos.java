package com.garretra.kshare.requestobjs;

public class MixVideos extends RequestObj {
public static class Zip {}
}
