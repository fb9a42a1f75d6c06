package com.samsung.android.sdk.professionalaudio;

/** The answer to an ApaCommand: the JSON text the audio service returned for it. */
class ApaCommandResult {
    String mJsonString;

    ApaCommandResult(String jsonString) {
        mJsonString = jsonString;
    }
}
