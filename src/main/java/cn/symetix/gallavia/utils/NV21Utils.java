package cn.symetix.gallavia.utils;

public class NV21Utils {
}
