/*
 * Dialog that downloads a video URL into the download folder and shows progress. getInstance
 * stores the URL and file name in the arguments. onViewCreated builds the target path and takes
 * one of three paths: an existing file is treated as done; a running DownVideoManager task for the
 * URL gets this dialog's listener and shows its stored progress; otherwise a new download starts.
 * The listener posts to the main thread and records progress on the task. On finish or failure it
 * removes the task and updates the dialog only while it is still added. onDone fills the bar,
 * shows the path and asks the media scanner to index the file.
 */
package cn.symetix.gallavia.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.symetix.gallavia.utils.DownVideoManager;

import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.utils.CommonUtil;

import java.io.File;

/**
 * Downloads a work's video to the download folder as "<name>.mp4", showing the progress; a second
 * open for the same URL follows the download already running. An existing file counts as done.
 */
public class DownLoadVideoDialog extends DialogFragment {
    /**
     * Argument keys shared by getInstance and onViewCreated.
     */
    private static final String ARG_URL = "url";
    private static final String ARG_NAME = "name";

    /**
     * Main-looper handler, so download callbacks can touch views from the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressBar mProgressBar;
    private TextView mStatus;
    private String mUrl;
    /**
     * Set in onViewCreated; onDone reads its path.
     */
    private File mSaveFile;

    /**
     * fileName may be empty or null; onViewCreated then names the file after the URL's hashCode.
     */
    public static DownLoadVideoDialog getInstance(String url, String fileName) {
        DownLoadVideoDialog dialog = new DownLoadVideoDialog();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_NAME, fileName);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        mStatus = new TextView(getContext());
        mStatus.setText("正在下载...");
        root.addView(mStatus);
        // Horizontal style so setProgress draws a bar; the max of 100 matches the
        // percent-times-100 values the listener sets.
        mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        root.addView(mProgressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button close = new Button(getContext());
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing does not stop the download; the task keeps recording progress, so
                // reopening for the same URL shows it.
                dismissAllowingStateLoss();
            }
        });
        root.addView(close);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments come from getInstance; with an empty name the URL must be non-null for the
        // hashCode below.
        mUrl = getArguments().getString(ARG_URL);
        String name = getArguments().getString(ARG_NAME);
        if (TextUtils.isEmpty(name)) {
            // hashCode can be negative, giving a name such as "-12345".
            name = String.valueOf(mUrl.hashCode());
        }
        File dir = new File(CommonUtil.getDownloadVideoDir());
        dir.mkdirs();
        // Each of \ / : * ? " < > | is replaced by an underscore, so "a/b:c" is saved as
        // "a_b_c.mp4".
        mSaveFile = new File(dir, name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".mp4");
        // Any file already at this path counts as finished, with no size check.
        if (mSaveFile.exists()) {
            onDone();
            return;
        }
        DownVideoManager.Task task = DownVideoManager.getInstance().getTask(mUrl);
        // A download already running for this URL is followed rather than started a second time.
        if (task != null) {
            task.getRequest().setListener(mListener);
            // Shows the progress the task last recorded, so the bar does not restart at zero.
            mProgressBar.setProgress(task.getProgress());
            return;
        }
        DownVideoManager.getInstance().starDown(mUrl, mSaveFile.getAbsolutePath(), mListener);
    }

    private void onDone() {
        mProgressBar.setProgress(100);
        mStatus.setText("已保存到 " + mSaveFile.getAbsolutePath());
        // getContext is null once the fragment is detached, so the scan request is skipped then.
        if (getContext() != null) {
            // Asks the system media scanner to index the new file so gallery apps can list it.
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mSaveFile)));
        }
    }

    private final OnKHttpRequestListener mListener = new OnKHttpRequestListener() {
        @Override
        public void requestReceivedBytes(KHttpRequest request, long numBytes, final float percent) {
            // Looked up on the callback's thread; it may be null once the task has been removed.
            final DownVideoManager.Task task = DownVideoManager.getInstance().getTask(mUrl);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // percent is taken as a 0 to 1 fraction; 0.375 becomes 37, since the cast
                    // truncates.
                    int progress = (int) (percent * 100);
                    if (task != null) {
                        task.setProgress(progress);
                    }
                    if (mProgressBar != null) {
                        mProgressBar.setProgress(progress);
                    }
                }
            });
        }

        @Override
        public void requestFinished(KHttpRequest request) {
            // The task is removed before the UI update, so a later open sees the saved file or
            // starts afresh.
            DownVideoManager.getInstance().removeTask(mUrl);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the UI once the dialog has been dismissed or detached.
                    if (isAdded()) {
                        onDone();
                    }
                }
            });
        }

        @Override
        public void requestFailed(KHttpRequest request) {
            // On failure the task is removed too, so the next open for this URL starts a new
            // download.
            DownVideoManager.getInstance().removeTask(mUrl);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        mStatus.setText("下载失败");
                        Toast.makeText(getContext(), "下载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };
}
