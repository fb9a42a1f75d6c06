/*
 * Song parameters that add an MV id, a camera flag and optional JSON text describing an
 * ARecordBean.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.gallavia.bean.ARecordBean;

import com.google.gson.Gson;

import java.io.Serializable;

public class ParamSong extends BaseSong implements Serializable {


    public String paramMvId;
    public String paramOnCamera;
    public String aRecordRequire ;


    /**
     * Parses with Gson on each call and returns a new bean each time. Null or empty text gives
     * null, matching isARecord returning false.
     */
    public ARecordBean getARecordBean(){
        if(TextUtils.isEmpty(aRecordRequire))
            return null;
        else
            return new Gson().fromJson(aRecordRequire,ARecordBean.class);
    }

    public boolean isARecord(){
        return !TextUtils.isEmpty(aRecordRequire);
    }

    public String getaRecordRequire() {
        return aRecordRequire;
    }

}
