package com.garretra.kshare.requestobjs;

public class GuangChangList extends RequestObj {
public enum GuangChangListType {X}
}
