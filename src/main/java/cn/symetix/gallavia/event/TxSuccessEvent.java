/*
 * Bundles three strings, access_type, sid and code, fixed in the constructor and exposed only
 * through getters.
 */
package cn.symetix.gallavia.event;

public class TxSuccessEvent {

    private String access_type, sid,code;

    public TxSuccessEvent(String access_type, String sid, String code) {
        this.access_type = access_type;
        this.sid = sid;
        this.code = code;
    }

    public String getAccess_type() {
        return access_type;
    }

    public String getSid() {
        return sid;
    }

    public String getCode() {
        return code;
    }
}
