package com.garretra.kshare.requestobjs;

public class Validate extends RequestObj {

}
