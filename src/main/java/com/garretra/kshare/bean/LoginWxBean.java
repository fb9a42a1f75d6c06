/*
 * Holds one private openid string, with no accessors and no parsing.
 */
package com.garretra.kshare.bean;

public class LoginWxBean {
    private String openid;
}
