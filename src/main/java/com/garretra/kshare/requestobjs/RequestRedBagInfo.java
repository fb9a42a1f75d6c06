/*
 * Request object with empty parseIn and parseOut, so it adds no URL parameters and keeps nothing
 * from the reply.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;

import java.util.List;

public class RequestRedBagInfo extends RequestObj
        implements RequestObjParse
{
    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object objs)
    {

    }

    @Override
    public void parseOut(APIKey key, Object objs)
    {

    }
}
