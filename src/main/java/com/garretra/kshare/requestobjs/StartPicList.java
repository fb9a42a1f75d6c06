package com.garretra.kshare.requestobjs;

public class StartPicList extends RequestObj {

}
