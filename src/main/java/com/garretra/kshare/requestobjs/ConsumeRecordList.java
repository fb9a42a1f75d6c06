package com.garretra.kshare.requestobjs;

public class ConsumeRecordList extends RequestObj {

}
