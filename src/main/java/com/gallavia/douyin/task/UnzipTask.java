/*
 * Copies an asset folder tree into the external files folder "assets" on a background thread.
 * onPreExecute tells the view that the task starts. doInBackground copies the first name it is
 * given, recursively, to the same relative path. onPostExecute reports success or failure to the
 * view on the UI thread. Files already there are overwritten.
 */
package com.gallavia.douyin.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the effect engine's resources (models, license, effect packs) from an assets folder
 * (execute("resource")) to the app's files, where ResourceHelper looks for them, in the
 * background; the view is told when it starts and how it ended.
 */
public class UnzipTask extends AsyncTask<String, Void, Boolean> {

    public interface IUnzipViewCallback {
        Context getContext();

        void onStartTask();

        void onEndTask(boolean result);
    }

    private final IUnzipViewCallback mCallback;

    public UnzipTask(IUnzipViewCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mCallback.onStartTask();
    }

    @Override
    protected Boolean doInBackground(String... names) {
        Context context = mCallback.getContext();
        // With no context or no name there is nothing to copy, so the task ends with false. Only
        // names[0] is used.
        if (context == null || names.length == 0) {
            return false;
        }
        File dst = new File(context.getExternalFilesDir("assets"), names[0]);
        try {
            copyAssets(context.getAssets(), names[0], dst);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A null result counts as failure.
        mCallback.onEndTask(result != null && result);
    }

    private static void copyAssets(AssetManager assets, String path, File dst) throws IOException {
        // AssetManager.list gives a folder's children and an empty list for a file, so a non-empty
        // list means recurse. For example, asset resource/a/b lands at dst/a/b.
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            dst.mkdirs();
            for (String child : children) {
                copyAssets(assets, path + "/" + child, new File(dst, child));
            }
            return;
        }
        InputStream in;
        try {
            in = assets.open(path);
        } catch (IOException e) {
            return; // an empty or missing folder: nothing to copy
        }
        // The parent folder is made here too, so a file can be written even when no listing
        // created its folder.
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream is = in; OutputStream os = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        }
    }
}
