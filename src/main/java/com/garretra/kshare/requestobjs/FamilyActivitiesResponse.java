package com.garretra.kshare.requestobjs;

public class FamilyActivitiesResponse extends RequestObj {

}
