/*
 * Binds theme zip items in a recycler grid, downloads a tapped theme's zip over HTTP, and unpacks
 * it into the theme directory. Type-1 rows show the icon, title, selected mark and a download or
 * progress state, while type-2 rows show a fixed 'more' tile. A tap on a theme icon goes through
 * mainClickListener. A local zip whose MD5 matches is reported to the ThemeClickListener;
 * otherwise beginDownload streams the file to a .temp file, renames it to <id>.zip and extracts it
 * on a new thread before caching its MD5 in shared preferences. Progress and errors are posted on
 * EventBus, and a partial rebind with a 'progress:<n>' or 'error' payload redraws only the
 * overlay. setDownloadedZips supplies the local zips that every downloaded and MD5 check reads,
 * and destroy disposes the latest extraction.
 */
package cn.symetix.gallavia.mv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.bean.MV;
import cn.symetix.gallavia.mv.event.DownloadErrorEvent;
import cn.symetix.gallavia.mv.event.DownloadProgressEvent;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.widget.BaseMultiRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.GlideRequest;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.NetworkUtils;

/**
 * Each element is a zip entry of the theme bean; mType, set once in the constructor, only chooses
 * the title colour.
 */
public class ThemeAdapter extends BaseMultiRecyclerAdapter<MV.Content.Result.Theme.Zip> {

    /**
     * When null, icon taps return at once and inProgress posts no progress events.
     */
    private ThemeClickListener themeClickListener;
    /**
     * Holds only the most recent extraction subscription; each completed download overwrites it.
     */
    private Disposable mDisposable;
    /**
     * An mType of 1 gives white titles; any other value gives the dark colour.
     */
    public ThemeAdapter(Context context, int layoutId,
                        ThemeMultiItemTypeSupport multiItemTypeSupport, int mType, int nType) {
        super(context, layoutId, multiItemTypeSupport);

        this.mType = mType;
    }
    private int mType;

    /**
     * Payload prefixes read by the partial bindData; a progress payload carries the percent after
     * a colon, e.g. 'progress:42'.
     */
    public static final String PAYLOAD_PROGRESS = "progress";
    public static final String PAYLOAD_ERROR = "error";

    /**
     * Caller's list of local zip files, stored by reference; null until set, in which case no
     * theme counts as downloaded.
     */
    private ArrayList<File> downloadedZips;

    /**
     * Expects at least one payload, the first being a String; only that first one is read.
     */
    @Override
    public void bindData(final RecyclerViewHolder holder, final MV.Content.Result.Theme.Zip item, int position,
            List<Object> payloadsList) {
        String payloads = (String) payloadsList.get(0);


        if (payloads.startsWith(PAYLOAD_PROGRESS)) {
            // Takes the text after the first colon, so 'progress:42' yields 42.
            int progress = Integer.valueOf(payloads.split(":")[1]);
            // At 100 the percentage is hidden and the overlay made transparent; below it, e.g. 42,
            // the text reads '42%' over the translucent tint.
            if (progress == 100) {
                holder.setVisible(R.id.tvProgress, false);
                holder.setBackground(R.id.progressLayout,
                        ContextCompat.getColor(mContext, android.R.color.transparent));
            } else {
                holder.setVisible(R.id.tvProgress, true);
                holder.setText(R.id.tvProgress, progress + "%");
                holder.setBackground(R.id.progressLayout, ContextCompat.getColor(mContext,
                        R.color.translucent_black_30));
            }
            // Runs last, so item.loading and the local-file state can override the visibility just
            // set.
            showLoading(holder, item);
        } else if (payloads.startsWith(PAYLOAD_ERROR)) {
            showLoading(holder, item);
        }
    }

    /**
     * Type 1 is a theme tile and type 2 the 'more' tile; any other type binds nothing.
     */
    @Override
    public void bindData(final RecyclerViewHolder holder, final MV.Content.Result.Theme.Zip item, final int position) {
        int itemType = getItemViewType(position);

        switch (itemType) {
            case 1:

                // Three tiles per row with four 8dp gaps: on a 1080px screen at density 3, (1080 -
                // 24 * 4) / 3 = 328px.
                int bw = (DisplayUtils.getScreenWidthPix(mContext) - DisplayUtils.dip2px(mContext, 8) * 4) / 3;


                View flLayout = holder.getView(R.id.flLayout);

                // The frame is 1dp larger than the 16:9 image each way; with bw 328 at density 3
                // that is 331 x 187, since 9 * 328 / 16 truncates to 184.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bw + DisplayUtils.dip2px(mContext,
                        1), 9 * bw / 16 + DisplayUtils.dip2px(mContext, 1));

                flLayout.setLayoutParams(lp);

                // Centre-crops the remote icon with 10px rounded corners, decoded at exactly the
                // tile size, showing a placeholder drawable while it loads.
                final GlideRequest<Drawable> GlideRequest = GlideApp
                        .with(mContext)
                        .load(item.icon)
                        .centerCrop()
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                        .placeholder(ContextCompat.getDrawable(mContext, R.drawable.holder_black))
                        .override(bw, 9 * bw / 16);

                GlideRequest.into((ImageView) holder.getView(R.id.ivIcon));

                if (mType == 1) {
                    holder.setColor(R.id.tvName, ContextCompat.getColor(mContext,R.color.white));
                } else {
                    holder.setColor(R.id.tvName, ContextCompat.getColor(mContext,R.color.color_212121));
                }

                holder.setText(R.id.tvName, item.title);
                // Called after the title so the download icon, spinner and percentage follow
                // item.loading and the local zip state.
                showLoading(holder, item);

                holder.setVisible(R.id.selected, item.isSelected);


                // One shared mainClickListener serves every tile, so the holder, item and position
                // ride on the icon's tags and are refreshed on each bind as views are recycled.
                holder.getView(R.id.ivIcon).setTag(R.id.tag_theme_holder, holder);
                holder.getView(R.id.ivIcon).setTag(R.id.tag_theme_zip, item);
                holder.getView(R.id.ivIcon).setTag(R.id.tag_theme_position, position);
                holder.setOnClickListener(R.id.ivIcon, mainClickListener);

                break;

            case 2:

                // Same width formula as the theme tile so the 'more' tile lines up in the grid.
                int bw3 = (DisplayUtils.getScreenWidthPix(mContext) - DisplayUtils.dip2px(mContext, 8) * 4) / 3;



                GlideApp
                        .with(mContext)
                        .load(R.drawable.img_theme_more)
                        .centerCrop()
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                        .override(bw3, 9 * bw3 / 16)
                        .into((ImageView) holder.getView(R.id.ivIcon));
                holder.setOnClickListener(R.id.ivIcon, moreClickListener);


                break;
        }

    }

    private NoDoubleClickListener moreClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if(themeClickListener != null) {
                themeClickListener.onMoreClick();
            }
        }
    };

    public void setThemeClickListener(ThemeClickListener themeClickListener) {
        this.themeClickListener = themeClickListener;
    }

    /**
     * Chooses between reusing a local zip and downloading: the concurrency limit applies only to
     * themes without a local zip, a theme already loading is ignored, a matching local zip goes to
     * onCheckSuccess, and everything else goes to beginDownload.
     */
    private NoDoubleClickListener mainClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {

            if (themeClickListener == null) {
                return;
            }
            RecyclerViewHolder holder =
                    (RecyclerViewHolder) v.getTag(R.id.tag_theme_holder);
            MV.Content.Result.Theme.Zip item =
                    (MV.Content.Result.Theme.Zip) v.getTag(R.id.tag_theme_zip);
            // Unboxes the position tag set in bindData, which is the position at bind time.
            int position = (int) v.getTag(R.id.tag_theme_position);
            //判断是否超过4个在下载，超过就return不下载
            if (!zipIsDownload(item)) {
                // Counts loading items over the whole data list; with five loading, 5 > 4 refuses
                // the tap with a toast, while four loading still lets a fifth start.
                int count = 0;
                for (int i = 0; i < getDataList().size(); i++) {
                    if (getDataList().get(i).loading) {
                        count = count + 1;
                    }
                }

                if (count > 4) {
                    Toaster.showShortToast(mContext.getResources().getString(R.string.more_download));
                    return;
                }
            }

            //判断文件是否存在、比较md5是否一致
            if (item.loading) {
                // A tile that is already downloading ignores further taps.
                return;
            }
            if (downloadedZips != null) {
                for (File file : downloadedZips) {
                    // Matches the exact name <id>.zip, e.g. id 12 needs 12.zip; a match whose MD5
                    // differs falls through to a fresh download.
                    if (!TextUtils.isEmpty(file.getName()) && file.getName().equals(item.id + ".zip")) {
                        // The hash is computed synchronously inside the click handler.
                        String compareFileMD5 = FileUtils.getFileMD5(file.toString());
                        if (compareFileMD5 != null && compareFileMD5.equals(item.md5)) {

                            if (themeClickListener != null) {
                                //本地缓存模板md5    （为下次产生跟本地的md5比较）
                                cacheMD5(item);
                                // With the cached MD5 now equal to item.md5, zipIsUpdate returns
                                // false and showLoading hides the update icon for this theme.
                                themeClickListener.onCheckSuccess(item);
                            }

                            return;
                        }
                    }
                }
            }


            //下载
            beginDownload(holder, item, position);

        }
    };

    /**
     * First sets the icon, spinner and percentage from item.loading. Once <id>.zip is listed
     * locally, the item is forced out of loading, the spinner hides, and the download icon shows
     * only when zipIsUpdate reports a changed MD5.
     */
    private void showLoading(RecyclerViewHolder holder, MV.Content.Result.Theme.Zip item) {

        if (item.loading) {
            holder.setVisible(R.id.ivDownIcon, false);
            holder.setVisible(R.id.progressbarIcon, true);
            holder.setVisible(R.id.tvProgress, true);
        } else {
            holder.setVisible(R.id.ivDownIcon, true);
            holder.setVisible(R.id.progressbarIcon, false);
            holder.setVisible(R.id.tvProgress, false);
            holder.setBackground(R.id.progressLayout, ContextCompat.getColor(mContext,
                    android.R.color
                            .transparent));

        }
        if (zipIsDownload(item)) {
            item.loading = false;
            holder.setVisible(R.id.progressbarIcon, false);
            holder.setVisible(R.id.ivDownIcon, false);
            if (zipIsUpdate(item)) {
                if (item.loading) {
                    holder.setVisible(R.id.ivDownIcon, false);
                } else {
                    holder.setVisible(R.id.ivDownIcon, true);
                }
            } else {
                holder.setVisible(R.id.ivDownIcon, false);
            }
        }
    }

    /**
     * Keeps the caller's list itself, so removals in beginDownload change that same list.
     */
    public void setDownloadedZips(ArrayList<File> downloadedZips) {
        this.downloadedZips = downloadedZips;
    }

    /**
     * False for a null list; otherwise true when any file is named exactly <id>.zip.
     */
    private boolean zipIsDownload(MV.Content.Result.Theme.Zip item) {
        if (downloadedZips == null) {
            return false;
        }
        for (int i = 0; i < downloadedZips.size(); i++) {
            if (!TextUtils.isEmpty
                    (downloadedZips
                            .get(i)
                            .getName()) && downloadedZips.get(i).getName().endsWith("zip") && downloadedZips.get(i).getName().equals(item.id + ".zip")) {
                return true;
            }

        }
        return false;
    }

    /**
     * No cached value counts as current; a cached value different from item.md5 means an update,
     * so item.md5 must be non-null once a value is cached.
     */
    private boolean zipIsUpdate(MV.Content.Result.Theme.Zip item) {

        String zipMD5 = SharedPreferencesUtil.getHashMapData(
                KShareApplication.getInstance(),
                "mv_theme_zip_md5")
                .get(item.id);
        if (TextUtils.isEmpty(zipMD5)) {
            return false;
        }
        if (!item.md5.equals(zipMD5)) {
            return true;
        }

        return false;

    }

    /**
     * Disposes only the latest extraction subscription and does not cancel running HTTP downloads.
     */
    public void destroy() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }


    /**
     * Prepares the theme directory, marks the tile loading, stops with a toast when offline, and
     * deletes the old extracted folder and zip for the id. It then streams to <id>.temp; on
     * success the file is renamed to <id>.zip, the listener is told, and extraction runs on a new
     * thread.
     */
    private void beginDownload(final RecyclerViewHolder holder, final MV.Content.Result.Theme.Zip item, final int position) {
        final File parentFilePath = new File(CommonUtil.getMVThemeDir());
        if (!parentFilePath.exists()) {
            parentFilePath.mkdirs();
        }

        // Without a URL the method returns before any change, so loading stays false and the tile
        // can be tapped again.
        if (TextUtils.isEmpty(item.res)) {
            return;
        }

        holder.getView(R.id.progressbarIcon).setVisibility(View.VISIBLE);
        holder.getView(R.id.ivDownIcon).setVisibility(View.GONE);

        // Set before the network check and cleared again if the check fails.
        item.loading = true;
        if(!NetworkUtils.isNetworkAvailable(mContext)){
            holder.getView(R.id.progressbarIcon).setVisibility(View.GONE);
            holder.getView(R.id.ivDownIcon).setVisibility(View.VISIBLE);
            item.loading = false;
            Toaster.showShortToast(mContext.getResources().getString(R.string.not_network));
            return;
        }
        //删除本地文件
        File localItemFile = new File(parentFilePath.toString(), item.id);
        // Removes the extracted folder <dir>/<id> so the new extraction starts empty.
        if (localItemFile.exists()) {
            FileUtils.delete(localItemFile);
        }
        // The old zip is deleted and its entry dropped from downloadedZips, so zipIsDownload and
        // the MD5 check stop treating the theme as present.
        final File localItemZip = new File(parentFilePath.toString(), item.id + ".zip");
        if (localItemZip.exists()) {
            FileUtils.delete(localItemZip);
            for (int i = 0; downloadedZips != null && i < downloadedZips.size(); i++) {
                if (!TextUtils.isEmpty(downloadedZips.get(i).getName())
                        && downloadedZips.get(i).getName().equals(localItemZip.getName())) {
                    downloadedZips.remove(i);
                }
            }
        }
        // Start time for the elapsed-time report in both onError and onResponse.
        final long beginTime = System.currentTimeMillis();

        // The body streams to <id>.temp, so an unfinished file never carries the <id>.zip name
        // that zipIsDownload looks for.
        OkHttpUtils.get().url(item.res).tag(mContext).build().execute(new FileCallBack(parentFilePath.toString(), item
                .id + ".temp") {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The icon stays disabled for the transfer and is re-enabled in onError or
                // onResponse.
                holder.setEnabled(R.id.ivIcon, false);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // progress is a fraction, so 0.425 becomes 42 after truncation.
                int pg = (int) (progress * 100);

                // The event carries the bind-time position and the id, and is posted only while a
                // listener is set.
                if (themeClickListener != null)
                    EventBus.getDefault().post(new DownloadProgressEvent(position, pg, item.id));
            }

            @Override
            public void onError(Call call, Exception e, int id) {

                // Restores the idle tile and clears loading so the theme can be tapped again, then
                // posts DownloadErrorEvent and reports the elapsed time.
                holder.getView(R.id.progressbarIcon).setVisibility(View.GONE);
                holder.getView(R.id.ivDownIcon).setVisibility(View.VISIBLE);
                item.loading = false;
                holder.setEnabled(R.id.ivIcon, true);

                EventBus.getDefault().post(new DownloadErrorEvent(item.id));

                long endTime = System.currentTimeMillis();
                MVUMengUtils.onEventDownloadMVTheme(mContext,item.id,item.title, UIUtil.getInstance().toTime(endTime -beginTime),"faile");
            }

            @Override
            public void onResponse(File response, int id) {

                // Any other file name leaves the spinner, the disabled icon and the loading flag
                // as they are.
                if (response.getName().equals(item.id + ".temp")) {
                    final File newLocalItemZip = new File(parentFilePath.toString(), item.id + ".zip");
                    // The rename gives the finished file the <id>.zip name that zipIsDownload and
                    // the click handler look for.
                    response.renameTo(newLocalItemZip);


                    holder.getView(R.id.progressbarIcon).setVisibility(View.GONE);
                    holder.setEnabled(R.id.ivIcon, true);
                    // Without a listener, loading stays true and no success or progress event is
                    // sent, though extraction below still runs.
                    if (themeClickListener != null) {

                        item.loading = false;

                        themeClickListener.onDownloadSuccess(newLocalItemZip, item);
                        // Posted after onDownloadSuccess with 100, the value at which the progress
                        // payload hides the percentage and tint.
                        EventBus.getDefault().post(new DownloadProgressEvent(position, 100, item.id));

                        //统计下载模板耗时
                        long endTime = System.currentTimeMillis();
                        MVUMengUtils.onEventDownloadMVTheme(mContext,item.id,item.title, UIUtil.getInstance().toTime(endTime -beginTime),"suc");
                    }


                    //解压模板到本地
                    mDisposable = Observable
                            .create(new ObservableOnSubscribe<String>() {
                                // Runs on a new thread: it checks that the archive is valid,
                                // rejects entries outside <dir>/<id>, and extracts there. Any
                                // exception deletes the zip and returns without emitting, so the
                                // main-thread consumer never runs.
                                @Override
                                public void subscribe(ObservableEmitter<String> e) throws Exception {
                                    // 解压


                                    try {
                                        // The MD5 is cached only after validation and extraction
                                        // succeed.
                                        ZipFile zipFile = new ZipFile(newLocalItemZip);

                                        // locals resolves to the same <dir>/<id>.zip path as the
                                        // downloaded file, which exists after the rename, so
                                        // extraction normally takes the else branch.
                                        File locals = new File(CommonUtil.getMVThemeDir(), newLocalItemZip.getName());

                                        // Extracts into the per-theme folder that beginDownload
                                        // cleared before downloading.
                                        String targetFilePath = CommonUtil.getMVThemeDir() + File.separator + item.id;
                                        if (!zipFile.isValidZipFile()) {
                                            throw new ZipException("Zip File Invalid.");
                                        }
                                        // Runs before any extraction, so a rejected archive writes
                                        // nothing.
                                        checkZipEntries(zipFile, targetFilePath);
                                        if (!locals.exists()) {
                                            boolean mkdir = locals.mkdir();
                                            if (mkdir) {
                                                zipFile.extractAll(targetFilePath);
                                            }
                                        } else {
                                            zipFile.extractAll(targetFilePath);
                                        }
                                        cacheMD5(item);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        // A failed archive is removed rather than left under the
                                        // <id>.zip name.
                                        FileUtils.delete(newLocalItemZip);
                                        return;
                                    }

                                    // The single emission; the consumer then hides the download
                                    // icon on the main thread.
                                    e.onNext("success");
                                }
                            })
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                    holder.getView(R.id.ivDownIcon).setVisibility(View.GONE);
                                }
                            });


                }

            }
        });

    }

    /**
     * Canonicalizes the target and each entry path, resolving '..' and symbolic links. With target
     * /t/12, 'a/b.png' gives /t/12/a/b.png and passes, while '../x' gives /t/x and throws. The
     * trailing separator keeps a sibling such as /t/123 from matching /t/12.
     */
    private static void checkZipEntries(ZipFile zipFile, String targetFilePath) throws ZipException, IOException {
        String base = new File(targetFilePath).getCanonicalPath();
        String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
        for (Object header : zipFile.getFileHeaders()) {
            String name = ((FileHeader) header).getFileName();
            String path = new File(targetFilePath, name).getCanonicalPath();
            if (!path.equals(base) && !path.startsWith(basePrefix)) {
                throw new ZipException("Zip entry outside target directory: " + name);
            }
        }
    }

    /**
     * Loads the whole id-to-MD5 map, sets item.id to item.md5 and writes the map back under the
     * key that zipIsUpdate reads.
     */
    private void cacheMD5(MV.Content.Result.Theme.Zip item) {
        Map<String, String> cacheMD5s = SharedPreferencesUtil.getHashMapData(
                KShareApplication.getInstance(),
                "mv_theme_zip_md5");
        cacheMD5s.put(item.id, item.md5);
        SharedPreferencesUtil.putHashMapData(
                KShareApplication.getInstance(),
                "mv_theme_zip_md5",
                cacheMD5s);
    }

    /**
     * onCheckSuccess fires for a local zip whose MD5 matches, onDownloadSuccess after the temp
     * file is renamed, and onMoreClick for the 'more' tile.
     */
    public interface ThemeClickListener {
        void onCheckSuccess(MV.Content.Result.Theme.Zip item);

        void onDownloadSuccess(File localItemZip, MV.Content.Result.Theme.Zip item);

        void onMoreClick();

        void onThemeClick(MV.Content.Result.Theme.Zip zip);
    }
}
