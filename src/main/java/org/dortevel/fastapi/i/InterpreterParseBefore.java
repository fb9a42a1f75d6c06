package org.dortevel.fastapi.i;

/**
 * Pre-processes a response body before it is parsed into the result type. Returning null keeps the body
 * as it came.
 */
public interface InterpreterParseBefore {
    String onBeforeParse(String json);
}
