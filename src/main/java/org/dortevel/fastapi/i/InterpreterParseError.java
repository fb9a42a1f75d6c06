package org.dortevel.fastapi.i;

import org.dortevel.fastapi.model.Error;

import org.json.JSONException;

/**
 * Looks at a response body first: a non-null Error makes the request fail with it, null lets the body be
 * parsed as data.
 */
public interface InterpreterParseError {
    Error onParseError(String str) throws JSONException;
}
