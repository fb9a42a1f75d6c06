/*
 * Base for theme list requests: doAPI picks the select-theme API key when selectTheme is true and
 * the record-theme key otherwise.
 */
package cn.symetix.gallavia.record.realtime.theme;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;

import java.io.Serializable;

public abstract class GetThemesObject extends RequestObj implements RequestObjParse,Serializable {
    public void doAPI(boolean selectTheme) {
        doAPI(selectTheme ? APIKey.APIKEY_SELECT_THEME : APIKey.APIKEY_RECORD_THEME);
    }
}
