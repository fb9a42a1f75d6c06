package com.garretra.kshare.requestobjs;

public class BillboardHotList extends RequestObj {

}
