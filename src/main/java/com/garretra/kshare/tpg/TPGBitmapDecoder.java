package com.garretra.kshare.tpg;

public class TPGBitmapDecoder {
}
