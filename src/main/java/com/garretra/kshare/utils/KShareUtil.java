/*
 * Static Android helpers for this app: toasts for request errors, deleting cache files while
 * reporting progress to a Handler, showing and hiding the soft keyboard, clipboard copy, starting
 * activities, starting cached HTTP requests through KQueue, KCache and FSCache, fragment
 * transactions, login prompts and badge views. The class holds no state besides TAG, and every
 * method is static and works only on its arguments and the singletons it fetches. The cache
 * cleaners talk to the caller's Handler through two message codes: what=999 for progress, with
 * arg1 as the total and arg2 as the count so far, and what=1000 for the final size in megabytes,
 * sent after 2 seconds. Most fragment helpers commit with state loss allowed and then flush
 * pending transactions, so the change has usually taken effect by the time the call returns.
 */
package com.garretra.kshare.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.BaseFragment;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.room.event.RoomControlEvent;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KQueue;
import com.garretra.kshare.Session;
import com.garretra.kshare.cache.FSCache;
import com.garretra.kshare.cache.KCache;
import com.garretra.kshare.fragments.DefaultBaseFragment;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.KHttpRequest.KHttpRequestListener;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.UserAlbum;
import com.garretra.kshare.widget.MMAlert;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class KShareUtil {
    /**
     * Log tag, used by closeFragment when it swallows an exception.
     */
    public static final String TAG = "KShareUtil";

    /**
     * Shows a short toast of a string resource. With a null context it only writes a debug log
     * line.
     */
    public static void showToast(Context context, int resId) {
        if(context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        } else {
            ULog.d("error", "Toast IS ERROR");
        }

    }

    /**
     * Shows the text through Toaster.showLongToast, which takes no context, so context here is
     * only a null check. Null or empty text, or a null context, only logs. This overload shows a
     * long toast, while the resource overload shows a short one.
     */
    public static void showToast(Context context, String text) {
        if(!TextUtils.isEmpty(text) && context != null) {
            Toaster.showLongToast(text);
        } else {
            ULog.d("error", "Toast IS ERROR");
        }

    }

    /**
     * The context must be non-null, because getString runs before showToast gets to its own null
     * check.
     */
    public static void showToastNetWorkInfo(Context context) {
        showToast(context, context.getString(R.string.not_network));
    }

    /**
     * Errno -1000 shows nothing here. Any other code is turned into text by
     * ContextError.getErrorString, together with the request's error object. A null context or
     * null obj does nothing.
     */
    public static void showToastJsonStatus(Context context, RequestObj obj) {
        if(context != null && obj != null) {
            if(obj.getErrno() != -1000) {
                showToast(context, ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
            }

        }
    }

    /**
     * Unlike the two-argument overload, errno -1000 shows the caller's fallback string resource
     * instead of staying silent. requestObj is read without a null check, so it must be non-null.
     */
    public static void showToastJsonStatus(Context context, RequestObj requestObj, int defaultNetErrorStr) {
        if(context != null) {
            if(requestObj.getErrno() != -1000) {
                showToast(context, ContextError.getErrorString(requestObj.getErrno(), requestObj.getErrObj()));
            } else {
                showToast(context, context.getString(defaultNetErrorStr));
            }

        }
    }

    /**
     * Deletes the regular files directly inside a directory that are older than ExpiredTime
     * milliseconds; subdirectories are neither entered nor deleted. A path that is not an existing
     * directory is passed straight to delete. When both DEL_NUM and DEL_AFTER are positive, the
     * loop sleeps DEL_AFTER ms each time its counter passes DEL_NUM. For example, DEL_NUM=10 and
     * DEL_AFTER=50 pause 50 ms after the 11th, 22nd and 33rd entry. Because it can sleep, call it
     * off the UI thread.
     */
    public static void clearFile(File fileToClear, int DEL_NUM,
                                 int DEL_AFTER, long ExpiredTime) {
        if (fileToClear == null) {
            return;
        }
        if (fileToClear.exists() && fileToClear.isDirectory()) {
            File dirs[] = fileToClear.listFiles();
            long delTime = ExpiredTime;
            // A zero or negative expiry falls back to one day: 1000*60*60*24 = 86,400,000 ms,
            // which fits in an int.
            if (delTime <= 0) {
                delTime = 1000 * 60 * 60 * 24;
            }
            long time = System.currentTimeMillis();
            int i = 0;
            if (dirs != null) {
                for (File file : dirs) {
                    // Age is measured from lastModified. With the one-day default, a file last
                    // changed 25 hours ago is deleted and one changed 23 hours ago is kept.
                    if (file.isFile() && time - file.lastModified() > delTime) {
                        file.delete();

                    }
                    // The throttle counter counts every listed entry: directories, kept files and
                    // deleted files alike.
                    if (DEL_NUM > 0 && DEL_AFTER > 0) {
                        i++;
                        if (i > DEL_NUM) {
                            try {
                                Thread.sleep(DEL_AFTER);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            i = 0;
                        }
                    }
                }
            }
        } else {
            // A plain file is deleted outright, whatever its age. For a path that does not exist,
            // delete simply returns false.
            fileToClear.delete();
        }
    }
    /**
     * Deletes everything under the KShare inner root path, recursing into subdirectories through
     * deleteDirSize. It posts one what=999 message per top-level entry, then what=1000 with the
     * freed size in megabytes, rounded down to two decimals and boxed as a Float. The work runs
     * synchronously on the calling thread; the messages reach the handler on its own looper, so a
     * UI-thread handler can update a progress view while this runs on a worker thread.
     */
    public static  void clearCache(final Context context ,final Handler handle)
    {
        // With no SD card it still posts the completion code 1000, carrying 0 as obj, 2 seconds
        // later. No progress messages are sent in that case.
        if (!CommonUtil.checkSdCard())
        {
            Message msgGet = handle.obtainMessage();
            msgGet.what = 1000;
            msgGet.obj = 0;
            handle.sendMessageDelayed(msgGet, 2000);
            return;
        }
        // If external storage is not mounted, it returns without posting any message.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false) {
            return;
        }
        long cacheSize = 0;
        float roundSize  = 0;
        int num = 0;
        File sdCard = Environment.getExternalStorageDirectory();
        final File directory = new File(CommonUtil.getKShareInnerRootPath());
        // The progress total is the number of top-level entries, read before anything is deleted.
        // getlist returns 0 when the directory cannot be listed.
        final int count = getlist(directory);
        File[] cachefiles = directory.listFiles();
        if(cachefiles != null)
        {
            for (File cfile:cachefiles)
            {
                // num counts every top-level entry, whether or not its deletion worked, so on an
                // unchanged listing the last progress message has arg2 equal to arg1.
                num++;
                long cSize = 0;
                if (cfile.isDirectory())
                {
                    // For a directory, the size counted is what deleteDirSize reports: only the
                    // bytes of files it actually deleted.
                    cSize = deleteDirSize(cfile);
                }
                else
                {
                    cSize = cfile.length();
                    // A file that fails to delete adds nothing to the freed total.
                    if (!cfile.delete())
                        cSize = 0;
                }
                cacheSize += cSize;
                // obtainMessage takes a pooled Message already targeted at handle, so each entry
                // gets its own message object.
                final Message msg = handle.obtainMessage();
                msg.what = 999;
                msg.arg1 = count;
                msg.arg2 = num;

                handle.sendMessage(msg);
            }
        }

        // An empty or unlistable root still produces a single 0/0 progress message, so the
        // receiver sees one progress update before the final result.
        if (count == 0) {
            final Message msg = handle.obtainMessage();
            msg.what = 999;
            msg.arg1 = 0;
            msg.arg2 = 0;

            handle.sendMessage(msg);
        }
        // cacheSize is a long here, so it is widened to double before the divisions and the
        // fraction survives until the int cast. For example, 5,500,000 bytes gives 524, then
        // 5.24.
        roundSize = (int)(( ((double) cacheSize)/1024/1024 * 100))/100.f;
        // The final message carries the Float megabyte value and is delayed 2000 ms after the last
        // progress message was posted.
        final Message msgGet = handle.obtainMessage();
        msgGet.what = 1000;
        msgGet.obj = roundSize;
        handle.sendMessageDelayed(msgGet, 2000);

    }

    /**
     * Deletes files at most three levels deep: in the root, in its subdirectories, and in their
     * subdirectories. Directories themselves are left in place, and anything deeper is not
     * touched. arg1 is still the number of top-level entries, but num counts only successful file
     * deletions at any level. So a root with 2 folders of 10 files each gives arg1=2 and arg2
     * running up to 20. A file's length is added to the total before delete is called, whatever
     * its result.
     */
    public static  void clearImageCache(final Context context,final Handler handle)
    {
        // Unlike clearCache, a missing SD card ends the call silently, with no completion message.
        if (!CommonUtil.checkSdCard())
        {
            return;
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false) {
            return;
        }

        // cacheSize is already a double, so the megabyte division keeps its fraction without a
        // cast.
        double cacheSize = 0;
        float roundSize = 0;
        int num =0;
        File sdCard = Environment.getExternalStorageDirectory();
        final File directory = new File(CommonUtil.getKShareInnerRootPath());
        final int count = getlist(directory);
        File[] cachefiles = directory.listFiles();
        if(cachefiles != null)
        {
            for (File cfile:cachefiles)
            {
                if(!cfile.isDirectory()){
                    cacheSize += (cfile.length() );
                    if (cfile.delete()) {
                        num++;
                        final Message msg = handle.obtainMessage();
                        msg.what = 999;
                        msg.arg1 = count;
                        msg.arg2 = num;
                        handle.sendMessage(msg);
                    }
                }
                else{
                    File[] cachefiles2 = cfile.listFiles();
                    // A subdirectory that cannot be listed is skipped, and the loop goes on to the
                    // next top-level entry.
                    if(cachefiles2 == null)continue;
                    for (File cfile2:cachefiles2)
                    {
                        if(!cfile2.isDirectory()){
                            cacheSize += (cfile2.length() );
                            if (cfile2.delete()) {
                                num++;
                                final Message msg = handle.obtainMessage();
                                msg.what = 999;
                                msg.arg1 = count;
                                msg.arg2 = num;
                                handle.sendMessage(msg);
                            }
                        }
                        else{
                            // At the third level only plain files are deleted; directories found
                            // there are left alone.
                            File[] cachefiles3 = cfile2.listFiles();
                            if(cachefiles3 == null)continue;
                            for (File cfile3:cachefiles3)
                            {
                                if(!cfile3.isDirectory()){
                                    cacheSize += (cfile3.length() );
                                    if (cfile3.delete()) {
                                        num++;
                                        final Message msg = handle.obtainMessage();
                                        msg.what = 999;
                                        msg.arg1 = count;
                                        msg.arg2 = num;
                                        handle.sendMessage(msg);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (count == 0) {
            final Message msg = handle.obtainMessage();
            msg.what = 999;
            msg.arg1 = 0;
            msg.arg2 = 0;

            handle.sendMessage(msg);
        }
        // Example: 3,145,728 bytes is 3.0 MB, times 100 is 300, truncated and divided by 100 gives
        // 3.0.
        roundSize = (int)(( (cacheSize)/1024/1024 * 100))/100.f;
        final Message msgGet = handle.obtainMessage();
        msgGet.what = 1000;
        msgGet.obj = roundSize;
        handle.sendMessageDelayed(msgGet, 2000);

    }

    // 递归删除目录中的子目录下
    static public boolean deleteDir(File dir) {
        // Depth first: children are removed before their parent, because File.delete only removes
        // empty directories. The first child that cannot be deleted makes the whole call return
        // false, and the remaining siblings and the parent are kept.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete();
    }
    // 递归删除目录，返回删除的文件字节数
    static public long deleteDirSize(File dir) {
        // Only files whose delete succeeded add to the total; directories add no bytes of their
        // own. Example: a dir with a.txt of 100 bytes and sub/b.txt of 50 bytes returns 150 if
        // both deletions succeed.
        long dirSize = 0;

        if (dir.isDirectory()) {
            File[] dirChild = dir.listFiles();
            if (dirChild != null) {
                for (File file:dirChild) {
                    if (file.isDirectory()) {
                        dirSize += deleteDirSize(file);
                        // Each subdirectory is deleted after its contents, and the result of that
                        // delete is ignored.
                        file.delete();
                    }
                    else {
                        long length = file.length();
                        boolean del = file.delete();
                        if(del) {
                            dirSize += length;
                        }

                    }
                }
            }
            // The emptied directory is removed last; whether that works does not change the
            // returned size.
            dir.delete();
        }
        else {
            // Given a plain file instead of a directory, it deletes it and returns its length only
            // on success, otherwise 0.
            long length = dir.length();
            boolean del = dir.delete();
            if(del) {
                dirSize += (length);
            }

        }
        return dirSize;
    }
    /**
     * Counts only the direct children of f, not files inside nested folders. A null file, a
     * non-directory or a listing error gives 0.
     */
    static public int getlist(File f) {
        if(f==null)
        {
            return 0;
        }

        File[] cacheFiles = f.listFiles();
        if(cacheFiles != null)
        {
            return cacheFiles.length;
        }else{
            return 0;
        }
    }

    //隐藏输入法
    public static void hideSoftInputFromWindow(Context context, View view) {
        if(view == null) {
            return;
        }
        if(context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(imm != null) {
            // The view's window token tells the input method which window to act on. With
            // HIDE_NOT_ALWAYS, a keyboard that was shown with SHOW_FORCED stays up.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Uses the activity's currently focused view for the window token. If nothing has focus, the
     * keyboard is left as it is.
     */
    public static void hideSoftInputFromActivity(Activity activity) {
        if(activity == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if(view != null && manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Asks for the keyboard on the given view. SHOW_IMPLICIT marks it as a request that did not
     * come straight from the user, so the input method may decline it.
     */
    public static void showSoftInputFromActivity(Activity activity,View awakeSoftView) {
        if(activity == null) {
            return;
        }

        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(awakeSoftView != null && manager != null) {
            manager.showSoftInput(awakeSoftView, InputMethodManager.SHOW_IMPLICIT);
        }

    }
    /**
     * Targets whichever view currently has focus; with no focused view nothing happens.
     */
    public static void showSoftInputFromActivity(Activity activity) {
        if(activity == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if(view != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }

    }
    /**
     * Does not call the input method manager. It makes editText focusable, focuses it, and sets
     * the window's soft input mode to always visible, so the keyboard shows for that window. The
     * mode remains set on the window after this call. activity and editText must be non-null.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * toggleSoftInput flips the keyboard's state: it shows it when hidden and hides it when shown.
     * It is not tied to any view.
     */
    public static void showSoftInput(Context context) {
        if(context == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Requests the keyboard for view with flags 0. context must be non-null here.
     */
    public static void showSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(imm != null)
            imm.showSoftInput(view, 0);
    }
    /**
     * Copies the text, then toasts a confirmation. context must be non-null, because getString is
     * called on it after the copy.
     */
    public static void copy2ClipboardManager(Context context, String text) {
        OnlyCopy2ClipboardManager(context,text);
        KShareUtil.showToast(context, context.getString(R.string.copyIsOK));

    }
    /**
     * The clipboard service object extends the older android.text.ClipboardManager, so this cast
     * holds and setText stores the text as plain text.
     */
    public static void OnlyCopy2ClipboardManager(Context context, String text) {
        if(context == null) return;
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
    }
    //将上一页数据传到下一页
    public static void forwardActivity(Activity activity, String key, Serializable srlzObj, Class<?> cls) {
        // The Serializable overload starts the activity with no transition override, unlike the
        // String and Parcelable overloads.
        Intent intent = new Intent(activity, cls);
        intent.putExtra(key, srlzObj);
        activity.startActivity(intent);
    }

    public static void forwardActivity(Activity activity, String key, String srlzObj, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(key, srlzObj);
        activity.startActivity(intent);
        // The slide animation must be set right after startActivity to apply to this transition.
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }


    /**
     * anim chooses between the slide transition and the platform default.
     */
    public static void forwardActivity(Activity activity, Class<?> cls,boolean anim) {
        Intent intent = new Intent(activity, cls);
        activity.startActivity(intent);
        if(anim)
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public static void forwardActivity(Activity activity, String key, Parcelable parcelableObj, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(key, parcelableObj);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * No transition override here. The result returns to the calling activity's onActivityResult
     * with the same code.
     */
    public static void forwardActivityResult(Activity activity, String key, Parcelable parcelableObj, Class<?> cls, int code) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(key, parcelableObj);
        activity.startActivityForResult(intent, code);

    }

    /**
     * Uses the shared KCache instance and sets its cache agent and policy on every call. Those
     * settings stay on that shared instance for anyone else who uses it. The request runs on the
     * default KQueue and reports to listener.
     */
    public static void runAsyncTask(String url, KHttpRequestListener listener) {
        KQueue queue = KQueue.defaultInstance();
        KCache cache = KCache.getInstance();
        cache.setCacheAgent(new KCache.ICache[]{FSCache.getInstance()});
        cache.setCachePolicy(KCache.CachePolicy.Cache_Policy_AlwaysUseCache);
        KURL kurl = new KURL();
        kurl.baseURL = url;
        KHttpRequest request = new KHttpRequest(kurl, listener, null);
        // cache
        request.setCache(cache);
        request.startAsynchronous(queue);
    }

    /**
     * get cache file
     * @param url url
     * @param cacheType cache type
     * @return path of the cache file
     */
    public static String getCacheFilePath(String url, String cacheType) {
        // Only a lookup, with no network access: a throwaway KCache backed by FSCache(cacheType)
        // maps the URL's hash to whatever getCacheUrl returns. The URL and cacheType must match
        // the ones used when the entry was written, or a different hash or store is searched.
        KCache cache = new KCache();
        cache.setCacheAgent(new KCache.ICache[]{new FSCache(cacheType)});
        cache.setCachePolicy(KCache.CachePolicy.Cache_Policy_AlwaysUseCache);
        KURL kurl = new KURL();
        kurl.baseURL = url;
        return cache.getCacheUrl(kurl.getHash());
    }

    /**
     * has cache file
     * @param url url
     * @param cacheType cache type
     * @return whether a cache file exists
     */
    public static boolean hasCacheFile(String url, String cacheType) {
        // Does the same lookup as getCacheFilePath and reports whether it returned a non-null
        // path.
        KCache cache = new KCache();
        cache.setCacheAgent(new KCache.ICache[]{new FSCache(cacheType)});
        cache.setCachePolicy(KCache.CachePolicy.Cache_Policy_AlwaysUseCache);
        KURL kurl = new KURL();
        kurl.baseURL = url;
        return cache.getCacheUrl(kurl.getHash()) != null;
    }

    /**
     * Same as the four-argument overload with UseCacheFirst set to false.
     */
    public static void runAsyncTask(String url, KHttpRequestListener listener, String cacheType) {
        runAsyncTask(url, listener, cacheType, false);
    }

    /**
     * Each call builds its own KCache backed by FSCache(cacheType), so different cache types do
     * not share the shared instance's settings. The KURL is flagged with cacheWhenHttp and
     * onlyBaseUrl before the request is built.
     */
    public static void runAsyncTask(String url, KHttpRequestListener listener, String cacheType, boolean UseCacheFirst) {
        KQueue queue = KQueue.defaultInstance();
        KCache cache = new KCache();
        cache.setCacheAgent(new KCache.ICache[]{new FSCache(cacheType)});
        cache.setCachePolicy(KCache.CachePolicy.Cache_Policy_AlwaysUseCache);
        KURL kurl = new KURL();
        kurl.baseURL = url;
        kurl.cacheWhenHttp = true;
        kurl.onlyBaseUrl = true;
        KHttpRequest request = new KHttpRequest(kurl, listener, null);
        // cache
        request.setCache(cache);
        // UseCacheFirst picks the request policy: true sets Cache_Policy_UseCacheWhenHas, false
        // sets Cache_Policy_UseCacheWhenFailed.
        if (UseCacheFirst)
            request.setCachePoicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenHas);
        else
            request.setCachePoicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
        request.startAsynchronous(queue);
    }


    /**
     * Starts a file-download request whose destPath is savePath, on the default queue, with a new
     * KCache backed by the shared FSCache. The started request is returned to the caller.
     */
    public static KHttpRequest runAsyncTaskSave(String url, KHttpRequestListener listener, String savePath) {
        KCache cache = new KCache();
        KQueue queue = KQueue.defaultInstance();
        cache.setCachePolicy(KCache.CachePolicy.Cache_Policy_AlwaysUseCache);
        KCache.ICache[] cacheAgents = new KCache.ICache[]{FSCache.getInstance()};
        KURL kurl = new KURL();
        kurl.baseURL = url;
        kurl.cacheWhenHttp = true;
        kurl.onlyBaseUrl = true;
        cache.setCacheAgent(cacheAgents);
        KHttpRequest request = new KHttpRequest(kurl, listener, null);
        request.setCache(cache);
        request.setFileDownload(true);
        request.destPath = savePath;
        ULog.d("runAsyncTaskSave", "download to " + savePath);
        request.startAsynchronous(queue);
        return request;
    }


    /**
     * Queues one request per album image URL, each passed the same listener and sharing one KCache
     * whose time is set to one day (86,400,000 ms). The requests go on a queue from
     * KQueue.createInstance rather than the default queue. An empty list queues nothing.
     */
    public static void runAsyncTask(List<UserAlbum> items, KHttpRequestListener listener, String cacheType) {
        KCache cache = new KCache();
        cache.setCacheAgent(new KCache.ICache[]{new FSCache(cacheType)});
        cache.setTime(1000 * 60 * 60 * 24);
        KQueue queue = KQueue.createInstance();
        cache.setCachePolicy(KCache.CachePolicy.Cache_Policy_AlwaysUseCache);
        for (UserAlbum userAlbum : items) {
            KURL url;
            url = new KURL();
            url.baseURL = userAlbum.image;
            KHttpRequest request = new KHttpRequest(url, listener, null);
            request.setCachePoicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UserDefine);
            request.setCache(cache);
            request.startAsynchronous(queue);
        }
    }

    /**
     * Starts a request with no listener, through the startAsynchronous overload that takes the
     * KURL itself. Any exception while building or starting it is swallowed, so the caller gets no
     * sign of failure.
     */
    public static void runAsyncKURL(KURL purl) {
        if (purl == null)
            return;
        try {
            KHttpRequest request = new KHttpRequest(purl, null, null);
            request.startAsynchronous(purl);

        } catch (Exception e) {
        }

    }

    /**
     * Replaces the container's content and tags the fragment with its simple class name, so it can
     * be found by that tag later. No back-stack entry is added. commitAllowingStateLoss does not
     * throw after the activity saved its state, but such a change can be lost on restore. The
     * flush happens only when the fragment already reports a manager; otherwise the replace runs
     * later on the main thread.
     */
    public static void push(FragmentActivity activity, Fragment fragment, int contentId) {

        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(contentId, fragment, fragment.getClass().getSimpleName());

        fragmentTransaction.commitAllowingStateLoss();
        if (fragment.getFragmentManager() != null) {
            fragment.getFragmentManager().executePendingTransactions();
        }
    }

    /**
     *会立即执行fragmentManager.executePendingTransactions();
     * @param activity
     * @param fragment
     * @param contentId
     */
    public static void pushNow(FragmentActivity activity, Fragment fragment, int contentId) {

        // commitNowAllowingStateLoss applies the replace before returning. Transactions committed
        // this way may not join the back stack, so none is added.
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(contentId, fragment);
        fragmentTransaction.commitNowAllowingStateLoss();
        if (fragment.getFragmentManager() != null) {
            fragment.getFragmentManager().executePendingTransactions();
        }
    }

    public static void pushNow(FragmentManager fragmentManager, Fragment fragment, int contentId) {

        // Same as the activity overload but on the given manager, with no tag.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(contentId, fragment);

        fragmentTransaction.commitNowAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * A null fragment throws a RuntimeException at once. The replace adds no back-stack entry and
     * no tag.
     */
    public static void push(FragmentManager fragmentManager, Fragment fragment, int contentId) {
        if (fragment == null)
            throw new RuntimeException("push a null fragment");

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(contentId, fragment);

        fragmentTransaction.commitAllowingStateLoss();
        if (fragment.getFragmentManager() != null) {
            fragment.getFragmentManager().executePendingTransactions();
        }
    }

    /**
     * add keeps the fragments already in the container and places this one on top, without a
     * back-stack entry.
     */
    public static void add(FragmentManager fragmentManager, Fragment fragment, int contentId) {
        if (fragment == null)
            throw new RuntimeException("add a null fragment");

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(contentId, fragment);

        fragmentTransaction.commitAllowingStateLoss();
        if (fragment.getFragmentManager() != null) {
            fragment.getFragmentManager().executePendingTransactions();
        }

    }
    /**
     * Same as add but committed synchronously before the extra flush.
     */
    public static void addNow(FragmentManager fragmentManager, Fragment fragment, int contentId) {
        if (fragment == null)
            throw new RuntimeException("add a null fragment");

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(contentId, fragment);

        fragmentTransaction.commitNowAllowingStateLoss();
        if (fragment.getFragmentManager() != null) {
            fragment.getFragmentManager().executePendingTransactions();
        }
    }
    /**
     * Only un-hides a fragment already added to the manager. A null fragment throws before the try
     * block; exceptions inside it are printed and swallowed.
     */
    public static void show(FragmentManager fragmentManager, Fragment fragment) {
        if (fragment == null)
            throw new RuntimeException("show a null fragment");
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(fragment);

            fragmentTransaction.commitAllowingStateLoss();
            if (fragment.getFragmentManager() != null) {
                fragment.getFragmentManager().executePendingTransactions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Skips fragments that are being removed or no longer attached to an activity. An
     * IllegalStateException from the commit or flush is swallowed; other exceptions still
     * propagate.
     */
    public static void hide(FragmentManager fragmentManager, Fragment fragment) {
        try {
            if (fragment != null
                    && !fragment.isRemoving()
                    && fragment.getActivity() != null
                    && fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.hide(fragment);

                fragmentTransaction.commitAllowingStateLoss();
                if (fragment.getFragmentManager() != null) {
                    fragment.getFragmentManager().executePendingTransactions();
                }
            }
        } catch (IllegalStateException e) {
        }
    }


    /**
     * Uses the standard fragment-open transition and no back-stack entry. Any exception is printed
     * and swallowed.
     */
    public static void pushRoom(FragmentActivity activity, Fragment fragment, int contentId) {
        try {
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.replace(contentId, fragment);

            fragmentTransaction.commitAllowingStateLoss();
            if (fragment.getFragmentManager() != null) {
                fragment.getFragmentManager().executePendingTransactions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same steps as push(FragmentManager, Fragment, int) on whatever manager is passed
     * in.
     */
    public static void pushNested(FragmentManager fragmentManager, Fragment fragment, int contentId) {
        if (fragment == null)
            throw new RuntimeException("push a null fragment");

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(contentId, fragment);

        fragmentTransaction.commitAllowingStateLoss();
        if (fragment.getFragmentManager() != null) {
            fragment.getFragmentManager().executePendingTransactions();
        }

    }


    /**
     * Slides in from the bottom on enter and pop-enter, and out to the bottom on exit and
     * pop-exit. The back-stack entry lets a back press undo the replace. The flush is on the given
     * manager, not the fragment's.
     */
    public static void pushBottomNested(FragmentManager fragmentManager, Fragment fragment, int contentId) {
        if (fragment == null)
            throw new RuntimeException("push a null fragment");

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom_fast,
                R.anim.slide_out_to_bottom_fast,
                R.anim.slide_in_from_bottom_fast,
                R.anim.slide_out_to_bottom_fast);
        fragmentTransaction.replace(contentId, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Same animations as pushBottomNested, but add keeps the fragment underneath in place, so it
     * stays behind the new one.
     */
    public static void pushBottomNested2(FragmentManager fragmentManager, Fragment fragment, int contentId) {
        if (fragment == null)
            throw new RuntimeException("push a null fragment");

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom_fast,
                R.anim.slide_out_to_bottom_fast,
                R.anim.slide_in_from_bottom_fast,
                R.anim.slide_out_to_bottom_fast);
        fragmentTransaction.add(contentId, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Adds on top with right_to_left and left_to_right animations, and a back-stack entry so back
     * removes it.
     */
    public static void pushLeftNested(FragmentManager fragmentManager, Fragment fragment, int contentId) {
        if (fragment == null)
            throw new RuntimeException("push a null fragment");

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right,
                R.anim.right_to_left,
                R.anim.left_to_right);
        fragmentTransaction.add(contentId, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }


    /**
     * Activity-level replace with the bottom slide animations and an unnamed back-stack entry.
     */
    public static void pushFromBottom(FragmentActivity activity, Fragment fragment, int contentId) {

        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom_fast,
                R.anim.slide_out_to_bottom_fast,
                R.anim.slide_in_from_bottom_fast,
                R.anim.slide_out_to_bottom_fast);
        fragmentTransaction.replace(contentId, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        if (fragment.getFragmentManager() != null) {
            fragment.getFragmentManager().executePendingTransactions();
        }

    }

    /**
     * add(fragment, tag) attaches the DialogFragment without a container, so no view goes into the
     * activity's layout. The contentId string is both the fragment's tag and the back-stack entry
     * name, so it can be found or popped by that name.
     */
    public static void pushFromBottomWithBackStack(FragmentManager fragmentManager, DialogFragment fragment, String contentId) {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom_fast,
                R.anim.slide_out_to_bottom_fast,
                R.anim.slide_in_from_bottom_fast,
                R.anim.slide_out_to_bottom_fast);
        fragmentTransaction.add(fragment, contentId);
        fragmentTransaction.addToBackStack(contentId);
        fragmentTransaction.commitAllowingStateLoss();

        fragmentManager.executePendingTransactions();
    }
    /**
     * Same as the tagged overload with no tag.
     */
    public static void pushFromBottom(FragmentManager fragmentManager, Fragment fragment, int contentId) {
        pushFromBottom(fragmentManager, fragment, contentId, null);
    }

    public static void pushFromBottom(FragmentManager fragmentManager, Fragment fragment, int contentId,String tag) {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom_fast,
                R.anim.slide_out_to_bottom_fast,
                R.anim.slide_in_from_bottom_fast,
                R.anim.slide_out_to_bottom_fast);
        // A null or empty tag replaces without a tag. The same tag value is still used as the
        // back-stack entry name.
        if (TextUtils.isEmpty(tag)){
            fragmentTransaction.replace(contentId, fragment);
        }else {
            fragmentTransaction.replace(contentId, fragment,tag);
        }
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commitAllowingStateLoss();

        fragmentManager.executePendingTransactions();
    }


    /**
     * Replaces with an unnamed back-stack entry. Unlike the FragmentManager overload, no custom
     * animations are set.
     */
    public static void pushFromRight(FragmentActivity activity, Fragment fragment, int contentId) {

        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(contentId, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        if (fragment.getFragmentManager() != null) {
            fragment.getFragmentManager().executePendingTransactions();
        }

    }

    /**
     * 没有动画效果
     * @param fragmentManager
     * @param fragment
     * @param contentId
     */
    public static void pushNoAnimation(FragmentManager fragmentManager, Fragment fragment, int contentId) {

        // Replaces with a back-stack entry and no custom animations, then flushes the given
        // manager.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(contentId, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Attaches a containerless DialogFragment under tag contentId, with right-side slide
     * animations. The same string names the back-stack entry.
     */
    public static void pushFromRightWithBackStack(FragmentManager fragmentManager, DialogFragment fragment, String contentId) {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out);

        fragmentTransaction.add(fragment, contentId);
        fragmentTransaction.addToBackStack(contentId);
        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Enter slides in from the right and exit slides out left; on pop the order is reversed, with
     * slide_left_in and slide_right_out.
     */
    public static void pushFromRight(FragmentManager fragmentManager, Fragment fragment, int contentId) {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out);


        fragmentTransaction.replace(contentId, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * If the activity is in the background, it sends a broadcast with action
     * "finish_activity_broadcast". It always posts RoomControlEvent(1) on the default EventBus.
     * After delayTime it closes fragments, but only if the activity is not in the background at
     * that moment. new Handler() binds to the calling thread's looper, so call this from a thread
     * that has one, such as the main thread.
     */
    public static void backToFragmentActivityUI(final BaseFragmentActivity activity, long delayTime) {
        if (activity.isRunningInBg) {
            Intent finishIntent = new Intent("finish_activity_broadcast");
            activity.sendBroadcast(finishIntent);
        }
        EventBus.getDefault().post(new RoomControlEvent(1));

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isRunningInBg)
                    closeFragment(activity);
            }
        }, delayTime);
    }

    /**
     * Pops the back stack down to and including the bottom entry, found by that entry's name;
     * popToRoot does the same by the entry's id. The pop is queued, not immediate. Any exception
     * is logged under TAG.
     */
    public static void closeFragment(FragmentActivity activity) {
        if (activity != null) {
            try {
                FragmentManager fm = activity.getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(0);
                    String id = backStackEntry.getName();
                    fm.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } catch (Exception e) {
                ULog.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * Sets subFragment.rootId and root before the transaction, so they are set even if the parent
     * has no manager and nothing is committed. The replace uses the parent fragment's own manager,
     * not its child manager, and adds an unnamed back-stack entry.
     */
    public static void push(Fragment fragment, DefaultBaseFragment subFragment, int layout) {
        subFragment.rootId = layout;
        subFragment.root = false;
        FragmentManager fm = fragment.getFragmentManager();
        if (fm != null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(layout, subFragment);

            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
            if (subFragment.getFragmentManager() != null) {
                subFragment.getFragmentManager().executePendingTransactions();
            }
        }

    }

    /**
     * popBackStackImmediate pops the top entry of the activity's manager, which need not be the
     * entry that added this fragment. If it throws IllegalStateException, a BaseFragment instead
     * pops itself later via popSelfAfterResumed. The outer catch swallows everything else,
     * including errors from that fallback.
     */
    public static void pop(Fragment fragment) {
        try {
            try {
                if (fragment != null && !fragment.isRemoving() && fragment.getActivity() != null) {
                    FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
                    if (fragmentManager != null)
                        fragmentManager.popBackStackImmediate();
                }
            } catch (IllegalStateException e) {
                if(fragment instanceof BaseFragment){
                    ((BaseFragment) fragment).popSelfAfterResumed();
                }
            }
        } catch (Exception e){
        }
    }

    /**
     * Same as pop(Fragment), but pops the given manager instead of the activity's.
     */
    public static void pop(Fragment fragment,FragmentManager fragmentManager) {
        try {
            try {
                if (fragment != null && !fragment.isRemoving()
                        && fragment.getActivity() != null && fragmentManager != null) {
                    fragmentManager.popBackStackImmediate();
                }
            } catch (IllegalStateException e) {
                if(fragment instanceof BaseFragment){
                    ((BaseFragment) fragment).popSelfAfterResumed();
                }
            }
        } catch (Exception e){
        }
    }

    /**
     * The remove is only queued on the given manager; it has not taken effect when this returns.
     * Fragments already being removed, or detached from an activity, are skipped. All exceptions
     * are swallowed.
     */
    public static void remove(Fragment fragment,FragmentManager fragmentManager) {
        try {
            if (fragment != null && !fragment.isRemoving()
                    && fragment.getActivity() != null && fragmentManager != null) {

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
        }catch (Exception e){
        }
    }
    /**
     * 立即移除Fragment
     * @param fragment
     * @param fragmentManager
     */
    public static void removeNow(Fragment fragment,FragmentManager fragmentManager) {
        // Like remove with a manager, but commitNow applies the removal before returning.
        try {
            if (fragment != null && !fragment.isRemoving()
                    && fragment.getActivity() != null && fragmentManager != null) {

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commitNowAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
        }catch (Exception e){
        }
    }

    /**
     * Removes through the activity's support manager, queued rather than immediate. All exceptions
     * are swallowed.
     */
    public static void remove(Fragment fragment) {
        try {
            if (fragment != null && !fragment.isRemoving() && fragment.getActivity() != null) {


                FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();

                if (fragmentManager != null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        } catch (IllegalStateException e) {
        }catch (Exception e){
        }

    }

    /**
     * 立即移除Fragment
     * @param fragment
     */
    public static void removeNow(Fragment fragment) {
        // Like remove(Fragment), but applied synchronously through commitNowAllowingStateLoss.
        try {
            if (fragment != null && !fragment.isRemoving() && fragment.getActivity() != null) {


                FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();

                if (fragmentManager != null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commitNowAllowingStateLoss();
                }
            }
        } catch (IllegalStateException e) {
        }catch (Exception e){
        }
    }

    /**
     * The bottom entry's id, popped inclusively, clears the whole back stack. The pop is queued,
     * not immediate. An empty stack does nothing, and the manager must be non-null.
     */
    public static void popToRoot(FragmentManager fragmentManager) {

        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(0);
            int id = entry.getId();

            fragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        }

    }

    /**
     * Only when the back stack is non-empty: it queues a bottom-slide replace with its own
     * back-stack entry, then queues a pop down to and including the entry that was at the bottom
     * when this was called. Both run later, in that order.
     */
    public static void popToRootFromBottom(FragmentManager fragmentManager, Fragment fragment, int containerId) {

        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom_fast,
                    R.anim.slide_out_to_bottom_fast,
                    R.anim.slide_in_from_bottom_fast,
                    R.anim.slide_out_to_bottom_fast);
            fragmentTransaction.replace(containerId, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(0);
            int id = entry.getId();

            fragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        }

    }


    /**
     * Dismisses only a non-null dialog that is showing, so it is safe to call on one already
     * closed.
     */
    public static void dismissAlerDialog(Dialog dialog) {

        if (dialog != null && dialog.isShowing()) {

            dialog.dismiss();
        }
    }

    /**
     * If the current account is anonymous, it asks Session to update the account and checks again.
     * Only if it is still anonymous does it open the login screen, tagged with the caller's simple
     * class name, and return true. A false result means the user is logged in and the caller can
     * go on.
     */
    public static boolean processAnonymous(Activity activity) {
        if (Session.getCurrentAccount().isAnonymous()) {
            Session.getSharedSession().updateAccount();
            if (Session.getCurrentAccount().isAnonymous()) {
                LoginByThirdActivity.launch(activity, activity.getClass().getSimpleName());
                return true;
            }
        }
        return false;
    }

    public static void tipLoginDialog(Activity activity) {
        // Opens the login screen directly, without a dialog, tagged with the activity's simple
        // class name.
        LoginByThirdActivity.launch(activity, activity.getClass().getSimpleName());
    }

    public static void tipLoginDialog(Activity activity, String requestTag) {
        // requestTag is passed to the login screen in place of the class name.
        LoginByThirdActivity.launch(activity, requestTag);
    }

    /**
     * Behaves like tipLoginDialog(activity).
     */
    public static void tipLoginDialog(Activity activity, MMAlert.OnAlertSelectId selectId) {
        LoginByThirdActivity.launch(activity, activity.getClass().getSimpleName());
    }

    /**
     * Behaves like tipLoginDialog(activity, requestTag).
     */
    public static void tipLoginDialog(Activity activity, MMAlert.OnAlertSelectId selectId, String requestTag) {
        LoginByThirdActivity.launch(activity, requestTag);
    }

    /**
     * Empty or null text hides the button; any other text shows it with that label.
     */
    public static void showNewUpIcon(String text,Button button) {
        if(button==null){
            return;
        }
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(text);
        }
    }

    /**
     * Counts from 1 to 99 are shown as the number and 100 or more as "99+"; zero or negative hides
     * the view. For example, 7 shows "7" and 150 shows "99+".
     */
    public static void setNumUpIcon(int num, TextView iconTextView) {
        if(iconTextView == null) {
            return;
        }
        if (num > 0) {
            iconTextView.setVisibility(View.VISIBLE);

            if (num < 100) {
                iconTextView.setText(String.valueOf(num));
            } else {
                iconTextView.setText("99+");
            }
        } else {
            iconTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Same rules as the TextView overload, applied to a Button.
     */
    public static void setNumUpIcon(int num, Button iconTextView) {
        if (iconTextView == null) {
            return;
        }
        if (num > 0) {
            iconTextView.setVisibility(View.VISIBLE);
            if (num < 100) {
                iconTextView.setText(num + "");
            } else {
                iconTextView.setText("99+");
            }

        } else {
            iconTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Any positive count shows the fixed label "new"; zero or negative hides it.
     */
    public static void setNewIcon(int num, TextView iconTextView) {
        if(iconTextView == null) {
            return;
        }
        if (num > 0) {
            iconTextView.setVisibility(View.VISIBLE);
            iconTextView.setText("new");
        } else {
            iconTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Only toggles visibility: a positive num shows the view, anything else hides it.
     */
    public static void setTip(int num, View iconView) {
        if(iconView == null) {
            return;
        }
        if (num > 0) {
            iconView.setVisibility(View.VISIBLE);

        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * 跳转到外部应用程序发送邮件
     *
     * @param context 上下文
     * @param to 收件人
     * @return 总是返回1
     */
    public static int sendMailByIntent(Context context, String to) {
        // The recipient goes in as a one-element array in EXTRA_EMAIL, and the system chooser lets
        // the user pick the mail app. context must be non-null.
        String[] mailto = {to};
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("plain/text");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);//设置收件人
        sendIntent.putExtra(Intent.EXTRA_CC, "cc");//设置抄送人
        sendIntent.putExtra(Intent.EXTRA_TEXT, "android问题或建议：");
        context.startActivity(Intent.createChooser(sendIntent, "感谢您的反馈"));
        return 1;
    }

    /**
     * Reads the top activity of the most recent task and returns true only when it belongs to
     * another package. A null context, no ActivityManager service, or an empty task list all give
     * false.
     */
    public static boolean isAppAtBackground(final Context context) {
        if (null!=context) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (null!=am) {
                // get the info from the currently running task
                List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
                if (!taskList.isEmpty()) {
                    ComponentName componentName = taskList.get(0).topActivity;
                    if (!componentName.getPackageName().equals(context.getPackageName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
