package com.garretra.kshare.thirdblog;

public class OAuthUserInfo {
}
