package org.dortevel.fastapi.i;

/**
 * Parses a (pre-processed) body into T in place of Gson.
 */
public interface InterpreterParserCustom<T> {
    T onCustomParse(String json);
}
