package com.garretra.kshare.requestobjs;

public class BanzouCategoryList extends RequestObj {
public static class BanzouCategory {}
}
