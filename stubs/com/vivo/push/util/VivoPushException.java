// Stand-in for the vivo push SDK (com.vivo.push, not served on Maven Central): there is no vivo push service here, so nothing registers and there is no token.
package com.vivo.push.util;

/** The vivo push service refused a call. */
public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
