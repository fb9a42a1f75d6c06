package cn.symetix.gallavia.utils;

public class StringUtil {
}
