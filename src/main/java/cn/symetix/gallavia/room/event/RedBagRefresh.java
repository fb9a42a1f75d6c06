package cn.symetix.gallavia.room.event;

//红包跟新自己红包信息
public class RedBagRefresh {

}
