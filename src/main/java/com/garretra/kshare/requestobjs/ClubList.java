package com.garretra.kshare.requestobjs;

public class ClubList extends RequestObj {
public enum ClubListType {X}
}
