package com.garretra.kshare.requestobjs;

public class RoomActivities extends RequestObj {

}
