package com.garretra.kshare.requestobjs;

public class ConsumeRecord  {

}
