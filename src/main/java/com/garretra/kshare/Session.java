/*
 * Keeps one process-wide session. It holds the signed-in account, the credentials on the shared
 * default API, and two JSON caches on disk: pg.json for per-key transfer progress and robj.json
 * for lists of download and upload request objects. getSharedSession creates the instance lazily,
 * and its constructor loads the top database account, applies that account's credentials to
 * defaultAPI and fetches a share signature. The storage-permission flow decides whether the cache
 * files live in external or inner storage, copies the older files over once, and reloads both JSON
 * objects. Writers change the in-memory JSON under small lock objects and then rewrite the whole
 * file, and progress setters also notify weakly held listeners.
 */
package com.garretra.kshare;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import cn.gallavia.blackbeauty.base.bean.ShareSig;
import cn.gallavia.blackbeauty.base.net.api.ShareApi;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.interfaces.CheckExternalListener;
import cn.symetix.gallavia.ui.ReqExternalManagerActivity;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;

import com.gun0912.tedpermission.AcTedRxPermission;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermissionResult;
import com.garretra.kshare.API.IKAPI;
import com.garretra.kshare.API.JSGAPI;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.JSONUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dortevel.fastapi.API;

import rx.functions.Action1;

/**
 * currentAccount and defaultAPI are static, so every caller shares them; the JSON caches, locks,
 * listeners and flags belong to the singleton instance.
 */
@SuppressWarnings("deprecation")
public class Session {
    private static String              TAG = Session.class.getSimpleName();
	private static Account currentAccount;
	/**
	 * setDefaultAPI changes this object in place whenever the account changes, so callers that
	 * keep this reference see the new auth and token without fetching it again.
	 */
	public static JSGAPI defaultAPI = new JSGAPI();
    private static final String KShareroot        = "/kshare";
    /**
     * Evaluated once at class load. updateStaticFiled recomputes it and both file names after the
     * storage root changes. The file names are built by plain concatenation with no separator
     * added, so without that call they keep pointing at the old directory.
     */
    private static String requestObjCachePath = CommonUtil.getSongsDir();

    private static String pgfilename = requestObjCachePath + "pg.json";
    private static String robjfilename = requestObjCachePath + "robj.json";

    private static Session session = null;

    /**
     * Both start as empty objects and are replaced wholesale by generateCacheJson once a storage
     * location is resolved; until then, reads see empty data.
     */
    private JSONObject progressJson = null;
    private JSONObject robjJson     = null;
    /**
     * Listeners are held weakly, so a registered screen can be collected without unregistering;
     * notification skips references that have been cleared.
     */
    private List<WeakReference<SessionProgressListener>> mListeners = new ArrayList<WeakReference<SessionProgressListener>>();
    private ReferenceQueue<SessionProgressListener> rqueue =  new ReferenceQueue<SessionProgressListener>();

    /**
     * Preference key for the signed-in uid; deleteAccount overwrites it with -1.
     */
    private String KEY_UID = "uid";

    public static String Cache_Key_AccountList = "accoutlist_key";

    /**
     * Holds the latest signature together with the uid it was stored for; getWebShareSig compares
     * that uid with the current account.
     */
    private ShareSig mShareSig = new ShareSig();

    /**
     * Call this after CommonUtil switches between inner and external storage and before any read
     * or write of pg.json or robj.json, otherwise the old paths stay in use. It is synchronized on
     * the class, so concurrent switches cannot interleave the three assignments.
     */
    public static synchronized void updateStaticFiled(){

        requestObjCachePath = CommonUtil.getSongsDir();
        pgfilename = requestObjCachePath + "pg.json";
        robjfilename = requestObjCachePath + "robj.json";

    }

	/**
	 * When no account is loaded, this discards the singleton and builds a new one. The new
	 * constructor reloads the top database account, or a default Account if the database has none.
	 * The replacement instance starts with empty caches, no listeners and hasUpdateLocalObj false.
	 */
	public static Account getCurrentAccount() {
        if (currentAccount == null) {
            ULog.d(TAG, "getCurrentAccount null");
            session = null;
            getSharedSession();
        }
		return currentAccount;
	}

    public static boolean isMe(String uid){
        Account account = getCurrentAccount();
        // Compares uids case-insensitively; an anonymous account never matches, even when its uid
        // is equal.
        return account != null && !account.isAnonymous() && account.uid.equalsIgnoreCase(uid);
    }

	public static IKAPI getDefaultAPI(){
		return defaultAPI;
	}
    public static String getCashPath(){
        // Puts the crash directory under the external root when CommonUtil reports storage
        // permission, and under the inner root otherwise.
        String path = CommonUtil.hasSDPermission ?  CommonUtil.getKShareExternalRootPath() : CommonUtil.getKShareInnerRootPath();
        return path+"/crash";
    };

	/**
	 * The static session is assigned first. The three lock objects are created before anything can
	 * use them, and initEmptyObj makes both caches non-null. No cache file is read here; loading
	 * waits for the permission flow or the lazy checkObjProgress.
	 */
	private Session() {
		session = this;
        atomLockObj = new Object();
        atomObjJsonLock = new Object();
        atomProgressJsonLock = new Object();

        initEmptyObj();

        useTopCacheAccount();
        updateShareSig();
    }

	/**
	 * Creates the cache directory, with its parents, before constructing the first instance. A
	 * failure there is swallowed, and later file writes then fail with only a printed stack trace.
	 */
	public static synchronized Session getSharedSession() {
		if (session == null) {
            try{
                File file = new File(requestObjCachePath);
                if(!file.exists()){file.mkdirs();};
            }catch (Exception e){

            }

			session = new Session();
		}
		return session;
	}

    private void initEmptyObj(){


        progressJson = new JSONObject();
        robjJson = new JSONObject();
    }

    /**
     * Runs once storage permission is confirmed. It writes the device guid file, lets CommonUtil
     * record the permission and create directories, and then, while this instance has not yet
     * loaded from external storage, moves the old inner files to the current paths and loads them.
     * Only the external branch of updateRobjAndProgress sets hasUpdateLocalObj, so inner-storage
     * loads do not block a later copy.
     */
    public synchronized void whenHasSDCheckAndInitRObjAndProgress(){
        //程序有存储权限才读取逐渐字段路径，否则使用内部存储空间
        SystemDevice.getInstance().generateGuidToFile();
        CommonUtil.setSDPermissionAndCreateDirs();
        if(!hasUpdateLocalObj){
            //只复制一次内部存储的路径
            copyLastInnerObjToSD();
            updateRobjAndProgress();
        }
    }

    /**
     * Fallback when storage access is refused. It switches CommonUtil to inner storage, recomputes
     * the paths, then reloads both caches under atomLockObj, so saveToCacheFile cannot write a
     * file between the two reads.
     */
    private synchronized void changeExternalToInner(){

        CommonUtil.changeExternalToInner();

        updateStaticFiled();

        synchronized (atomLockObj) {
        progressJson = generateCacheJson(pgfilename);
        robjJson = generateCacheJson(robjfilename);
        }
    }

    /**
     * Order matters: the permission state, directories and root must be switched before
     * updateStaticFiled computes the paths, and updateRobjAndProgress then loads from the new
     * location.
     */
    private synchronized void changeInnerToExternal(){
        //程序有存储权限才读取逐渐字段路径，否则使用内部存储空间
        CommonUtil.setSDPermissionAndCreateDirs();
        CommonUtil.changeInnerToExternal();

        updateStaticFiled();

        updateRobjAndProgress();
    }

    /**
     * Opens the screen that requests all-files access and reports the outcome to listener
     * asynchronously, whenever that activity calls back. On a grant it clears the shown-dialog
     * flag so a later loss of access can prompt again, then moves the caches to external storage.
     * On a denial it falls back to inner storage.
     */
    public void gotoReqManagerStorage(final Context context, final CheckExternalListener listener){

        ReqExternalManagerActivity.startActivity(context, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                SystemDevice.getInstance().generateGuidToFile();

                updateShowReqDialogFlag(context, false);

                changeInnerToExternal();

                if (listener != null) {listener.onPermissionGranted(true);};
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                changeExternalToInner();
                if (listener != null) {listener.onPermissionGranted(false);};
            }
        });

    }

    /**
     * A null context returns without ever calling the listener. The rest of the method splits
     * between the all-files manager grant and the runtime WRITE_EXTERNAL_STORAGE request.
     */
    public void checkAndRequireExternalStorage(final Context context, final CheckExternalListener listener) {
        if(context == null) {
            return;
        }

        // Both conditions must hold. For example, an app targeting 30 on an API 30 device takes
        // the all-files branch, but the same app on an API 29 device takes the runtime-permission
        // branch, because SDK_INT must exceed Q.
        if (context.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.P && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // Already granted: clear the shown-dialog flag, load the caches from external storage
            // and report success.
            if(Environment.isExternalStorageManager()){
                updateShowReqDialogFlag(context, false);
                whenHasSDCheckAndInitRObjAndProgress();
                if (listener != null) {listener.onPermissionGranted(true);};
            }else {

                // The explanatory dialog appears only while the preference flag is false. After
                // that, missing access silently falls back to inner storage and reports false.
                if(!hasShowReqDialog(context)) {
                    //targetSdkVersion 大于28且系统版本大于29时，需要使用All Files权限。
                    MMAlert.showAlertDialog(context, context.getString(R.string.permission_manager_storage_title), context.getString(R.string.permission_manager_storage_message)
                            , R.string.permission_manager_storage_go_setting, R.string.permission_manager_storage_cancel, new MMAlert.OnAlertSelectId() {
                                @Override
                                public void onClick(int whichButton) {
                                    // Only button id 102 leads to the all-files request screen;
                                    // every other id falls back to inner storage and reports
                                    // false.
                                    if (whichButton == 102) {
                                        gotoReqManagerStorage(context, listener);
                                    } else {
                                        changeExternalToInner();
                                        if (listener != null) {listener.onPermissionGranted(false);};
                                    }
                                }
                            }, false, false, true);
                    // Recorded as soon as the dialog is shown, before any button is chosen.
                    updateShowReqDialogFlag(context, true);
                }else {
                    changeExternalToInner();
                    if (listener != null) {listener.onPermissionGranted(false);};
                }

            }
        }else {
            //targetSdkVersion 不大于28或系统版本不大于29时，申请存储写权限
            AcTedRxPermission.with(context)
                    .setRationaleTitle(R.string.permission_title)
                    .setRationaleConfirmText(R.string.permission_confirm)
                    .setRationaleMessage(R.string.permission_storage_message)
                    .setDeniedMessage("无访问设备存储权限，请在【设置】中开启")
                    .setGotoSettingButtonText("设置")
                    .setDeniedCloseButtonText("关闭")
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request()
                    .subscribe(new Action1<TedPermissionResult>() {
                        @Override
                        public void call(TedPermissionResult result) {
                            // Goes through the shared instance rather than this one, so it still
                            // reaches the current singleton if getCurrentAccount has replaced it.
                            if (result.isGranted()) {
                                Session.getSharedSession().whenHasSDCheckAndInitRObjAndProgress();
                                if (listener != null) {listener.onPermissionGranted(true);};
                            } else {
                                // This branch only forwards the denied permissions and leaves the
                                // storage location as it is.
                                if (listener != null) {listener.onPermissionDenied(result.getDeniedPermissions());};
                            }
                        }
                    }, new Action1<Throwable>() {
                        // An error from the permission request produces no listener callback at
                        // all.
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * Reads show_require_external_storage, which defaults to false, so the dialog can appear once
     * on a fresh install.
     */
    private boolean hasShowReqDialog(Context context){
        return PreferencesUtils.loadPrefBoolean(context, "show_require_external_storage", false);
    }

    private void updateShowReqDialogFlag(Context context, boolean flag){
        PreferencesUtils.savePrefBooleanWriteable(context, "show_require_external_storage", flag);
    }
    /**
     * Per-instance flag set once the caches have been loaded from external storage; while it is
     * true, whenHasSDCheckAndInitRObjAndProgress skips the copy and reload.
     */
    private boolean hasUpdateLocalObj = false;

    /**
     * Migrates robj.json and pg.json from the old songs directory to the current paths. Each file
     * is handled separately, so a failed copy of one does not stop the other.
     */
    private void copyLastInnerObjToSD(){
        String oldRobjFile = CommonUtil.getOldSongsDir() + "robj.json";
        String oldPgFile = CommonUtil.getOldSongsDir() + "pg.json";
        checkAndCopyFile(oldRobjFile, robjfilename);
        checkAndCopyFile(oldPgFile, pgfilename);
    };

    /**
     * Example: if the source was modified at 1000 and the target at 2000, nothing is copied and
     * the source is deleted. If the target is at 1000 or absent, the source is copied and then
     * deleted.
     */
    private void checkAndCopyFile(String sourcePath, String target){
        File sourceFile = new File(sourcePath);
        File targetFile = new File(target);

        //如果原始文件存在，且target不存在或不比原始文件新，进行拷贝。如果target比原始文件更新，那么代表数据存储已经在外部存储了（防止误操作的情况），不进行拷贝。
        if (sourceFile.exists()) {
            // Equal timestamps still copy. The source is deleted when the copy ran or was skipped
            // because the target was newer; it is kept when the copy failed.
            if(!targetFile.exists() || (targetFile.lastModified() <= sourceFile.lastModified())){
                try {
                    FileUtils.copyFile(sourceFile, targetFile);
                }catch (Exception e) {
                    return;
                }
            }
            //清理原始文件
            sourceFile.delete();
        }
    }

    /**
     * Reloads both caches from disk under atomLockObj. External storage uses the paths as they
     * stand and marks the instance as loaded, while inner storage recomputes the paths first. When
     * neither flag is set, the in-memory objects stay unchanged.
     */
    public void updateRobjAndProgress(){
        synchronized (atomLockObj){
            if(CommonUtil.hasSDPermission) {
                progressJson = generateCacheJson(pgfilename);
                robjJson = generateCacheJson(robjfilename);
                hasUpdateLocalObj = true;
            }else if(CommonUtil.useInnerStorage){
                updateStaticFiled();
                progressJson = generateCacheJson(pgfilename);
                robjJson = generateCacheJson(robjfilename);
            }
        }
    }

	/**
	 * Null and anonymous accounts are ignored, and so is a call while a non-anonymous account with
	 * another uid is current. Otherwise the account is saved, the top database account is reloaded
	 * as current, and setDefaultAPI runs twice: first inside useTopCacheAccount for the database
	 * account, then for the passed account, whose credentials win.
	 */
	public synchronized void addAccount(Account account) {
		if(account == null){
			return;
		}
		if(account.isAnonymous()){
			// 这是未登录用户，故 do nothing
			return;
		}
		
		if(currentAccount != null && !currentAccount.isAnonymous() && !currentAccount.uid.equals(account.uid)){
			return;
		}
		
		ULog.d(TAG,"add Account: "+ account);
		saveAccount(account);
		
		// 更新顶端的 Account
		useTopCacheAccount();

		// 更新 defaultAPI, 供其他页面使用。
		setDefaultAPI(account);
        updateShareSig();
	}
	
	/**
	 * Same guards and order as the one-argument form. With refresh true, the saved object is
	 * refreshed and then the account reloaded from the database is refreshed too.
	 */
	public synchronized void addAccount(Account account, boolean refresh) {
		if (account == null) {
			return;
		}
		if (account.isAnonymous()) {
			// 这是未登录用户，故 do nothing
			return;
		}

		if (currentAccount != null && !currentAccount.isAnonymous()
				&& !currentAccount.uid.equals(account.uid)) {
			return;
		}

		ULog.d(TAG,"update add Account: " + account);
		saveAccount(account, refresh);

		// 更新顶端的 Account
		useTopCacheAccount(refresh);

		// 更新 defaultAPI, 供其他页面使用。
		setDefaultAPI(account);
        updateShareSig();

    }

	/**
	 * Re-reads the top database account as current and applies its credentials, without the uid
	 * guard of addAccount.
	 */
	public void updateAccount(){
		useTopCacheAccount();
		setDefaultAPI(currentAccount);
	}
	
	/**
	 * Sets the static current account first, then stores its uid in preferences and the full
	 * account in the database that useTopCacheAccount reads from.
	 */
	private void saveAccount(Account account){
		
		currentAccount = account;
        ULog.d(TAG,"saveAccount uid ="+account.uid);
        ULog.d(TAG,"saveAccount: JSON_TEXT: " +currentAccount.uid+"; "+currentAccount.userName+"; "+currentAccount.nickname+"; "+currentAccount.gender);
	    KShareApplication context = KShareApplication.getInstance();
	    PreferencesUtils.savePrefStringWriteable(context,KEY_UID,account.uid);
	    DBManager.getInstance(context).saveAccount(account);
	}
	
	private void saveAccount(Account account, boolean refresh){
		
		saveAccount(account);
		// Refreshes only a non-anonymous account, and only when the caller asked for it.
		if(currentAccount != null && refresh && !currentAccount.isAnonymous()){
			// 	更新本地用户数据
			currentAccount.refresh();
		}
	}

	/**
	 * Acts only on a signed-in account. The account is deleted from the database by uid, the
	 * stored uid becomes -1, and currentAccount becomes an Account with an empty uid, so
	 * getCurrentAccount does not rebuild the session afterwards.
	 */
	public void deleteAccount(){
		if (currentAccount == null || currentAccount.isAnonymous()) {
			return;
		}

		KShareApplication context = KShareApplication.getInstance();
		DBManager.getInstance(context).deleteAccount(currentAccount.uid);

        PreferencesUtils.savePrefStringWriteable(context, KEY_UID, "-1");

		currentAccount = new Account("");
		// 更新 defaultAPI, 供其他页面使用。
		setDefaultAPI(currentAccount);
        updateShareSig();
    }

    /**
     * Lazy load: if either cache is still empty, whether because no storage decision has been made
     * or because a file was missing or empty, both are read from disk again.
     */
    private void checkObjProgress(){
        if(robjJson.length() == 0 || progressJson.length() == 0){
            updateRobjAndProgress();
        }
    }

    /**
     * There is no matching removal; listeners drop out when they are collected. A listener added
     * twice is notified twice.
     */
    public void addProgressListener(SessionProgressListener listener){


        WeakReference weakReference = new WeakReference(listener);

        mListeners.add(weakReference);
    }

    /**
     * Reads the whole file, joining lines without separators, and parses the result. A missing
     * file, an empty file or unparsable content each yield an empty object. A read error after
     * opening leaves the text read so far, which is then parsed.
     */
    private JSONObject generateCacheJson(String filename) {
		File file = new File(filename);

		// Starts as {} so a missing file parses to an empty object; once the file exists, it is
		// replaced by an empty builder.
		StringBuilder input = new StringBuilder("{}");
		if (file.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String line = "";
				input = new StringBuilder(line);
				try {
					while ((line = reader.readLine()) != null) {
						input.append(line);
					}
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// 空文件按空对象处理
			if (input.length() == 0) {
				input = new StringBuilder("{}");
			}
		}
		try {
            return new JSONObject(input.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}

    /**
     * Each constant's string is the key in both robj.json (request lists) and pg.json (progress
     * maps), so renaming one orphans the data already cached under it.
     */
    public enum SessionCacheType {
        Channel4Download("channel4download_list"), Channel4Upload(
                "channel4upload_list"),DynamicVideoUpLoad("dynamic_video_upload");
        private String mName;

        SessionCacheType(String name) {
            mName = name;
        }

        public String getString() {
            return mName;
        }
    }
	public Account getAccount() {
		return currentAccount;
	}

	/**
	 * Returns null when the channel key is absent or not an array, and otherwise one decoded
	 * object per entry. Entries that owner.fromJson cannot decode are skipped, so the list can be
	 * shorter than the array.
	 */
	public List<Object> getCacheObjects(SessionCacheType channel,
										RequestObj.RequestCoding owner) {
		try {

            checkObjProgress();

			JSONArray downloads = robjJson.getJSONArray(channel.getString());

			ArrayList<Object> list = new ArrayList<Object>();
			int len = downloads.length();
			for (int i = 0; i < len; i++) {
				try {
					list.add(owner.fromJson(channel,
							downloads.getJSONObject(i)));
				} catch (Exception e) {
                    // 解析数据错误.捕获
                }
			}
			return list;
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * Returns 0 when the download map or key is missing. Unlike the upload getters, it does not
	 * call checkObjProgress, so it reads only what is already in memory.
	 */
	public float getDownloadProgress(String key) {
		try {
			return (float) progressJson.getJSONObject(
					SessionCacheType.Channel4Download.getString()).getDouble(
					key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0f;
	}

	public float getUploadProgress(String key) {
		return getUploadProgress(SessionCacheType.Channel4Upload, key);

	}

    public float getDyUploadProgress(String key) {
        return getUploadProgress(SessionCacheType.DynamicVideoUpLoad, key);
    }
    /**
     * The opt lookups return 0.0 for a missing channel map or key. A stored value comes back as a
     * double, for example 0.5 read as 0.5f.
     */
    public float getUploadProgress(SessionCacheType type, String key) {
        checkObjProgress();

        try {
            JSONObject uploadProgresss = progressJson.optJSONObject(type.getString());
            if (uploadProgresss != null) {
                return (float) uploadProgresss.optDouble(key, 0.0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0f;
	}

	/**
	 * 将对象插入到对应缓存列表的最前端，并保存到文件。
	 * @param exist 是否要清除之前已存在的对象。
	 */
	private void pushCacheObject(SessionCacheType channel,
			RequestObj.RequestCoding robjectlist, boolean exist) {
		// With no list for the channel, setCacheObject creates one holding just this entry.
		// Otherwise the list is copied, matching entries are removed when exist is true, and the
		// new JSON goes to index 0, so the newest item comes first. For example, [A,B] plus a B'
		// matching B gives [B',A].
		JSONArray caches = robjJson.optJSONArray(channel.getString());
		if (caches == null) {
			setCacheObject(channel, robjectlist);
		} else {
            //保证在这个时候没有其他线程在操作这个list
            synchronized (atomObjJsonLock) {
                List<Object> lists = JSONUtil.toList(caches);
                if (exist) {
                    Iterator<Object> ite = lists.iterator();
                    while (ite.hasNext()) {
                        JSONObject o;
                        try {
                            // An entry that is not a JSON object is dropped, so the rewritten list
                            // holds only objects; the update and remove loops below do the same.
                            o = (JSONObject) ite.next();
                        } catch (Exception e) {
                            ite.remove();
                            continue;
                        }

                        if (robjectlist.match(o)) {
                            ite.remove();
                        }
                    }
                }

                lists.add(0, robjectlist.toJson());

                JSONArray newcaches = new JSONArray(lists);

                try {
                    robjJson.put(channel.getString(), newcaches);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
		}

        // Saves the whole robjJson, not just this channel. The write is serialized on atomLockObj,
        // a different lock from the one that guarded the list edit.
        saveToCacheFile(robjfilename,robjJson.toString());
	}

    /**
     * Replaces every matching entry in place, keeping order and length: [A,B,C] with a B' matching
     * B gives [A,B',C]. With no match, the list is rewritten unchanged and nothing is appended,
     * unlike setCacheObject.
     */
    private void updateCacheObject(SessionCacheType channel,
                               RequestObj.RequestCoding robjectlist) {
        JSONArray caches = robjJson.optJSONArray(channel.getString());
        if (caches == null) {
            setCacheObject(channel, robjectlist);
        } else {
            //保证在这个时候没有其他线程在操作这个list
            synchronized (atomObjJsonLock) {
                List<Object> lists = JSONUtil.toList(caches);
                Iterator<Object> ite = lists.iterator();
                while (ite.hasNext()) {
                    JSONObject o;
                    try {
                        o = (JSONObject) ite.next();
                    } catch (Exception e) {
                        ite.remove();
                        continue;
                    }
                    // indexOf finds the current element's position so that set can overwrite it
                    // there.
                    int fIndex = lists.indexOf(o);

                    if(robjectlist.match(o)) {
                        lists.set(fIndex, robjectlist.toJson());
                    }
                }

                JSONArray newcaches = new JSONArray(lists);

                try {
                    robjJson.put(channel.getString(), newcaches);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        saveToCacheFile(robjfilename,robjJson.toString());
    }

	public void putDownloadSong(RequestObj.RequestCoding song) {
		// Moves the song to the front of the download list and drops any earlier entry it matches.
		pushCacheObject(SessionCacheType.Channel4Download, song, true);
	}

	public void putUploadSong(RequestObj.RequestCoding song) {
		pushCacheObject(SessionCacheType.Channel4Upload, song, true);
	}

    public void updateUploadSong(RequestObj.RequestCoding song) {
        updateCacheObject(SessionCacheType.Channel4Upload, song);
    }

    public void putUploadDyanmicRes(RequestObj.RequestCoding song){
        pushCacheObject(SessionCacheType.DynamicVideoUpLoad, song, true);
    }

    public void updateDyanmicRes(RequestObj.RequestCoding song){
        updateCacheObject(SessionCacheType.DynamicVideoUpLoad, song);
    }

    /**
     * Unlike push and update, the whole lookup and rewrite run inside atomObjJsonLock. Returns
     * true if at least one entry matched. The file is rewritten even when nothing was removed or
     * the channel was missing.
     */
    public boolean removeCacheObject(SessionCacheType channel,
                                        RequestObj.RequestCoding object) {
            boolean hasRemove = false;
            synchronized (atomObjJsonLock) {
                JSONArray caches = robjJson.optJSONArray(channel.getString());
                if (caches != null) {
                    try {
                        List<Object> lists = JSONUtil.toList(caches);
                        Iterator<Object> ite = lists.iterator();
                        while (ite.hasNext()) {
                            JSONObject o;
                            try {
                                o = (JSONObject) ite.next();
                            } catch (Exception e) {
                                ite.remove();
                                continue;
                            }

                            if (object.match(o)) {
                                ite.remove();
                                hasRemove = true;
                            }
                        }

                        JSONArray newcaches = new JSONArray(lists);
                        robjJson.put(channel.getString(), newcaches);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        saveToCacheFile(robjfilename, robjJson.toString());
        return hasRemove;
    }

    /**
     * Serializes file writes with the cache reloads in updateRobjAndProgress and
     * changeExternalToInner.
     */
    private Object atomLockObj;
    /**
     * Truncates and rewrites the file using the platform default charset. A failure to open the
     * file (for example, a missing directory) or to write it is only printed, so callers get no
     * signal and the file can lag behind memory.
     */
    private void saveToCacheFile(String file, String content){

        synchronized (atomLockObj){
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
                try {
                    fos.write(content.getBytes());
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Guards edits of the channel lists inside robjJson.
     */
    private Object atomObjJsonLock;
    /**
     * Upsert: every matching entry is replaced in place, and if none matched, the object is
     * appended at the end, so [A,B] plus C gives [A,B,C]. A missing channel gets a new one-element
     * list. A non-object entry makes getJSONObject throw, which ends the loop, prints the error
     * and skips the append.
     */
    public void setCacheObject(SessionCacheType channel,
                               RequestObj.RequestCoding robjectlist) {
            synchronized (atomObjJsonLock) {
                JSONArray caches = robjJson.optJSONArray(channel.getString());
                try {
                    if (caches == null) {
                        caches = new JSONArray();
                        caches.put(robjectlist.toJson());
                        robjJson.put(channel.getString(), caches);
                    } else {

                        boolean hasUpdate = false;
                        for (int i = 0; i < caches.length(); i++) {

                            JSONObject addobj = caches.getJSONObject(i);
                            if (robjectlist.match(addobj)) {
                                hasUpdate = true;
                                caches.put(i, robjectlist.toJson());
                            }
                        }
                        if (!hasUpdate) {
                            caches.put(robjectlist.toJson());
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

        saveToCacheFile(robjfilename,robjJson.toString());
	}

    /**
     * Guards edits of the per-channel maps inside progressJson.
     */
    private Object atomProgressJsonLock;
	/**
	 * Creates the download map on first use. With save false, only memory changes, and the value
	 * reaches disk only when a later saving call writes the whole progressJson. Listeners are
	 * notified even when the put failed.
	 */
	public void setDownloadProgress( String key, float progress, boolean save) {
		try {
            synchronized (atomProgressJsonLock) {
                JSONObject download = progressJson
                        .optJSONObject(SessionCacheType.Channel4Download.getString());
                if (download == null) {
                    download = new JSONObject();
                    progressJson.put(SessionCacheType.Channel4Download.getString(),
                            download);
                }
                download.put(key, progress);
            }
            if(save){
                saveToCacheFile(pgfilename,progressJson.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Each live listener receives onDownloading on the caller's thread.
		for(WeakReference<SessionProgressListener> ref : mListeners){
			SessionProgressListener listener = ref.get();
			if(listener != null) listener.onDownloading();
        }
	}

	public void setDownloadProgress(String key, float progress) {
		setDownloadProgress(key, progress, false);
	}

	/**
	 * Same flow as setDownloadProgress for any channel, but listeners receive onUploading instead.
	 */
	public void setUploadProgress(SessionCacheType channel, String key,
			float progress, boolean save) {
		try {
            synchronized (atomProgressJsonLock) {
                JSONObject upload = progressJson.optJSONObject(channel.getString());
                if (upload == null) {
                    upload = new JSONObject();
                    progressJson.put(channel.getString(), upload);
                }
                upload.put(key, progress);
            }
            if (save) {
                saveToCacheFile(pgfilename, progressJson.toString());
            }
        } catch (JSONException e) {
			e.printStackTrace();
		}

		for(WeakReference<SessionProgressListener> ref : mListeners){
			SessionProgressListener listener = ref.get();
			if(listener != null) listener.onUploading();
		}
	}

	public void setUploadProgress( String key, float progress,
			boolean save) {
		setUploadProgress(SessionCacheType.Channel4Upload, key, progress, save);
	}

	public void setDyUploadProgress( String key, float progress){
        // Always persists, unlike the two-argument setDownloadProgress.
        setUploadProgress(SessionCacheType.DynamicVideoUpLoad, key, progress, true);
    }

	private void useTopCacheAccount() {
		useTopCacheAccount(false);
	}

	/**
	 * Replaces currentAccount with the database account, or a new default Account when there is
	 * none, so currentAccount is non-null afterwards. It then applies the credentials, refreshes a
	 * signed-in account if asked, and resets the notify counts if the uid changed.
	 */
	private void useTopCacheAccount(boolean refresh) {
        currentAccount = DBManager.getInstance(KShareApplication.getInstance()).getAccount();

		if (currentAccount == null) {
			currentAccount = new Account();
		}

		// 更新 defaultAPI, 供其他页面使用。
		setDefaultAPI(currentAccount);

		if (refresh && !currentAccount.isAnonymous()) {
			// 更新本地用户数据
			currentAccount.refresh();
		}

		resetNotifyCount();
    }

	/**
	 * 设置 defaultAPI, 供其他页面使用。
	 */
	private void setDefaultAPI(Account account) {
		// An anonymous account clears both the basic credentials and the token; otherwise the
		// stored user name, password hash and token are installed.
		if (account.isAnonymous()) {
			defaultAPI.setAuth(null, null);
			defaultAPI.setToken(null, true);
		} else {
			defaultAPI.setAuth(account.userName, account.passwordMd5);
			defaultAPI.setToken(account.mToken, true);
		}
	}

	private NotifyCount mNotifyCount; // 用于记录 currentAccount 相关的 NotifyCount.
	/**
	 * Created lazily for the current uid. resetNotifyCount swaps it for a new one when
	 * useTopCacheAccount brings in a different uid, so counts from one user are not shown for
	 * another.
	 */
	public NotifyCount getNotifyNum() {
		if (mNotifyCount == null) {
			mNotifyCount = new NotifyCount();
			mNotifyCount.uid = currentAccount.uid;
		}
		return mNotifyCount;
	}

	/**
	 * 如果 {@code mNotifyCount.uid} 不是当前 {@code currentAccount.uid}, 则创建新的 NotifyCount.
	 * 否则不做操作。
	 */
	private void resetNotifyCount() {
		// A null mNotifyCount is left alone; getNotifyNum creates it on first use.
		if (mNotifyCount != null && mNotifyCount.uid != null &&
				!mNotifyCount.uid.equals(currentAccount.uid)) {
			mNotifyCount = new NotifyCount();
			mNotifyCount.uid = currentAccount.uid;
		}
	}


	/**
	 * This is an inner class, so instances exist only through a Session, and every counter starts
	 * at zero.
	 */
	public class NotifyCount{
	    public String uid = "-1"; // 表示是哪个对应的 Account

		public int notifyReply;
	    public int notifyat;
		public int notifyFans;
        public int notifyFanchang;
	    public int notifySnsSina;
	    public int notifySnsQQWeiBo;
	    public int notifyRecevingGift;
	    public int notifyClubApply;
        public int notifyMessage;


        // 消息数量
	    public int notifyInterval;
	    public int friend_topic;
	    public int friend_first_topic;
	    public int family_topic;
	    public int sysytemMessage_Lixian;

	    public int count_GiftUnRead;
	    public int count_LikeUnRead;
	    public int count_FanWenUnRead;
	    public int count_feedback;
	    public int recharge_promotion;

	    /**
	     * Zeroes fifteen counters; notifyMessage, notifyInterval, count_LikeUnRead,
	     * recharge_promotion and uid keep their values.
	     */
	    public void setCountAllZero() {
	        notifyReply = 0;
	        notifyat = 0;
	        notifyFans = 0;
            notifyFanchang = 0;
	        notifySnsSina = 0;
	        notifySnsQQWeiBo = 0;
	        notifyRecevingGift = 0;
	        notifyClubApply = 0;

	        friend_topic = 0;
	        friend_first_topic = 0;
	        family_topic = 0;
	        sysytemMessage_Lixian = 0;

	        count_GiftUnRead = 0;
	        count_FanWenUnRead = 0;
	        count_feedback = 0;
	    };

        /**
         * Anonymous accounts always get false. recharge_promotion is read as seconds and scaled to
         * milliseconds. The result is true when that time is positive, not in the future, and not
         * yet recorded by isChargeEnter. For example, 1,000 seconds gives 1,000,000 ms, which is
         * in the past, so the answer rests on isChargeEnter.
         */
        public boolean hasChargeUnread() {
            if(getCurrentAccount().isAnonymous()) {
                return  false;
            }
            long timeMillis = Session.getSharedSession().getNotifyNum().recharge_promotion * 1000L;
            int time = (int) timeMillis;
            boolean hasCheck = ISp.BaseSp.getSp(KShareApplication.getInstance(), TempSp.class).isChargeEnter(time);
            boolean hasUnread = timeMillis <= System.currentTimeMillis() && timeMillis > 0 && !hasCheck;
            ULog.out("hasChargeUnread:" + hasUnread);
            return hasUnread;
        }
	}

	/**
	 * The callbacks carry no data; implementers read current values back through the progress
	 * getters.
	 */
	public interface SessionProgressListener{
		public void onDownloading();

		public void onUploading();
	}

    /**
     * Fetches asynchronously. Only on success is the signature stored, together with the uid
     * current when the response arrives, not when the request was made. A failure leaves the
     * previous value.
     */
    public void updateShareSig() {
        API.get(null,ShareApi.class).getShareSig().success(ret->{
            mShareSig.setShare_sig(ret.getShare_sig());
            mShareSig.setUid(getCurrentAccount().uid);
        });
    }
    public ShareSig getShareSig(){
        return mShareSig;
    }
    public String getWebShareSig(){
        // Returns the signature only if it was stored for the current uid, otherwise an empty
        // string, so a signature fetched for a previous user is not handed out after switching
        // accounts.
        return getCurrentAccount().uid.equals(mShareSig.getUid())?mShareSig.getShare_sig():"";
    }
}
