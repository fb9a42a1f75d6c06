package com.gallavia.douyin.utils;

import android.widget.Toast;

import com.garretra.kshare.KShareApplication;

/** A short toast from anywhere (on the app's context). */
public class ToastUtils {
    public static void show(String msg) {
        if (msg == null || KShareApplication.getInstance() == null) {
            return;
        }
        Toast.makeText(KShareApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
