package com.gallavia.gles;

public final class R {
    private R() {
    }
}
