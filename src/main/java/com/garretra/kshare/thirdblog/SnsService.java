package com.garretra.kshare.thirdblog;

public class SnsService {
}
