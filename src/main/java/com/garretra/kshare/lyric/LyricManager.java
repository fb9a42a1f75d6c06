/*
 * Keeps the current lyric in a process-wide singleton and passes each change to registered
 * listeners. Each setCurrentLyric overload clears availability, parses either a file or lyric text
 * plus an eigen file path through Parser, stores the result, and calls every listener with it, or
 * with null for missing input. Availability holds only when the parse yields at least one
 * sentence.
 */
package com.garretra.kshare.lyric;

import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 歌词管理类
 */
public class LyricManager {

	public static final String TAG = "LyricManager";
	
	private File mLyricFile = null;

	private String mContent = null;

	private Lyric mLyric = null;

	private boolean mIsAvaliable = false;

	private List<OnLyricChangeListener> mListeners = new ArrayList<OnLyricChangeListener>();

	private static LyricManager _instance = null;
	
	public String getContent(){
		return mContent;
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; resetInstance swaps in
	 * an empty one, so later getInstance calls see no listeners or lyric.
	 */
	public synchronized static LyricManager getInstance(){
		if(_instance == null){
			_instance = new LyricManager();
		}
		return _instance;
	}
	
	public synchronized static void resetInstance(){
		_instance = new LyricManager();
	}

	public void addListener(OnLyricChangeListener lrcChangeListener) {
		if (mListeners.contains(lrcChangeListener)) {
			return;
		}
		mListeners.add(lrcChangeListener);
	}

	public void removeListener(OnLyricChangeListener lrcChangeListener) {
		mListeners.remove(lrcChangeListener);
	}
	
	public void cleanListener(){
		mListeners.clear();
	}

	public boolean setCurrentLyric(File lyricFile) {
		mIsAvaliable = false;
		mLyricFile = lyricFile;
		// On null input mLyric is left as it was, so getCurrentLyric can still return the previous
		// lyric while isAvaliable reports false.
		if (lyricFile == null) {
			System.out.println("file is null");
			// Listeners are called on a copy of the list, so a listener may add or remove
			// listeners from inside its callback without breaking the loop.
			for (OnLyricChangeListener listener : new ArrayList<OnLyricChangeListener>(mListeners)) {
				listener.onLyricChangge(null);
			}
			return mIsAvaliable;
		}

		// A parsed lyric with no sentences is still passed to listeners; only the return value and
		// isAvaliable mark it as not usable.
		mLyric = new Parser().paraLyricFile(lyricFile);
		if (mLyric != null) {
			if (mLyric.getSentences() != null
					&& mLyric.getSentences().size() > 0) {
				mIsAvaliable = true;
			}
		}
		for (OnLyricChangeListener listener : new ArrayList<OnLyricChangeListener>(mListeners)) {
			listener.onLyricChangge(mLyric);
		}

		return mIsAvaliable;
	}

	public boolean setCurrentLyric(String lyricContent, String eigenFilePath) {
		ULog.out(TAG, "setCurrentLyric content="+lyricContent);
		mIsAvaliable = false;
		mContent = lyricContent;
		if (lyricContent == null || "".equals(lyricContent)) {
			System.out.println("lyric is null");
			for (OnLyricChangeListener listener : new ArrayList<OnLyricChangeListener>(mListeners)) {
				listener.onLyricChangge(null);
			}
			return mIsAvaliable;
		}
		ULog.d("LyricTest", "eigenFile:"+eigenFilePath);
		
		Parser parser = new Parser();
		parser.setEigenFile(eigenFilePath);
		mLyric = parser.parseLyric(lyricContent);
		
		if (mLyric != null) {
			if (mLyric.getSentences() != null
					&& mLyric.getSentences().size() > 0) {
				mIsAvaliable = true;
				ULog.out("LyricManager.setCurrentLyric:" + mLyric.getSentences());
				ULog.out("LyricManager.setCurrentLyric:" + mListeners);
			}
		}
		for (OnLyricChangeListener listener : new ArrayList<OnLyricChangeListener>(mListeners)) {
			listener.onLyricChangge(mLyric);
		}

		return mIsAvaliable;
	}

	public Lyric getCurrentLyric() {

		return mLyric;
	}
	
	public Collection<Sentence> getAllSentences(){
		if (mLyric == null) {
			return null;
		}
		return mLyric.getSentences();
	}
	
	public boolean isAvaliable(){
		return mIsAvaliable;
	}
	
	public File getLyricFile(File mp3File){
		return mLyricFile;
	}
	
	

}
