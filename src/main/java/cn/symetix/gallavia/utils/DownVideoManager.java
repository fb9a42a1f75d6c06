/*
 * Tracks download tasks in one shared instance, keyed by the md5sum of the URL so that getTask and
 * removeTask find the entry from the same URL string. starDown starts the request through
 * KShareUtil and stores it, and starting the same URL again replaces the earlier entry. Nothing
 * here removes entries on its own, so callers use removeTask.
 */
package cn.symetix.gallavia.utils;

import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.MD5;

import java.util.HashMap;

public class DownVideoManager {
	private static DownVideoManager instance = new DownVideoManager();
	private final HashMap<String, Task> tasks = new HashMap<String, Task>();

	public static DownVideoManager getInstance() {
		return instance;
	}

	public Task starDown(String url, String path, OnKHttpRequestListener listener) {
		Task task = new Task();
		task.setRequest(KShareUtil.runAsyncTaskSave(url, listener, path));
		tasks.put(MD5.md5sum(url), task);
		return task;
	}

	public Task getTask(String url) {
		return tasks.get(MD5.md5sum(url));
	}

	public void removeTask(String url) {
		tasks.remove(MD5.md5sum(url));
	}

	public static class Task {
		private int progress;
		private KHttpRequest request;

		public Task() {
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		public KHttpRequest getRequest() {
			return request;
		}

		public void setRequest(KHttpRequest request) {
			this.request = request;
		}
	}
}
