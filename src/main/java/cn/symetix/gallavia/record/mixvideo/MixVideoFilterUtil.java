/*
 * Holds the fixed catalogue of mix-video layouts and hands it out as an ordered list through one
 * shared instance. A static map keyed by bundle name defines each filter, and a static key array
 * fixes which entries appear and in what order. getMixVideoFilterList builds the list from those
 * keys on first use and returns that same list afterwards. saveFiltersToDB can persist it once it
 * has been built. MixVideoTypeView reads the list to draw its picker row.
 */
package cn.symetix.gallavia.record.mixvideo;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.MixVideos;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MixVideoFilterUtil {

    /**
     * Created lazily by getInstance; the synchronized accessor keeps two threads from creating
     * separate instances, each with its own cached list.
     */
    private static MixVideoFilterUtil mInstance;

    /**
     * Not in the map, so getFilterByName("video_12") returns null even though this field exists.
     */
    public static final MixVideoFilter video_12 = new MixVideoFilter(MixVideoFilterType.Pip, new MixVideos.Zip("video_12", "76b3a4d04f272b6d7445b480542e4c18",
            R.drawable.mixvideo11));

    public static final MixVideoFilter video_13 = new MixVideoFilter(MixVideoFilterType.Pip, new MixVideos.Zip("video_13", "76b3a4d04f272b6d7445b480542e4c18",
            R.drawable.mixvideo11));

    public static synchronized MixVideoFilterUtil getInstance() {
        if (mInstance == null) {
            mInstance = new MixVideoFilterUtil();
        }

        return mInstance;
    }

    private static final String CACHE_TAG = "1523953158";
    /**
     * Keyed by the same string passed as the bundle's first argument. The split entries pass null
     * as the second bundle value and false for swap support. Every Pip entry uses the two-argument
     * constructor, so swapping stays enabled for them.
     */
    private static final HashMap<String, MixVideoFilter> CACHE_FILTERS = new HashMap<String, MixVideoFilter>() {
        {
            put("split_video_1", new MixVideoFilter(MixVideoFilterType.Split, new MixVideos.Zip("split_video_1", null, R
				.drawable.mixvideo0), false));
            put("split_video_2", new MixVideoFilter(MixVideoFilterType.Split, new MixVideos.Zip("split_video_2", null, R
				.drawable.mixvideo1), false));
            put("video_1",
                    new MixVideoFilter(MixVideoFilterType.Pip, new MixVideos.Zip("video_1", 
							"e0010673cce3dc97935885f9cbab1a32",
                            R.drawable.mixvideo2)));
            put("video_2",
                    new MixVideoFilter(MixVideoFilterType.Pip, new MixVideos.Zip("video_2", 
							"5451e7844f3adecb3410d930d3e66251",                            
							R.drawable.mixvideo3)));
            put("video_3", new MixVideoFilter(MixVideoFilterType.Pip, new MixVideos.Zip("video_3", 
			"9615b4f79f7fb8beb41fe29e4e10b353",                    
			R.drawable.mixvideo4)));
            put("video_4", new MixVideoFilter(MixVideoFilterType.Pip, new MixVideos.Zip("video_4", 
			"28edba4637e61586443109853a175fe7", R.drawable
			.mixvideo5)));
            put("video_5", new MixVideoFilter(MixVideoFilterType.Pip, new MixVideos.Zip("video_5", 
			"1a298c66848375c7c03c10406109bb9c",                    
			R.drawable.mixvideo6)));
            put("video_6", new MixVideoFilter(MixVideoFilterType.Pip, new MixVideos.Zip("video_6", 
			"3070c78d48ece6b461f20602e46d6176",                    
			R.drawable.mixvideo7)));
            put("video_7", new MixVideoFilter(MixVideoFilterType.Pip, new MixVideos.Zip("video_7", 
			"447fa1f36606e5be8fdd4b95c7972c4e", R.drawable
			.mixvideo8)));
            put("video_8", new MixVideoFilter(MixVideoFilterType.Pip, new MixVideos.Zip("video_8", 
			"c1ae2ce8e8cd7ca574c0b96b0956e9db",                    
			R.drawable.mixvideo9)));
            put("video_9", new MixVideoFilter(MixVideoFilterType.Pip, new MixVideos.Zip("video_9", 
			"3b8a37633f150d09ebb3eb5ec41d72c9",                    
			R.drawable.mixvideo10)));
            put("video_10", new MixVideoFilter(MixVideoFilterType.Pip, new MixVideos.Zip("video_10", 
			"76b3a4d04f272b6d7445b480542e4c18", R.drawable
			.mixvideo11)));
        }
    };

    /**
     * Sets the display order of the list: split_video_2 comes before split_video_1. "video_12" has
     * no map entry, so its slot in the built list holds null. The picker skips null entries.
     */
    private static final String[] CACHE_KEYS = new String[]{
            "split_video_2",
            "split_video_1",
            "video_1",
            "video_2",
            "video_3",
            "video_4",
            "video_5",
            "video_6",
            "video_7",
            "video_8",
            "video_9",
            "video_10",
            "video_12"

    };

    /**
     * Null until first requested; after that it is the one list shared by every caller.
     */
    private List<MixVideoFilter> mixVideoFilterList = null;
    private MixVideos mMixVideos = null;

    /**
     * Builds the request object and attaches its listener only on the first call, guarded by
     * mMixVideos being null.
     */
    public void getResourceFromHttp() {
        if (null == mMixVideos) {
            mMixVideos = new MixVideos();
            mMixVideos.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    List<MixVideos.Zip> zips = mMixVideos.getZips();
                    if (zips != null && zips.size() > 0) {
                        for (int i = 0; i < zips.size(); i++) {
                        }
                    }

                }
            });

        }
    }

    /**
     * Looks only in the map, so names present only as static fields or only in the key array yield
     * null.
     */
    public MixVideoFilter getFilterByName(String name) {
        return CACHE_FILTERS.get(name);
    }

    /**
     * Does nothing once the list exists. Otherwise it walks CACHE_KEYS in order, so the list
     * length always equals the key count, null slots included.
     */
    private void getResourceFromCache() {
        if (null != mixVideoFilterList) return;

        mixVideoFilterList = new ArrayList<MixVideoFilter>();

        for (int i = 0; i < CACHE_KEYS.length; i++) {
            mixVideoFilterList.add(CACHE_FILTERS.get(CACHE_KEYS[i]));
        }
    }

    /**
     * Skips the write when the list was never built or is empty. It saves under the name
     * "mix_videos_type".
     */
    public void saveFiltersToDB() {
        if (null != mixVideoFilterList && mixVideoFilterList.size() > 0) {
            SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), mixVideoFilterList, "mix_videos_type");
        }
    }

    /**
     * Returns the shared mutable list, so any change a caller makes to it is seen by every later
     * caller.
     */
    public List<MixVideoFilter> getMixVideoFilterList() {
        if (null == mixVideoFilterList) {
            getResourceFromCache();
        }

        return mixVideoFilterList;
    }

}
