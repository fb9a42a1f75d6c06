package com.ixnenex.cn;

public final class R {

    private R() {
    }
}
