/*
 * Wraps a SoundPool that plays short sounds. Three bundled raw sounds are loaded at construction.
 * Other audio files are loaded on first request and played when loading completes. A file is keyed
 * by the MD5 of its path: mSoundHitsMap maps that key to a sound id and loaded flag,
 * mSoundHitPerMap maps the id string back to the key, and mWillPlaySound holds ids waiting to
 * play. The load callback marks a sound loaded and plays it if queued, or drops a failed entry so
 * the next request loads it again.
 */
package cn.symetix.gallavia.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;

import cn.symetix.gallavia.R;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.MD5;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.util.HashMap;

public class SoundUtil 
{
	private final static String TAG = "SoundUtil";
	/**
	 * Each constant's value is the index of its bundled sound in mSoundHits.
	 */
	public static enum SoundType {
		ZhangSheng(0), ShangMai(1), Kiss(2);
		int mType = 0;

		SoundType(int type) {
			mType = type;
		}
		
		/**
		 * Returns -1 for null and the constant's value otherwise.
		 */
		public static int IntValue(SoundType type) {
			if(type != null)
				return type.value();
			return -1;
		}
		public int value()
		{
			return mType;
		}
	}
	
	private SoundPool mSoundPool = null;

	private HashMap<String, String> mSoundHitPerMap;
	private HashMap<String, SoundHitObject> mSoundHitsMap;
	private HashMap<String, String> mWillPlaySound;
	
	private class SoundHitObject {
        public SoundHitObject(int soundid){
            this.soundid = soundid;
            loaded = false;
        }
        private int soundid;
        private boolean loaded;
        public int getSoundId(){
            return soundid;
        }
        public boolean isloadedOk(){
            return loaded;
        }
        public void setloaded(boolean bool){
            loaded = bool;
        }
    }
    
	/**
	 * Sample ids of the bundled sounds, indexed by SoundType value.
	 */
	private int mSoundHits[] = new int[3];

	public SoundUtil()
	{
		initSound();
	}
	
	private void initSound()
	{
		// If a pool already exists, it and its maps are released before new ones are built.
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
			
			mSoundHitsMap.clear();
			mSoundHitsMap = null;

			mSoundHitPerMap.clear();
			mSoundHitPerMap = null;
		}
		
		mSoundHitPerMap = new HashMap<String, String>();
		mSoundHitsMap = new HashMap<String, SoundHitObject>();
		
		// Allows up to 5 simultaneous streams on the music stream.
		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		if(mSoundPool == null)
			return;
		mSoundHits[0] = mSoundPool.load(KShareApplication.getInstance(), R.raw.zhangsheng, 1);
		mSoundHits[1] = mSoundPool.load(KShareApplication.getInstance(), R.raw.shangmai, 1);
		mSoundHits[2] = mSoundPool.load(KShareApplication.getInstance(), R.raw.kiss, 1);
		
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Bundled raw sounds have no entry in mSoundHitPerMap, so their callbacks find no
				// file and do nothing.
				if(mSoundHitPerMap == null) return;
				final String file = mSoundHitPerMap.get(getSoundIdStr(sampleId));
				ULog.d(TAG, "onLoadComplete: " + file + "; id: " + sampleId + "; " + status);
				if(!TextUtils.isEmpty(file)) {
					if(mSoundHitsMap == null) return;
					if(status == 0) {
						SoundHitObject hitObject = mSoundHitsMap.get(file);
						if(hitObject == null) return;
						hitObject.setloaded(true);
						mSoundHitsMap.put(file, hitObject);
						if(mWillPlaySound == null)
							return;
						if(mWillPlaySound.containsKey(getSoundIdStr(sampleId))) {
							// Load Complete
							mSoundPool.play(sampleId,0.5f,0.5f,0,0,1);
							mWillPlaySound.remove(getSoundIdStr(sampleId));
						}
					} else {
						// A failed load removes the entry, so a later playSound call for the same
						// path loads it again.
						mSoundHitsMap.remove(file);
					}
				}
			}
		});
	}
	
	public void playSound(SoundType type)
	{
	    if(type != null && mSoundPool != null)
	    {
	        type.value();
	    }
	}
	
	/**
	 * Sound ids are turned into strings to serve as map keys.
	 */
	public String getSoundIdStr(int id) {
		return "" + id;
	}

	public void playSound(Context context, String path, SoundType defaultType) {
		if(mSoundPool == null ||  mSoundHitsMap == null || mSoundHitPerMap == null)
    	    return;
		File file = new File(path);
		if(file.exists())
		{
			// The key is the MD5 of the path, so repeated calls for one path share a single loaded
			// sound.
			String key = MD5.md5sum(path);
			SoundHitObject hitObject = mSoundHitsMap.get(key);
			ULog.d(TAG, "file: " + file);
			// There are three cases. A loaded sound plays now. An absent one is loaded and queued
			// to play on completion. One that is present but not yet loaded does nothing, because
			// its play is already queued.
			if(hitObject != null && hitObject.isloadedOk()) {
				mSoundPool.play(hitObject.getSoundId(),0.5f,0.5f,0,0,1);
			} else if(hitObject == null){
				if(mWillPlaySound == null) {
					mWillPlaySound = new HashMap<String, String>();
				}
				int id = mSoundPool.load(path, 1);
				hitObject = new SoundHitObject(id);
				mSoundHitsMap.put(key, hitObject);
				mSoundHitPerMap.put(getSoundIdStr(id), key);
				mWillPlaySound.put(getSoundIdStr(id), getSoundIdStr(id));
			}
		} else {
			// A missing file falls back to the SoundType overload.
			playSound(defaultType);
		}
		
	}

	/**
	 * After release the maps remain, but the null pool makes the path-based playSound return
	 * early.
	 */
	public void clean() {
		if(mSoundPool != null)
		{
			mSoundPool.release();
			mSoundPool = null;
		}
	}
}
