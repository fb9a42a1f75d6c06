package com.garretra.kshare.requestobjs;

public class FastInputDataList extends RequestObj {
public static class FastInputData {}
}
