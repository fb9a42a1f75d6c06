/*
 * Load completion callbacks carrying a WeiBoLiuBean list and an int type; only the download one
 * also flags whether data exists.
 */
package cn.symetix.gallavia.interfaces;

import com.garretra.kshare.requestobjs.WeiBoLiuBean;

import java.util.List;

public interface ILoadDataListener {
	public void onDownLoadComplete(int downLoadType , boolean isHasData ,List<WeiBoLiuBean> myList);
	public void onUpLoadComplete(int upLoadType , List<WeiBoLiuBean> myList);

}
