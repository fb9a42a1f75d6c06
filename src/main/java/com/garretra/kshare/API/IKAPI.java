package com.garretra.kshare.API;

import com.garretra.kshare.requestobjs.RequestObj;

import java.util.List;
import java.util.Map;

/**
 * The legacy request API: builds the URLs of a call and parses its answer.
 */
public interface IKAPI {

    /**
     * Builds the URLs of the call for key. objs is the argument given to doAPI.
     */
    List<KURL> parse(APIKey key, RequestObj obj, Object objs);

    /**
     * Parses the response text into obj. A non-null result asks for a follow-up call: item 0 the
     * next key and item 1 its argument.
     */
    List<Object> parse(APIKey key, RequestObj obj, String response);

    /**
     * The sig parameter of the signed-in account; empty when there is none.
     */
    Map<String, String> getToken();

    void setToken(String token, boolean save);

    void setAuth(String userName, String passwordMd5);
}
