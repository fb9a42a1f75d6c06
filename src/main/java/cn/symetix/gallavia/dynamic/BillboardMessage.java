package cn.symetix.gallavia.dynamic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A square message announcing a billboard (ranking): the square item plus its cover picture, the
 * work tid and the billboard zone. Subclasses take one data_type each.
 */
public class BillboardMessage extends GuangchangMessage {
    public String cover;
    public String tid;
    public String zone;

    /** The data_type this kind takes, or -1 for any that GuangchangMessage takes. */
    protected int dataType() {
        return -1;
    }

    @Override
    public boolean match(String from) {
        return super.match(from) && (dataType() == -1 || getDataType(from) == dataType());
    }

    @Override
    public BillboardMessage parseOut(String from) {
        if (!match(from) || super.parseOut(from) == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(from);
            cover = o.optString("cover");
            tid = o.optString("tid");
            zone = o.optString("zone");
            return this;
        } catch (JSONException e) {
            return null;
        }
    }
}
