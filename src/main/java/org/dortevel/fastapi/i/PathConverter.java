package org.dortevel.fastapi.i;

/**
 * Maps the path of an API method (a key such as "user_login") to the full URL to call, or null.
 */
public interface PathConverter {
    String onConvert(String path);
}
