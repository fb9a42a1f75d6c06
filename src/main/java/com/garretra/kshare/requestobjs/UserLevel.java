package com.garretra.kshare.requestobjs;

public class UserLevel extends RequestObj {

}
