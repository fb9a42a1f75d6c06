/*
 * Describes one mix-video layout choice as a serializable pairing of a layout type with its
 * resource bundle and a flag for whether the two video sources may be exchanged.
 */
package cn.symetix.gallavia.record.mixvideo;

import com.garretra.kshare.requestobjs.MixVideos;

import java.io.Serializable;

public class MixVideoFilter implements Serializable{

	private MixVideoFilterType mType;
	
	private MixVideos.Zip mZip;
	
	/**
	 * Set to true by the two-argument constructor; only the three-argument form can turn it off.
	 */
	private boolean isSupportSwap;
	
	public MixVideoFilter(MixVideoFilterType type, MixVideos.Zip zip){
		mType = type;
		mZip = zip;
		
		isSupportSwap = true;
	}
	
	public MixVideoFilter(MixVideoFilterType type, MixVideos.Zip zip, boolean isSHowChange){
		mType = type;
		mZip = zip;
		
		isSupportSwap = isSHowChange;
	}
	
	public MixVideos.Zip getZip(){
		return mZip;
	}
	
	public MixVideoFilterType getType(){
		return mType;
	}
	
	public boolean isSupportSwap(){
		return isSupportSwap;
	}
}
