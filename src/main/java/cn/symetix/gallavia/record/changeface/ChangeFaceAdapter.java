/*
 * Binds face zips to cells built in code and turns each tap into exactly one listener path.
 * Downloads run on a new thread per tap and report back on the UI thread. Each Zip's flags are
 * shared state. loading blocks repeat taps and shows an ellipsis; isSelect tints the cell.
 * mDownloadedFaces lets listed package files skip the MD5 check. setmList only stores the list,
 * while refreshUI also redraws.
 */
package cn.symetix.gallavia.record.changeface;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.utils.FileUtils;

import com.bumptech.glide.Glide;
import com.garretra.kshare.requestobjs.ChangeFaceList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The grid of faces of one tab of the face panel. A tap on the "no face" entry (type 1) clears
 * the face; on a face whose package is downloaded (star/&lt;id&gt;.zip with the right MD5) chooses
 * it; otherwise downloads the package first (shown as loading), then chooses it.
 */
public class ChangeFaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One client shared by every adapter instance and every download thread.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Activity mActivity;
    private final boolean mDouYin;
    private final String mDir;
    /**
     * setmList keeps the caller's list object itself, so changes made to it show at the next
     * redraw.
     */
    private List<ChangeFaceList.Content.Result.Face.Zip> mList = new ArrayList<>();
    private List<File> mDownloadedFaces = new ArrayList<>();
    private OnFaceItemClickListener mListener;

    /** douyin: the packages are the effect engine's (else the old face engine's); dir: where they go. */
    public ChangeFaceAdapter(Activity activity, boolean douyin, String dir) {
        mActivity = activity;
        mDouYin = douyin;
        mDir = dir;
    }

    public void setOnFaceItemClickListener(OnFaceItemClickListener listener) {
        mListener = listener;
    }

    public void setmList(List<ChangeFaceList.Content.Result.Face.Zip> list) {
        mList = list == null ? new ArrayList<ChangeFaceList.Content.Result.Face.Zip>() : list;
    }

    /** Shows the list anew (e.g. the collected faces, which change). */
    public void refreshUI(List<ChangeFaceList.Content.Result.Face.Zip> list) {
        setmList(list);
        notifyDataSetChanged();
    }

    public void setDownloadedFaces(List<File> files) {
        mDownloadedFaces = files == null ? new ArrayList<File>() : files;
    }

    /**
     * mDir is joined by plain concatenation, so it must end with a separator. For example, dir
     * "/x/" and id 12 give /x/star/12.zip.
     */
    private File packageFile(ChangeFaceList.Content.Result.Face.Zip zip) {
        return new File(mDir + "star/", zip.id + ".zip");
    }

    private boolean isDownloaded(ChangeFaceList.Content.Result.Face.Zip zip) {
        File f = packageFile(zip);
        if (!f.isFile()) {
            return false;
        }
        // File.equals compares paths, so a file listed through setDownloadedFaces counts as
        // present without hashing.
        if (mDownloadedFaces.contains(f)) {
            return true;
        }
        String md5 = FileUtils.getFileMD5(f);
        // An empty md5 on the zip accepts any existing file. Otherwise the hash must match,
        // ignoring case.
        return TextUtils.isEmpty(zip.md5) || zip.md5.equalsIgnoreCase(md5);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(parent.getContext());
        // Converts 64 dp to pixels; at density 3 the row is 192 px high.
        int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        ImageView icon = new ImageView(parent.getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView label = new TextView(parent.getContext());
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Children are found by index in onBindViewHolder: 0 is the icon, 1 is the label. Their
        // add order above must stay.
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChangeFaceList.Content.Result.Face.Zip zip = mList.get(position);
        FrameLayout cell = (FrameLayout) holder.itemView;
        ImageView icon = (ImageView) cell.getChildAt(0);
        TextView label = (TextView) cell.getChildAt(1);
        cell.setBackgroundColor(zip.isSelect ? 0x66EC2D64 : Color.TRANSPARENT);
        if (zip.type == 1) {
            icon.setImageDrawable(null);
            label.setText("无");
        } else {
            if (!TextUtils.isEmpty(zip.icon)) {
                Glide.with(mActivity).load(zip.icon).into(icon);
            }
            label.setText(zip.loading ? "…" : "");
        }
        // The lambda captures this binding's zip, so a recycled cell always acts on the item it
        // currently shows.
        cell.setOnClickListener(v -> onItemClick(zip));
    }

    private void onItemClick(final ChangeFaceList.Content.Result.Face.Zip zip) {
        if (mListener == null || zip.loading) {
            return;
        }
        // Checks run in this order: the none entry or no package URL, then unsupported faces
        // (effect engine only), then a present package, and only then a download.
        if (zip.type == 1 || TextUtils.isEmpty(zip.res)) {
            mListener.onFaceItemNull(zip);
            return;
        }
        if (mDouYin && !zip.android) {
            mListener.onFaceItemEspecial(zip);
            return;
        }
        if (isDownloaded(zip)) {
            mListener.onFaceItemCheckSuccess(packageFile(zip), zip);
            return;
        }
        // Set before the thread starts, so a second tap returns at the loading check instead of
        // starting another download.
        zip.loading = true;
        notifyDataSetChanged();
        new Thread(() -> {
            final boolean ok = download(zip.res, packageFile(zip));
            // Switches back to the UI thread before touching the flag, the adapter and the
            // listener.
            mActivity.runOnUiThread(() -> {
                zip.loading = false;
                notifyDataSetChanged();
                // On failure the flag is cleared and the listener hears nothing.
                if (ok && mListener != null) {
                    File f = packageFile(zip);
                    // A downloaded face yields two calls in order: first the download success,
                    // then the check success.
                    mListener.onFaceItemDownloadSuccess(f, zip);
                    mListener.onFaceItemCheckSuccess(f, zip);
                }
            });
        }, "ChangeFaceDownload").start();
    }

    private static boolean download(String url, File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Data is written to a .part file and renamed only when complete, so isDownloaded never
        // sees a half-written package.
        File part = new File(file.getAbsolutePath() + ".part");
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            // Reports false if the rename fails.
            return part.renameTo(file);
        } catch (Exception e) {
            // Any network or I/O exception removes the partial file and reports false.
            part.delete();
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
