package com.garretra.kshare.utils;

public class JSONUtil {
}
