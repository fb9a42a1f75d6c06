package com.garretra.kshare.requestobjs;

public class PayVipList extends RequestObj {
public static class VipData {}
}
