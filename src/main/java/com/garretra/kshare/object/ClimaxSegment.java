package com.garretra.kshare.object;

public class ClimaxSegment {
}
