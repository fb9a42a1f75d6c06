package cn.symetix.gallavia.record.changeface;

import com.garretra.kshare.requestobjs.ChangeFaceList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The faces kept between runs (the collected or recently picked face zips), saved whole to a file
 * through SharedPreferencesUtil.saveObjectToFile and read back with getObjectFromFile.
 */
public class ChangeFaceCacheSelect implements Serializable {
    public List<ChangeFaceList.Content.Result.Face.Zip> mList_select_zips = new ArrayList<>();
}
