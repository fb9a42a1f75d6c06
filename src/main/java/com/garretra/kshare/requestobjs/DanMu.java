package com.garretra.kshare.requestobjs;

public class DanMu  {
public enum DanMuType {X} public enum GiftDanMuType {X}
}
