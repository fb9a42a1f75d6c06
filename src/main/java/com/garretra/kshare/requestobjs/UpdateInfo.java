/*
 * Checks the server for a newer build and offers it to the user. checkUpdateInfo reads the
 * installed versionName and versionCode, prepares an update dialog and starts the update request.
 * When the request finishes and the server's version code is greater than the installed one, the
 * change log is rendered as HTML into the dialog and shown. Accepting opens appUrl with a view
 * intent, and if that throws it falls back to a system download.
 */
package com.garretra.kshare.requestobjs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.utils.PreferencesUtils;

public class UpdateInfo extends RequestObj {
	public static final String DOWNLOAD_FOLDER_NAME = "gallavia";
	public static final String DOWNLOAD_FILE_NAME = "gallavia.apk";

    public String platform = "android";
    public String currentVersion = "";
    public String currentVersionCode = "";
    public String serverVersion = "";
    public String serverVersionCode = "";
    public String changeLog = "";
    public String appUrl = "";

    public boolean error = false;
    public boolean update = false;

    public UpdateInfo(String version, String code) {
    	this.currentVersion = version;
    	this.currentVersionCode = code;
    }

    public void doUpdate() {
        this.doAPI(APIKey.APIKey_GetUpdateInfo);
    }
    public static void checkUpdateInfo(final Activity activity){
	    final ProgressDialog mProgressDialog;
	    String version = "";
	    String version_code = "";
	    try {
	    	// If the package info cannot be found, the check stops before any dialog or request is
	    	// created.
	    	int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
	    	version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
	    	version_code = versionCode + "";
	    } catch (PackageManager.NameNotFoundException e1) {
	    	e1.printStackTrace();
	    	return ;
	    }
	    mProgressDialog = new ProgressDialog(activity);
	    mProgressDialog.setMessage(activity.getResources().getString(R.string.downloading));
	    mProgressDialog.setIndeterminate(false);
	    mProgressDialog.setMax(100);
	    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    mProgressDialog.setButton(activity.getResources().getString(R.string.cancel),
	    		new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		mProgressDialog.dismiss();
	    	}});

	    final AlertDialog.Builder updateDialog = new AlertDialog.Builder(activity);
	    updateDialog.setTitle(R.string.findupdate);
	    
	    updateDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {

	    	}
	    });


		// The positive button and the request listener both capture this one instance, so they
		// read the same appUrl and version fields.
		final UpdateInfo updateInfo = new UpdateInfo(version, version_code);
	    updateDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.appUrl));
					activity.startActivity(intent);
				} catch (Exception e) {
					// 没有可打开链接的应用时改用系统下载
					if (Integer.parseInt(Build.VERSION.SDK) >= 9){
						// The download is saved in the public gallavia folder under the APK file
						// name, is allowed over mobile or Wi-Fi and is hidden from the downloads
						// UI; its id is stored in preferences under download_id.
						DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
						final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateInfo.appUrl));

						request.setTitle(activity.getString(com.umeng.umzid.R.string.app_name));
						request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI);
						request.setVisibleInDownloadsUi(false);
						request.setDestinationInExternalPublicDir("gallavia", DOWNLOAD_FILE_NAME);
						long id = downloadManager.enqueue(request);
						PreferencesUtils.savePrefLong(activity, "download_id", id);
					}
				}
			}});
		updateInfo.setListener(new RequestListener()
		{
			@Override
			public void onRequestStarted(RequestObj obj) {
			}

			@Override
			public void onRequesting(RequestObj obj) {
			}

			@Override
			public void onRequestCancel(RequestObj obj) {
			}

			@Override
			public void onRequestFinished(RequestObj obj) {
				// The dialog is shown only for an UpdateInfo whose errno is -1000 and whose server
				// version code, compared as an integer, is larger than the installed one. For
				// example, server 45 against installed 44 shows it, while 44 against 44 does not.
				// A code that is not numeric makes Integer.parseInt throw.
				if (obj.getClass() == UpdateInfo.class && obj.getErrno() == -1000) {
					final UpdateInfo update = (UpdateInfo) obj;
					if(Integer.parseInt(update.serverVersionCode)>Integer.parseInt(update.currentVersionCode)){
						String update_log = update.changeLog;
						 View view = activity.getLayoutInflater().inflate(R.layout.updatelog,null);
						 TextView textView = (TextView)view.findViewById(R.id.leastupdatelog);
						 textView.setText(Html.fromHtml(update_log));
						 updateDialog.setView(view);
						 AlertDialog dd = updateDialog.create();
						 dd.show();
					}
				}
				
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
			}
			
		});
		// The request starts only after the listener is attached, so the finished callback cannot
		// arrive before it.
		updateInfo.doUpdate();

    }
}
