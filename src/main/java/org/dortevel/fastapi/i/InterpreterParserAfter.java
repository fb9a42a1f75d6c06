package org.dortevel.fastapi.i;

/**
 * Completes an object after it was parsed (named by {@code @OnAfterParse} on the API method, or given
 * for all requests by the setting).
 */
public interface InterpreterParserAfter<T> {
    void onParseCompleted(T data);
}
