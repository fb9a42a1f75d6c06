/*
 * Downloads a video URL into a local .mp4 named by the URL's MD5 and shows progress in a round
 * dialog. onCreate first takes an existing file as complete, then reattaches to a running
 * DownVideoManager task for the same URL, and only otherwise starts a new download. At 100 percent
 * the result goes to IDownListener. On Q and above the file is copied to the gallery on a new
 * thread and the URI string is returned. Below Q the file path is returned and a media scan is
 * broadcast. show(url) must be used, so mUrl is set before onCreate hashes it.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.symetix.gallavia.main.takephoto.LogUtils;
import cn.symetix.gallavia.utils.DownVideoManager;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.MD5;
import com.garretra.kshare.utils.Toaster;
import com.tencent.qcloud.tuikit.tuichat.util.FileUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class DownVideoRoundDialog extends RoundProgressDialog {

    private static final String TAG = "DownVideoRoundDialog";
    /**
     * Must be set through show(String) before the dialog is created, because onCreate builds the
     * file name from it.
     */
    private String mUrl;

    public DownVideoRoundDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String downloadVideoDir = CommonUtil.getDownloadVideoDir();
        // From API 30 upward the inner video directory is used instead.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            downloadVideoDir = CommonUtil.getDownloadInnerVideoDir();
        }
        saveFile = new File(downloadVideoDir, MD5.md5sum(mUrl) + ".mp4");
        // An existing file counts as done: it is delivered to the listener like a finished download.
        if (saveFile.exists()) {
            mRoundProgressBar.setProgress(100);
            updataProgress(100);
            return;
        }

        // A task still running for this URL gets this dialog's listener, and the bar resumes from
        // the task's saved progress.
        task = DownVideoManager.getInstance().getTask(mUrl);
        if (task != null) {
            task.getRequest().setListener(onHttpListener);
            updataProgress(task.getProgress());
            return;
        }

        LogUtils.d(TAG, "video save path=" + saveFile.getAbsolutePath());
        // Registers a new task so that reopening the dialog for this URL finds it.
        task = DownVideoManager.getInstance().starDown(mUrl, saveFile.getAbsolutePath(), onHttpListener);

    }

    public void show(String url) {
        mUrl = url;
        show();
    }

    private File saveFile;
    private DownVideoManager.Task task;
    /**
     * Finishing or failing removes the task, so the next open either finds the file or starts
     * over.
     */
    private OnKHttpRequestListener onHttpListener = new OnKHttpRequestListener() {
        @Override
        public void requestFinished(KHttpRequest request) {
            super.requestFinished(request);
            DownVideoManager.getInstance().removeTask(mUrl);
        }

        @Override
        public void requestStarted(KHttpRequest request) {
            super.requestStarted(request);
        }

        @Override
        public void requestFailed(KHttpRequest request) {
            super.requestFailed(request);
            DownVideoManager.getInstance().removeTask(mUrl);
        }

        @Override
        public void requestCanceled(KHttpRequest request) {
            super.requestCanceled(request);
        }

        @Override
        public void requestRedirected(KHttpRequest request, String newURL) {
            super.requestRedirected(request, newURL);
        }

        @Override
        public void requestReceivedBytes(KHttpRequest request, long numBytes, float percent) {
            super.requestReceivedBytes(request, numBytes, percent);
            LogUtils.d(TAG, "video down progress==" + percent);
            // percent is a fraction: 0.456 gives 45; because the cast truncates, 100 is reached
            // only when percent reaches 1.0.
            int progress = (int) (percent * 100);
            setProgress(progress);
            // Saved on the task so that a dialog reattached later can show the current progress.
            task.setProgress(progress);
            updataProgress(progress);
        }

        @Override
        public void requestSendBytes(KHttpRequest request, long numBytes, float percent) {
            super.requestSendBytes(request, numBytes, percent);
        }
    };

    /**
     * 更新下载进度
     */
    private void updataProgress(int newProgress) {
        // Values below 100 only move the bar, through setProgress in the listener.
        if (newProgress == 100) {
            // On Q and above, the file is copied to the gallery on a new thread. If the copy
            // throws or gives no URI, a toast is shown and the dialog stays open.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 适配分区存储
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) {
                        try {
                            String uriPath = FileUtil.saveVideoToGallery(getContext(), saveFile.getAbsolutePath());
                            // A null URI becomes "", which the main-thread consumer treats as
                            // failure.
                            emitter.onNext(uriPath == null ? "" : uriPath);
                        } catch (Exception e) {
                            emitter.onNext("");
                        }
                    }
                })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String uriPath) throws Exception {
                                // An empty path means the gallery copy failed, so the toast is
                                // shown and the dialog stays open.
                                if (!TextUtils.isEmpty(uriPath)) {
                                    if (null != mListener)
                                        mListener.onDownFilePath(uriPath);//返回uri路径给调用者
                                    dismiss();
                                } else {
                                    Toaster.showShort(getOwnerActivity(), "分享失败");
                                }
                            }
                        });
            } else {
                // Below Q the listener gets the file's absolute path, not a content URI.
                if (null != mListener)
                    mListener.onDownFilePath(saveFile.getAbsolutePath());

                //通知相册更新
                Uri localUri = Uri.fromFile(saveFile);
                // The media scanner broadcast asks the system to index the new file so it shows in
                // the gallery.
                Intent localIntent = new Intent(
                        "android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
                KShareApplication.getInstance().sendBroadcast(localIntent);

                //退出自己
                dismiss();
            }
        }
    }

    public interface IDownListener {
        void onDownFilePath(String path);
    }

    /**
     * May be null; each call site checks before use.
     */
    public IDownListener mListener;

    /**
     * Returns this for chaining, as in new DownVideoRoundDialog(ctx).setListener(l).show(url).
     */
    public DownVideoRoundDialog setListener(IDownListener listener) {
        this.mListener = listener;
        return this;
    }
}
