package com.garretra.kshare.requestobjs;

public class DanMuList extends RequestObj {

}
