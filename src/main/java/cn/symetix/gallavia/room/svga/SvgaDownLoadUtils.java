/*
 * Downloads SVGA resources with FileDownloader, checks each one against a server MD5, and notifies
 * the listeners waiting for it. downloadSvga either reports a verified copy on disk at once, or
 * queues the listener, records the bean by sid and starts or restarts a download into
 * <svgaResDir>/<sid>_s/<sid>. When a download completes, SvgaTask verifies the MD5 in the
 * background, writes a marker holding the MD5 and runs ACDec.decodeSong on the file in place. It
 * then calls and removes the listeners registered for that sid. Errors call onDownFail instead.
 * The singleton shares the bean map and the listener list, and each is locked on itself.
 */
package cn.symetix.gallavia.room.svga;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.room.gift.GiftDownLoadUtils;
import cn.symetix.gallavia.utils.FileUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SvgaDownLoadUtils {

	public static final String TAG = SvgaDownLoadUtils.class.getName();
	private static SvgaDownLoadUtils instance;
	/**
	 * The suffix is appended with no separator, so the marker for .../42_s/42 is
	 * .../42_s/42md5sum.encode, inside the 42_s folder.
	 */
	private final String SVGA_MD5_FILE_TAIL = "md5sum.encode";
	/**
	 * Beans with a download started, keyed by sid. Entries are removed on pause or error but not
	 * on completion.
	 */
	private HashMap<String, SvgaBean> mDownloadSvga = new HashMap<String, SvgaBean>();
	/**
	 * Waiting listeners. Each is removed after its one callback.
	 */
	private ArrayList<CheckSvgaListenerItem> mCheckSvgaListenerItems = new ArrayList<CheckSvgaListenerItem>();

	public static SvgaDownLoadUtils getInstance() {
		if (instance == null) {
			synchronized (GiftDownLoadUtils.class) {
				if (instance == null) {
					instance = new SvgaDownLoadUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns true only when the target exists and the marker content equals the bean's non-empty
	 * MD5. A bean without an MD5 never counts as downloaded.
	 */
	public boolean checkSvgaDownloaded(SvgaBean bean) {
		if (bean == null) {
			return false;
		}
		String name2 = bean.getSid() + "_s";
		File svgaFolder = new File(CommonUtil.getSvgaResDir(), name2 + "/" + bean.getSid());
		if (svgaFolder.exists()) {
			String md5Str = FileUtils.getFileContent(svgaFolder.getPath() + SVGA_MD5_FILE_TAIL);
			String md5Server = bean.getMd5();
			if (!TextUtils.isEmpty(md5Str) && !TextUtils.isEmpty(md5Server) && md5Server.equals(md5Str)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only when a verified copy exists, and then the listener is called
	 * synchronously. Otherwise it returns false even when a download was started. The listener is
	 * queued before the download starts so that its callback cannot be missed.
	 */
	public boolean downloadSvga(SvgaBean bean, SvgDownloadListener listener) {
		if (bean == null) {
			return false;
		}
		if (checkSvgaDownloaded(bean)) {
			if (listener != null) {
				listener.OnGiftDownloaded(bean);
			}
			return true;
		} else {
			if (listener != null) {
				CheckSvgaListenerItem checkSvgaListenterItem = new CheckSvgaListenerItem(bean, listener);
				synchronized (mCheckSvgaListenerItems) {
					mCheckSvgaListenerItems.add(checkSvgaListenterItem);
				}
			}
			SvgaBean hasSvga = getDownloads(bean.getSid());
			ULog.d(TAG, "hasSvga: " + hasSvga);
			if (hasSvga == null) {
				putToDownloads(bean);
				downloadSvga2(bean);
			} else {
				long downloadId_s = hasSvga.getDownloadId_s();
				int downloadStatus = getDownloadStatus(downloadId_s);
				ULog.d(TAG, "download status: " + downloadStatus + "; downloadId: " + downloadId_s);
				// A previous task that is over, or reports status 0, is restarted. A running task
				// is left alone, and the new listener waits on it. The new bean, not the stored
				// one, supplies the download id.
				if (FileDownloadStatus.isOver(downloadStatus) || downloadStatus == 0) {
					downloadSvga2(bean);
				}
			}
		}
		return false;
	}

	private void downloadSvga2(SvgaBean bean) {
		String name2 = bean.getSid() + "_s";
		String name3 = name2 + "/" + bean.getSid();
		File svgaFolder = new File(CommonUtil.getSvgaResDir(), name3);
		File svgaFolder2 = new File(CommonUtil.getSvgaResDir(), name2);
		// The branches are exclusive. If the outer <sid>_s path exists it is deleted with all its
		// contents, including the marker. Otherwise a leftover at the inner path is removed.
		if (svgaFolder2.exists() && svgaFolder2.isFile()) {
			svgaFolder2.delete();
		} else if (svgaFolder2.exists() && svgaFolder2.isDirectory()) {
			FileUtils.delete(svgaFolder2);
		} else if (svgaFolder.exists() && svgaFolder.isFile()) {
			svgaFolder.delete();
		} else if (svgaFolder.exists() && svgaFolder.isDirectory()) {
			FileUtils.delete(svgaFolder);
		}
		int downloadSvga3 = downloadSvga3(bean.getPath(), svgaFolder.getPath(), bean.getDownloadId_s());
		// A result of -1 means no new task was started, so the stored id is kept.
		if (downloadSvga3 != -1) {
			bean.setDownloadId_s(downloadSvga3);
		}
	}

	/**
	 * use svga path
	 */
	public int downloadSvga3(String path, String targetpath, long downloadid) {
		// An id of -1 means no task has been started. For a known id, a new request is made only
		// when the old task is over. A running task or any other status yields -1.
		if (downloadid != -1) { // 检查礼物是否已经下载？
			int downloadStatus = getDownloadStatus(downloadid);
			if (FileDownloadStatus.isIng(downloadStatus)) { // 正在下载
				return -1;
			} else if (FileDownloadStatus.isOver(downloadStatus)) { // 下载失败或者暂停，要重新下载
				return downloadVideoRequest(path, targetpath);
			} else {
				return -1;
			}
		} else {
			return downloadVideoRequest(path, targetpath);
		}
	}

	private SvgaBean getDownloads(String sid) {
		if (mDownloadSvga != null) {
			synchronized (mDownloadSvga) {
				return mDownloadSvga.get(sid);
			}
		}
		return null;
	}

	private void putToDownloads(SvgaBean gift) {
		ULog.d(TAG, "put to Downloads gift: " + gift);
		if (mDownloadSvga != null && gift != null) {
			synchronized (mDownloadSvga) {
				mDownloadSvga.put(gift.getSid(), gift);
			}
		}
	}

	private void removeDownloads(String giftId) {
		ULog.d(TAG, "removeDownload: " + giftId);
		if (!TextUtils.isEmpty(giftId) && mDownloadSvga != null) {
			synchronized (mDownloadSvga) {
				mDownloadSvga.remove(giftId);
			}
		}
	}

	public int getDownloadStatus(long downloadid) {
		// FileDownloader task ids are ints, so the stored long is narrowed.
		return FileDownloader.getImpl().getStatusIgnoreCompleted((int) downloadid);
	}

	/**
	 * One listener serves every task. A task is matched to its bean by the target file name, which
	 * equals the sid because the path ends in /<sid>.
	 */
	private FileDownloadListener animFileDownloadListener = new FileDownloadListener() {
		@Override
		protected void pending(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
			ULog.d(TAG, "task: " + task.getId() + "; status: " + task.getStatus());
			ULog.d(TAG, "pending: " + task.getTargetFilePath());
		}

		@Override
		protected void progress(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
			ULog.d(TAG, "progress task: " + task.getId() + "; status: " + task.getStatus());
		}

		@Override
		protected void paused(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
			ULog.d(TAG, "paused");
			// A pause drops the bean from the map but leaves its listeners queued.
			if (task != null && !TextUtils.isEmpty(task.getTargetFilePath())) {
				File file = new File(task.getTargetFilePath());
				String name = file.getName();
				// svgaid
				if (!TextUtils.isEmpty(name)) {
					removeDownloads(name);
				}
			}
		}

		@Override
		protected void completed(BaseDownloadTask task) {
			if (task == null) {
				return;
			}
			ULog.d(TAG, "completed task: " + task.getId() + "; status: " + task.getStatus());
			ULog.d(TAG, "on completed: " + task.getId() + "; file: " + task.getPath());
			// getPath is the target path set in downloadVideoRequest, so its file name is the sid.
			// Verification runs off the main thread.
			new SvgaTask().execute(task.getPath());
		}

		@Override
		protected void error(BaseDownloadTask task, Throwable e) {
			if (task != null && !TextUtils.isEmpty(task.getTargetFilePath())) {
				File file = new File(task.getTargetFilePath());
				String name = file.getName();
				if (!TextUtils.isEmpty(name)) {
					// Every download error is reported with the md5 mismatch text, and the
					// notified listeners are then dropped.
					doFailCallBack(name, 0, "md5不匹配");
					removeDownloads(name);
				}
			}
		}

		@Override
		protected void warn(BaseDownloadTask task) {
			ULog.d(TAG, "on warn");
		}
	};

	private int downloadVideoRequest(String uri, String targetpath) {
		File file = new File(targetpath);
		ULog.d(TAG, "begin download url: " + file.getPath() + "; uri: " + uri);

		BaseDownloadTask animDownVideo = FileDownloader.getImpl().create(uri).setPath(file.getPath())
				.setListener(animFileDownloadListener);
		// The returned task id is what getDownloadStatus queries later.
		return animDownVideo.start();
	}

	/**
	 * Calls and removes each queued listener whose bean has this sid. Other listeners stay queued.
	 */
	private void doFailCallBack(String sid, int code, String errorString) {
		if (TextUtils.isEmpty(sid)) {
			return;
		}
		if (mCheckSvgaListenerItems != null) {
			synchronized (mCheckSvgaListenerItems) {
				Iterator<CheckSvgaListenerItem> iterator = mCheckSvgaListenerItems.iterator();
				while (iterator.hasNext()) {
					CheckSvgaListenerItem item = iterator.next();
					if (item != null && item.mSvgaBean != null && sid.equals(item.mSvgaBean.getSid())
							&& item.mListener != null) {
						item.mListener.onDownFail(code, errorString);
						iterator.remove();
					}
				}
			}
		}
	}

	public class SvgaTask extends AsyncTask<String, Integer, String> {

		/**
		 * Set in the background when the MD5 check fails and read in onPostExecute, which runs
		 * after doInBackground.
		 */
		private String mFailSid;

		@Override
		protected String doInBackground(String... sur) {
			if (sur == null || sur.length == 0) {
				return null;
			}
			String source = sur[0];
			File sourceFile = new File(source);
			if (!sourceFile.exists()) {
				return null;
			}
			String sid = sourceFile.getName();
			SvgaBean svgaBean = getDownloads(sid);
			// If the bean was removed by a pause or error, no listener is called.
			if (svgaBean == null) {
				return null;
			}

			// An empty MD5 skips verification and writes no marker, so checkSvgaDownloaded keeps
			// returning false for this bean.
			if (!TextUtils.isEmpty(svgaBean.getMd5())) {
				String md5File = FileUtils.getFileMD5(sourceFile);
				if (!TextUtils.isEmpty(md5File) && md5File.equals(svgaBean.getMd5())) {
					String md5FilePath = source + SVGA_MD5_FILE_TAIL;
					FileUtils.saveByteToFile(svgaBean.getMd5().getBytes(), md5FilePath);
				} else {
					mFailSid = svgaBean.getSid();
					return null;
				}
			}
			// The MD5 is computed before this call, so the marker matches the downloaded bytes.
			// The same path is passed as both source and target.
			ACDec.decodeSong(source, source);
			return source;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mFailSid != null) {
				doFailCallBack(mFailSid, 0, "md5不匹配");
				return;
			}
			if (TextUtils.isEmpty(result)) {
				return;
			}
			File file = new File(result);
			if (!file.exists()) {
				return;
			}
			String fileName = file.getName();
			if (mCheckSvgaListenerItems != null) {
				synchronized (mCheckSvgaListenerItems) {
					Iterator<CheckSvgaListenerItem> iterator2 = mCheckSvgaListenerItems.iterator();
					while (iterator2.hasNext()) {
						CheckSvgaListenerItem item = iterator2.next();
						if (item != null && item.mSvgaBean != null && fileName.equals(item.mSvgaBean.getSid())) {
							// mListener is not checked for null here, which holds because items
							// are only queued with a non-null listener.
							item.mListener.OnGiftDownloaded(item.mSvgaBean);
							iterator2.remove();
						}
					}
				}
			}
		}
	}

	private class CheckSvgaListenerItem {
		private SvgaBean mSvgaBean;
		private SvgDownloadListener mListener;

		public CheckSvgaListenerItem(SvgaBean bean, SvgDownloadListener listener) {
			this.mSvgaBean = bean;
			this.mListener = listener;
		}
	}

	/**
	 * OnGiftDownloaded is called synchronously from downloadSvga or later from
	 * SvgaTask.onPostExecute. onDownFail is called on an MD5 mismatch or a download error.
	 */
	public interface SvgDownloadListener {
		void OnGiftDownloaded(SvgaBean bean);

		void onDownFail(int code, String errorString);
	}

}
