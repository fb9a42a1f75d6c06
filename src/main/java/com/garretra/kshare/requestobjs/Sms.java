package com.garretra.kshare.requestobjs;

public class Sms  {

}
