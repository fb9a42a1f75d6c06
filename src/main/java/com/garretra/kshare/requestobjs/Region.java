package com.garretra.kshare.requestobjs;

public class Region  {

}
