package com.gallavia.LDNetDiagnoService;

/** Told each new piece of the network check's log, and the whole log when the check ends. */
public interface LDNetDiagnoListener {
    void OnNetDiagnoFinished(String log);

    void OnNetDiagnoUpdated(String log);
}
