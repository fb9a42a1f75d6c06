package cn.symetix.gallavia.record.changeface;

import com.garretra.kshare.requestobjs.ChangeFaceList;

import java.io.File;

/** What a tap in the face list leads to. */
public interface OnFaceItemClickListener {
    /** The face's package is here (dst) and chosen. */
    void onFaceItemCheckSuccess(File dst, ChangeFaceList.Content.Result.Face.Zip zip);

    /** The face's package was just downloaded to dst. */
    void onFaceItemDownloadSuccess(File dst, ChangeFaceList.Content.Result.Face.Zip zip);

    /** The "no face" entry (type 1), or a face without a package. */
    void onFaceItemNull(ChangeFaceList.Content.Result.Face.Zip zip);

    /** A face this phone's screen does not support. */
    void onFaceItemEspecial(ChangeFaceList.Content.Result.Face.Zip zip);
}
