package com.garretra.kshare.requestobjs;

/**
 * 用于老的request obj 转换obj
 */
public class ConvertReqObj extends RequestObj {

}
