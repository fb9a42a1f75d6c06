// Stand-in for the DTF face verification SDK (com.dtf.face, a vendor AAR with native code, not served): faces cannot be checked here, so every verification answers "not verified".
package com.dtf.face.api;

/** Receives the verification result. */
public interface IDTCallback {
    boolean response(DTResponse response);
}
