/*
 * Single callback that takes a face Zip entry and its position.
 */
package cn.symetix.gallavia.interfaces;

import com.garretra.kshare.requestobjs.ChangeFaceList;

public interface IUseZipRes {
    public void onUseZipRes(ChangeFaceList.Content.Result.Face.Zip zip,int position);
}
