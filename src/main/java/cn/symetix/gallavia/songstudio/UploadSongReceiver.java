/*
 * Handles two broadcasts: an upload marks the work tab for selection, bumps the recorded-song
 * count, tells listeners to refresh and saves the attached song locally, while a share forwards
 * the attached WeiBo object to QQ Weibo sharing.
 */
package cn.symetix.gallavia.songstudio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.ULog;

public class UploadSongReceiver extends BroadcastReceiver {

	public static String ACTION_UPLOAD_SONG = "com.gallavia.action.uploadsong";
	public static String ACTION_SHARE_SONG = "com.gallavia.action.sharesong";
	@Override
	public void onReceive(Context context, Intent intent) {
		// Comparing on the constant means an intent with a null action matches neither branch and
		// is ignored.
		if(ACTION_UPLOAD_SONG.equals(intent.getAction())) {
			KShareApplication.getInstance().selectWorkFragment = true;
			KShareApplication.recordedSongCount++;
			KShareApplication.getInstance().sendBroadcast(
					new Intent("update_download_notify_broadcast"));
			ULog.d("UploadSongReceiver", intent.getAction());
			// The sender must put a Song under the key "song".
			Song song = (Song)intent.getExtras().get("song");
			song.saveLocal();
		} else if(ACTION_SHARE_SONG.equals(intent.getAction())) {
			WeiBo weibo = (WeiBo) intent.getExtras().getSerializable("weibo");
			// Only the WeiBo argument is given; all others are null.
			SnsService.doWeiboShareToQQWeibo(null, weibo, null, null, null, null);
		}
	}

}
