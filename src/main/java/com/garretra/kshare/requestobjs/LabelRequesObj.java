/*
 * Declares two private label lists and implements the parseIn and parseOut request hooks with
 * empty bodies, so neither request parameters nor replies are handled here.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;

import java.util.ArrayList;
import java.util.List;

public class LabelRequesObj extends RequestObj implements RequestObjParse{
    private ArrayList<LabelBean> labels;

    private ArrayList<LabelBean> hasSelectLabel;

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object in) {

    }

    @Override
    public void parseOut(APIKey key, Object out) {

    }
}
