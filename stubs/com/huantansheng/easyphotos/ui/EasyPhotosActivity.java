// Stand-in for EasyPhotos 3.x (com.huantansheng, not served on Maven Central): only what the app calls.
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The album: device media through the system picker (ACTION_GET_CONTENT), each pick copied to a
 * file so that callers get paths; or, for a network album, a list of its URLs to tick. Answers
 * RESULT_OK with {@link EasyPhotos#RESULT_PATHS} and {@link EasyPhotos#RESULT_PHOTOS}.
 */
public class EasyPhotosActivity extends Activity {
    public static final String EXTRA_COUNT = "count";
    public static final String EXTRA_VIDEO = "video";
    public static final String EXTRA_ONLY_VIDEO = "only_video";
    public static final String EXTRA_GIF = "gif";
    public static final String EXTRA_SELECTED = "selected";
    public static final String EXTRA_NET_URLS = "net_urls";

    private static final int REQ_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent in = getIntent();
        // The gif flag from the builder is never read, so GIFs are offered whenever images are,
        // unlike EasyPhotos, which hides them when told to.
        int count = Math.max(1, in.getIntExtra(EXTRA_COUNT, 1));
        ArrayList<String> urls = in.getStringArrayListExtra(EXTRA_NET_URLS);
        if (urls != null) {
            pickFromUrls(urls, count);
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        if (in.getBooleanExtra(EXTRA_ONLY_VIDEO, false)) {
            pick.setType("video/*");
        } else if (in.getBooleanExtra(EXTRA_VIDEO, false)) {
            pick.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            pick.setType("image/*");
        }
        // The system picker can return more items than count. The extra items are dropped in
        // onActivityResult, whereas EasyPhotos blocks them while picking.
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
        try {
            startActivityForResult(pick, REQ_PICK);
        } catch (android.content.ActivityNotFoundException e) {
            finishWith(null);
        }
    }

    private void pickFromUrls(final ArrayList<String> urls, final int count) {
        final ArrayList<String> selected = getIntent().getStringArrayListExtra(EXTRA_SELECTED);
        final boolean[] checked = new boolean[urls.size()];
        for (int i = 0; i < urls.size(); i++) {
            checked[i] = selected != null && selected.contains(urls.get(i));
        }
        new AlertDialog.Builder(this)
                .setMultiChoiceItems(urls.toArray(new String[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<Photo> photos = new ArrayList<>();
                        for (int i = 0; i < urls.size() && photos.size() < count; i++) {
                            if (checked[i]) {
                                String url = urls.get(i);
                                photos.add(new Photo(Uri.parse(url).getLastPathSegment(), url, 0, 0, 0, 0, 0, "image"));
                            }
                        }
                        finishWith(photos);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishWith(null);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_PICK || resultCode != RESULT_OK || data == null) {
            finishWith(null);
            return;
        }
        int count = Math.max(1, getIntent().getIntExtra(EXTRA_COUNT, 1));
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && uris.size() < count; i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<Photo> photos = new ArrayList<>();
        for (Uri uri : uris) {
            try {
                photos.add(toPhoto(uri));
            } catch (IOException ignored) {
                // an item that can't be read is left out
            }
        }
        finishWith(photos);
    }

    private Photo toPhoto(Uri uri) throws IOException {
        String type = getContentResolver().getType(uri);
        if (type == null) {
            type = "image/jpeg";
        }
        if ("file".equals(uri.getScheme())) {
            File f = new File(uri.getPath());
            // Width, height and duration stay 0 in this stub, whereas EasyPhotos fills them in
            // from the media store.
            return new Photo(f.getName(), f.getAbsolutePath(), f.lastModified(), 0, 0, f.length(), 0, type);
        }
        String name = "pick_" + System.currentTimeMillis();
        try (Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                name = c.getString(0);
            }
        }
        File dir = new File(getCacheDir(), "easy_photos");
        dir.mkdirs();
        File copy = new File(dir, name);
        try (InputStream is = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(copy)) {
            if (is == null) {
                throw new IOException("cannot read " + uri);
            }
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
        }
        return new Photo(name, copy.getAbsolutePath(), System.currentTimeMillis(), 0, 0, copy.length(), 0, type);
    }

    private void finishWith(ArrayList<Photo> photos) {
        if (photos == null || photos.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<String> paths = new ArrayList<>();
            for (Photo p : photos) {
                paths.add(p.path);
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EasyPhotos.RESULT_PATHS, paths)
                    .putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos));
        }
        finish();
    }
}
