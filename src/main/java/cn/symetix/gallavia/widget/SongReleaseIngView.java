/*
 * Shows one song upload as a status row, using the base release view's controls. upViewData stores
 * the Song and calls updateView, which picks one of three states: uploading with a percentage,
 * paused shown as failed, or otherwise published. The click handlers set in initView all use the
 * stored song, so they rely on upViewData having received a Song first. The retry handler casts
 * the context to Activity.
 */
package cn.symetix.gallavia.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

public class SongReleaseIngView extends DynamicReleaseIngView {
	private final static String TAG = SongReleaseIngView.class.getSimpleName();
	
	private Song song;

	public SongReleaseIngView(Context context) {
		super(context);
	}

	public SongReleaseIngView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SongReleaseIngView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView(final Context context) {
		super.initView(context);
		stateTipTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry checks login first, then network, and re-uploads only a song not yet
				// marked uploaded.
				if (Session.getCurrentAccount().isAnonymous()) {
					KShareUtil.tipLoginDialog((Activity)context);
					return;
				}
				if (!NetWorkUtil.isNetworkState((Activity)context)) {
					Toaster.showLong((Activity)context, R.string.neterror);
					return;
				}
				if (!song.is_upload) {
					song.reTryUpload();
				}
			}
		});
		
		closeIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing a published row clears isTip before handing the song to
				// Channel.pushUploadSong.
				song.isTip = false;
				Channel.pushUploadSong(song);
			}
		});
		
		cancelTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				song.isTip = false;
				// Cancel clears isTip, resets the action to Upload and pauses the transfer.
				song.mAction = Song.SongActionType.Upload;
				song.pauseLoad();
			}
		});
	}
	
	@Override
	public void upViewData(Object obj) {
		super.upViewData(obj);
		// Objects that are not a Song leave the previous song, or null, in place and skip the view
		// update.
		if (obj instanceof Song) {
			song = (Song) obj;
			updateView(song);
		}
	}
	
	public void updateView(final Song song) {
		song_name.setText(song.name);
		ULog.d(TAG, "updateView song: " + song);
		ULog.d(TAG, "updateView song: " + song.isLoading() + ", " + song.isPaused());
        if(song.isLoading()){
        	song_name.setTextColor(getResources().getColor(R.color.bb_text_dark));
        	// The upload fraction for song.uid is turned into a whole percent by truncation, so
        	// 0.456 shows "-上传中45%".
        	progressTv.setText("-上传中"+(int)(Session.getSharedSession().getUploadProgress(song.uid)*100.0F)+"%");
        	progressTv.setTextColor(getResources().getColor(R.color.bb_text_dark));
        	// While uploading, the retry tip is visible only when the song has no upload task
        	// attached.
        	if (song.songUploadTask == null) {
        		stateTipTv.setVisibility(View.VISIBLE);
        	}else {
        		stateTipTv.setVisibility(View.GONE);
			}
        	closeIv.setVisibility(View.GONE);
        	cancelTv.setVisibility(View.VISIBLE);
        	
        	setUpdateStatusIcon(song_name, null);
        	
        }else if(song.isPaused()){
        	song_name.setTextColor(getResources().getColor(R.color.bb_accent));
        	progressTv.setText("-上传失败");
        	progressTv.setTextColor(getResources().getColor(R.color.bb_accent));
        	
        	stateTipTv.setVisibility(View.VISIBLE);
        	closeIv.setVisibility(View.GONE);
        	cancelTv.setVisibility(View.VISIBLE);
        	
        	setUpdateStatusIcon(song_name, getResources().getDrawable(R.drawable.song_update_fail));
        }else{
        	song_name.setTextColor(getResources().getColor(R.color.bb_color_green));
        	progressTv.setText("-发布成功");
        	progressTv.setTextColor(getResources().getColor(R.color.bb_color_green));
        	
        	// uploadedTime is stamped only on the first published render, while pushUploadSong
        	// runs on every render in this state.
        	if (song.uploadedTime == 0) {
        		song.uploadedTime = System.currentTimeMillis();
			}
        	Channel.pushUploadSong(song);
        	stateTipTv.setVisibility(View.GONE);
        	closeIv.setVisibility(View.VISIBLE);
        	cancelTv.setVisibility(View.GONE);
        	
        	setUpdateStatusIcon(song_name, getResources().getDrawable(R.drawable.song_update_succed));
        }
	}
	
	private void setUpdateStatusIcon(TextView textView, Drawable drawable){
		if (drawable != null) {
			// setCompoundDrawables needs bounds to draw, so the drawable is sized to its minimum
			// size. A null drawable clears the left icon.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
		}
		textView.setCompoundDrawables(drawable, null, null, null); 
	}

}
