package com.garretra.kshare.requestobjs;

public class Suggest extends RequestObj {

}
