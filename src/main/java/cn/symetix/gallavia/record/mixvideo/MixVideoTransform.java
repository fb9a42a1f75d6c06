package cn.symetix.gallavia.record.mixvideo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout of a picture-in-picture mix pack (its transform.json): "layouts", one per video,
 * each with "frame", where the video shows on screen, and "icrop", the part of the video shown
 * ([x, y, width, height] as fractions; a layout without "frame" shows its crop where it is).
 */
public class MixVideoTransform {
    private final List<MixVideoRect> mFrames = new ArrayList<MixVideoRect>();
    private final List<MixVideoRect> mInputCrops = new ArrayList<MixVideoRect>();

    /** Reads a transform; a missing or broken one leaves no frames. */
    public void parseFromJson(JSONObject json) {
        mFrames.clear();
        mInputCrops.clear();
        if (json == null) {
            return;
        }
        try {
            JSONArray layouts = json.optJSONArray("layouts");
            if (layouts == null) {
                return;
            }
            for (int i = 0; i < layouts.length(); i++) {
                JSONObject layout = layouts.optJSONObject(i);
                if (layout == null) {
                    continue;
                }
                MixVideoRect crop = rect(layout.optJSONArray("icrop"));
                MixVideoRect frame = rect(layout.optJSONArray("frame"));
                if (crop == null) {
                    crop = new MixVideoRect(0f, 0f, 1f, 1f);
                }
                mInputCrops.add(crop);
                mFrames.add(frame != null ? frame : new MixVideoRect(crop.beginX, crop.beginY, crop.width, crop.height));
            }
        } catch (Exception e) {
            mFrames.clear();
            mInputCrops.clear();
        }
    }

    private static MixVideoRect rect(JSONArray a) {
        if (a == null || a.length() < 4) {
            return null;
        }
        return new MixVideoRect((float) a.optDouble(0), (float) a.optDouble(1),
                (float) a.optDouble(2), (float) a.optDouble(3));
    }

    public MixVideoRect[] getAllFrames() {
        return mFrames.toArray(new MixVideoRect[0]);
    }

    public MixVideoRect getInputCrop(int index) {
        return index >= 0 && index < mInputCrops.size() ? mInputCrops.get(index) : null;
    }

    public MixVideoRect[] getAllInputCrop() {
        return mInputCrops.toArray(new MixVideoRect[0]);
    }
}
