// Stand-in for the vivo push SDK (com.vivo.push, not served on Maven Central): there is no vivo push service here, so nothing registers and there is no token.
package com.vivo.push;

/** The state a vivo push call ends in: 0 done, else an error code. */
public interface IPushActionListener {
    void onStateChanged(int state);
}
