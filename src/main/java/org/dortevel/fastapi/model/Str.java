package org.dortevel.fastapi.model;

/**
 * Result type for the raw response body: toString() gives the body as the server sent it.
 */
public class Str {

    private final String value;

    public Str(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
