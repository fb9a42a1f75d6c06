/*
 * Stores byte arrays as files under one cache directory, using each key as a relative path, and
 * reads them back whole. The shared instance from getInstance uses the default constructor and
 * CommonUtil's image cache directory. The constructor that takes a directory first checks the SD
 * card status. When that status reports low space and the directory already exists, it starts a
 * background thread that deletes the oldest files. Every public operation except the timed
 * getCache checks mIsEnable first; the timed one hands off to the plain getCache, which does.
 */
package com.garretra.kshare.cache;

import android.os.Environment;
import android.os.StatFs;

import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class FSCache implements KCache.ICache {
	/**
	 * Status codes compared against CommonUtil.getSDCardStatus() in the directory constructor.
	 */
	public static final int SD_CARD_NOT_AVAILABLE = 0;
	public static final int SD_CARD_AVAILABLE = 1;
	public static final int SD_CARD_SPACE_NOT_ENOUGH = 2;
	
	public static final String TAG = "FileCache";
	private File mImgCacheDir;
	private boolean mIsEnable = true;
	/**
	 * Limit in megabytes that removeOverCache applies both to the listed file size and to the
	 * minimum free space on external storage.
	 */
	public static final long CACHE_SIZE = 10; // 10M
	public static final int MB = 1024 * 1024;

	private static String gImmergencyPath;

	public static FSCache getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * The holder class delays creating the shared instance until the first getInstance() call, and
	 * JVM class initialization makes that creation thread-safe.
	 */
	private static class SingletonHolder {
		private static FSCache instance = new FSCache();
	}
	
	public static void setCacheDir(String dir, String immergency) {
		gImmergencyPath = immergency;
	}

	public FSCache() {
		mImgCacheDir = new File(CommonUtil.getImageCacheDir());
		if(!mImgCacheDir.exists()){ 
			mImgCacheDir.mkdirs();
		}
	}

	
	public FSCache(String cacheDir) {
		int sdStatus = CommonUtil.getSDCardStatus();
		switch (sdStatus) {
		case SD_CARD_NOT_AVAILABLE:
			mImgCacheDir = new File(cacheDir);
			if (!mImgCacheDir.exists()) {
				mImgCacheDir.mkdirs();
			}
			break;
		case SD_CARD_AVAILABLE:
			mImgCacheDir = new File(cacheDir);
			if (!mImgCacheDir.exists()) {
				mImgCacheDir.mkdirs();
			}
			break;
		case SD_CARD_SPACE_NOT_ENOUGH:
			mImgCacheDir = new File(cacheDir);
			
			if(!mImgCacheDir.exists()){
				ULog.d(TAG, "sd卡空间不足");
			}else{
				// With low space, an existing directory is trimmed on a new thread so the
				// constructor does not wait on listing and deleting files; the empty second
				// argument makes removeOverCache scan cacheDir itself.
				final String mCacheDir = cacheDir;
				final String mImmergencyPath = "";
				new Thread(new Runnable() {
					public void run() {
						removeOverCache(mCacheDir, mImmergencyPath);						
					}				
				}).start();	
		      }
			break;			
		}
	}

	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Multiplying as doubles avoids int overflow of blocks times block size, and the result is
		// truncated to whole megabytes: 2,500,000 blocks of 4096 bytes give 9765.6, returned as
		// 9765.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB; 
	}

	private void removeOverCache(String sdCacheDir, String sdCacheDirImmergency) {
		File[] files;
		try {
			File cacheDir = new File(sdCacheDir);

			// A non-empty second argument points the scan at that subfolder of sdCacheDir instead
			// of sdCacheDir itself.
			if (sdCacheDirImmergency != null && !"".equals(sdCacheDirImmergency)) {
				File immergency = new File(sdCacheDir, sdCacheDirImmergency);
				files = immergency.listFiles();
			} else {
				files = cacheDir.listFiles();
			}
			if (files == null) {
				return;
			}
			// Only the direct entries of the folder are summed; nested folders are not walked.
			long dirSize = 0;
			for (int i = 0; i < files.length; i++) {
				dirSize += files[i].length();
			}
			// Trimming runs when the listed bytes exceed 10 MB after integer division, or when
			// free space is under 10 MB. For example, 12 MB of files gives 12 > 10, while 10.9 MB
			// truncates to 10 and does not trigger it.
			if (dirSize / MB > CACHE_SIZE || freeSpaceOnSd() < CACHE_SIZE) {
				// remove the oldest 40% of the files
				int removeFactor = (int) ((0.4 * files.length) + 1);
				// The count is 40% of the files plus one, truncated, then capped at the file
				// count: 10 files give 5, 1 file gives 1, and 0 files give 1 capped to 0. Sorting
				// oldest first means the deletion loop takes the oldest files.
				Arrays.sort(files, new FileLastModifSort());
				if(removeFactor>files.length)
				{
					removeFactor = files.length;
				}
				for (int i = 0; i < removeFactor; i++) {
					files[i].delete();
					ULog.i(TAG, "android_cache/image/"
							+ files[i].getName() + "is delete");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Orders files by ascending last modified time, so older files come first.
	 */
	class FileLastModifSort implements Comparator<File> {
		public int compare(File lhs, File rhs) {
			if (lhs.lastModified() > rhs.lastModified()) {
				return 1;
			} else if (lhs.lastModified() == rhs.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	@Override
	public void putCache(String key, byte[] data) {
		if (!mIsEnable) {
			return;
		}
		File f = new File(mImgCacheDir, key);
		try {
			File parent = f.getParentFile();
			// Creates missing folders so that keys containing path separators can be written.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(f);
			try {
				fos.getChannel();
				fos.write(data);
				fos.flush();
			} finally {
				// Closing in finally releases the stream even when the write fails; the
				// IOException is then only printed, so the caller gets no signal.
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public byte[] getCache(String keyUrl, long timeoutDay) {
		File f = new File(mImgCacheDir, keyUrl);
		if (!f.exists()) {
			return null;
		}
		// A value of -1 disables expiry. Otherwise the file's age in milliseconds is compared with
		// timeoutDay as given, and a file at least that old counts as a miss; for example,
		// 86400000 rejects files modified a day or more ago.
		if (timeoutDay != -1 && System.currentTimeMillis() - f.lastModified() >= timeoutDay)
			return null;
		return getCache(keyUrl);
	}

	@Override
	public String getCacheUrl(String key) {
		if (!mIsEnable) {
			return null;
		}
		File f = new File(mImgCacheDir, key);
		if (!f.exists()) {
			return null;
		}
		return f.getPath();
	}

	@Override
	public byte[] getCache(String key) {
		if (!mIsEnable) {
			return null;
		}
		File f = new File(mImgCacheDir, key);
		if (!f.exists()) {
			return null;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		// The buffer is sized from the file length, so a zero-length file gives an empty array,
		// not null.
		byte[] data = new byte[(int) f.length()];
		try {
			int off = 0;
			// read may return fewer bytes than asked, so this loops until the buffer is full.
			// Reaching the end of the stream first, as when the file shrank after its length was
			// read, returns null.
			while (off < data.length) {
				int n = fis.read(data, off, data.length - off);
				if (n < 0) {
					return null;
				}
				off += n;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	@Override
	public void reset() {
		if (!mIsEnable) {
			return;
		}
		// Deletes only the top-level entries of the cache directory; File.delete fails on
		// non-empty subfolders, so those folders and their contents stay.
		File[] files = mImgCacheDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
	}

}
