package com.garretra.kshare.requestobjs;

public class SmsList extends RequestObj {
public enum SmsListType {X}
}
