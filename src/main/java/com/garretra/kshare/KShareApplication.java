package com.garretra.kshare;

import android.app.Application;

public class KShareApplication extends Application {
    private static KShareApplication instance;
    public static KShareApplication getInstance() { return instance; }
}
