package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;

import java.util.List;

/**
 * A request object that shapes its own call. JSGAPI builds one KURL for the key (base URL from
 * UrlConfig), hands the list to parseIn to add parameters, and hands the raw response text to
 * parseOut.
 */
public interface RequestObjParse {

    void parseIn(APIKey key, List<KURL> urls, Object obj);

    void parseOut(APIKey key, Object obj);
}
