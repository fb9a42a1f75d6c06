/*
 * Builds a one-element JSON array holding {"command": name}, serializes it through toJsonString,
 * and wraps a reply string in an ApaCommandResult.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ApaCommand {
    JSONArray mInputs = new JSONArray();

    ApaCommand(String commandStr) {
        try {
            // If building the object throws, the stack trace is printed and mInputs remains an
            // empty array.
            mInputs.put(new JSONObject().put("command", commandStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    String toJsonString() {
        return mInputs.toString();
    }

    ApaCommandResult newResult(String jsonString) {
        return new ApaCommandResult(jsonString);
    }
}
