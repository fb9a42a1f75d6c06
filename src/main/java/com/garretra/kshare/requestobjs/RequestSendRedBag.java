/*
 * Calls APIKEY_REQUEST_RED_BAG_INFO with the current account's token added as the "sig" post
 * parameter, and reads the reply's "result" object into a Gift kept in redBag. An error reply
 * leaves redBag unchanged, and a parse failure sets it to null.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.List;

import org.json.JSONObject;

public class RequestSendRedBag extends RequestObj
        implements RequestObjParse
{
    private Gift redBag = null;

    public Gift getRedBag()
    {
        return redBag;
    }

    public void rquestSendRedBag()
    {
        this.doAPI(APIKey.APIKEY_REQUEST_RED_BAG_INFO);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object objs)
    {
        List<KURL> temurls = urls;
        // The URL list must hold at least one entry; only the first gets the token.
        KURL temurl = temurls.get(0);
        temurl.postParameter.put("sig",
                Session.getCurrentAccount().mToken);

    }

    @Override
    public void parseOut(APIKey key, Object objs)
    {
        JSONObject o;
        try
        {
            // The reply may arrive as raw text or already parsed.
            if (objs instanceof String)
            {
                o = new JSONObject((String)objs);
            }
            else
            {
                o = (JSONObject)objs;
            }

            // On an error reply redBag keeps whatever value it had before.
            if (this.parseError(o))
            {
                return;
            }

            if (o.has("result"))
            {
                redBag = new Gift();
                this.redBag.parseGift(o.optJSONObject("result"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            redBag = null;
        }
    }
}
