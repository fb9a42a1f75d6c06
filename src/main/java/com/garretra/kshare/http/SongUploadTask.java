/*
 * Runs one song upload on a thread pool. upload() marks the song as requesting and hands this task
 * to the KQueue executor, and run() then reads the video size into the song and performs the
 * chosen action. The upload sends one request, parses its response into slice URLs and sends each
 * slice synchronously, retrying a failed slice up to three tries in all. Progress and outcome go
 * through wrap() as Messages to mHandler, which sets mSong.mStatus and calls mSong.mListener.
 * Between steps pauseUpload() can end the upload as canceled.
 */
package com.garretra.kshare.http;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KQueue;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj.RequestStatus;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class SongUploadTask implements Runnable {
	private final static String TAG = "SongUploadTask";
	
	/**
	 * Message codes shared by wrap() and mHandler; wrap() builds no message for msg_redirected or
	 * msg_inithttprequest, so those codes never reach the handler.
	 */
	private final static int msg_started = 0;
	private final static int msg_redirected = 1;
	private final static int msg_finished = 2;
	private final static int msg_failed = 3;
	private final static int msg_receivedBytes = 4;
	private final static int msg_sentBytes = 5;
	private final static int msg_canceled = 6;
	private final static int msg_inithttprequest = 7;
	private ThreadPoolExecutor mExecutor = null;
	
	public SongUploadTask(Song song){
		mSong = song;
		mAction = SongActions.Song_Upload;
	}

	public SongUploadTask(Song song , SongActions action){
		mSong = song;
		mAction = action;
	}
	
	/**
	 * Stores the video size as "WxH"; for example, a width of "1920" and a height of "1080" give
	 * "1920x1080". If either key is missing, parseInt throws, the inner catch prints it and
	 * aspect_ratio keeps its old value. Exceptions from creating or releasing the retriever are
	 * swallowed by the outer catch.
	 */
	private void setAspectRation(){
		if(mSong == null)
			return;
		if(TextUtils.isEmpty(mSong.fileURL))
			return;
		try {
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			try {
				media.setDataSource(mSong.fileURL);
				String width = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String height = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				int w = Integer.parseInt(width);
				int h= Integer.parseInt(height);
				mSong.aspect_ratio = String.format("%dx%d", w , h);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				media.release();
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void run() {
		// Runs on the executor thread, so the metadata read does not block the caller of upload().
		setAspectRation();
		if(mSong != null)
			executeAction(mAction);
	}
	
	/**
	 * Needs a non-null song, since its status is set before the task is queued; returns this so
	 * calls can be chained.
	 */
	public SongUploadTask upload(){
		mSong.mStatus = RequestStatus.Requesting;
		mExecutor = KQueue.defaultInstance();
		mExecutor.execute(this);
		return this;
	}
	
	/**
	 * Only msg selects the message; err, errObj and song are not read, and progress is attached as
	 * obj only for the two byte-count messages.
	 */
	private void wrap(int msg , int err , float progress , String errObj , Song song){
		Message m = null;
		switch(msg){
		case msg_started:
			m = Message.obtain(mHandler , msg_started );
			break;
		case msg_finished:
			m = Message.obtain(mHandler , msg_finished);
			break;
		case msg_failed:
			m = Message.obtain(mHandler , msg_failed);
			break;
		case msg_receivedBytes:
			m = Message.obtain(mHandler , msg_receivedBytes , Float.valueOf(progress));
			break;
		case msg_sentBytes:
			m = Message.obtain(mHandler , msg_sentBytes ,  Float.valueOf(progress));
			break;
		case msg_canceled:
			m = Message.obtain(mHandler , msg_canceled);
			break;
		case msg_redirected:
		case msg_inithttprequest:
		default:
			break;
		}
		if(m != null)
			m.sendToTarget();
	}
	
	
	/**
	 * Built without a Looper argument, so it binds to the Looper of the thread that constructs the
	 * task, and every listener callback runs on that thread; constructing on a thread without a
	 * Looper throws.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// wrap() puts no data bundle on its messages, so song falls back to mSong here.
			Song song = msg.getData().getParcelable("song");
			if(song == null)
				song = mSong;
			switch(msg.what){
			case msg_started:
				mSong.mListener.onRequestStarted(song);
				break;
			case msg_finished:
				mSong.mStatus = RequestStatus.Finished;
				mSong.mListener.onRequestFinished(song);
				break;
			case msg_failed:
				mSong.mStatus = RequestStatus.Failed;
				mSong.mListener.onRequestFailed(song);
				break;
			case msg_receivedBytes:
				mSong.duringRequest();
				mSong.mStatus = RequestStatus.Requesting;
				mSong.mListener.onRequesting(song);
				break;
			case msg_sentBytes:
				mSong.duringRequest();
				mSong.mStatus = RequestStatus.Requesting;
				mSong.mListener.onRequesting(song);
				break;
			case msg_canceled:
				mSong.mStatus = RequestStatus.Canceled;
				mSong.mListener.onRequestCancel(song);
				break;
			default:
				break;
			}
		}
	};
	
	public enum SongActions{
		Song_Upload,
		Song_Download,
	}
	
	private enum SongStatus{
		Begin,
		Loading,
		End,
		Error,
	}
	
	private SongActions mAction = SongActions.Song_Upload;
	private KHttpRequest firstHttpRequest = null;
	private Song mSong = null;
	private List<KHttpRequest> httpRequests = new ArrayList<KHttpRequest>();
	/**
	 * Set only after the slice loop, from the last failing slice's errno.
	 */
	private SongStatus mStatus = SongStatus.Begin;
	
	private void executeAction(SongActions action){
		switch(action){
		case Song_Upload:
			songUpload();
			break;
		case Song_Download:
			break;
		}
	}
	
	/**
	 * Returns true when the song was paused, after marking it canceled and posting msg_canceled;
	 * callers must stop uploading at once in that case.
	 */
	private boolean pauseUpload(){
		if(mSong.isPaused()){
			mSong.afterRequest(RequestStatus.Canceled);
			mSong.mStatus = RequestStatus.Canceled;
			wrap(msg_canceled, 0, 0, null, mSong);
			return true;
		}
		return false;
	}
	
	private void songUpload(){
		// Only the first URL the API returns is used for the opening request.
		List<KURL> urls = Session.getDefaultAPI().parse(APIKey.APIKey_Song_Upload, mSong, (Object) null);
		if(urls == null || urls.size() == 0){
			wrap(msg_failed , 0 , 0 , null , mSong);
			return;
		}
		wrap(msg_started, 0,0  ,null , mSong);
		KURL url = urls.get(0);
		ULog.out("songUpload:" + mSong);
		CopyOfKHttpRequest request = new CopyOfKHttpRequest(url , null , null);
		mSong.beforeRequest();
		request.startSynchronous();
		// Any errno other than -1000 counts as failure of the opening request.
		if(request.getErrno() != -1000){
			mSong.setErrno(request.getErrno());
			wrap(msg_failed , 0 , 0 , null , mSong);
			return;
		}
		if(pauseUpload())
			return;
		// The opening response is parsed into the slice URLs; this parse can also set
		// mSong.hasException.
		List<KURL> sliceUrls = Session.getDefaultAPI().parse(APIKey.APIKey_Song_Upload_Slice, mSong, (Object) request.getResponseString());
		if(mSong.hasException ){
			// Errno 2001 is set when the parse above flagged an exception.
			mSong.setErrno(2001);
			mSong.afterRequest(RequestStatus.Failed);
			wrap(msg_failed , 0 , 1.0f , null , mSong);
			return;
		}
		// No slices left to send is treated as a finished upload.
		if(sliceUrls == null || sliceUrls.size() == 0){
			mSong.afterRequest(RequestStatus.Finished);
			wrap(msg_finished , 0 , 1.0f , null , mSong);
			return;
		}
		Iterator<KURL> iterator = sliceUrls.iterator();
		int errno = -1000;
		int count = mSong.mSliceSize;
		// A failing slice is retried twice more; if the third try also fails its errno is kept,
		// but the loop still goes on to the remaining slices.
		while(iterator.hasNext()){
			KURL sliceUrl = iterator.next();
			CopyOfKHttpRequest slice = new CopyOfKHttpRequest(sliceUrl , null , null);
			slice.startSynchronous();
			if(slice.getErrno() != -1000){
				slice.startSynchronous();
				if(slice.getErrno() != -1000){
					slice.startSynchronous();
					if(slice.getErrno() != -1000)
						errno = slice.getErrno();
				}
			}
			String result = slice.getResponseString();
			// Each slice response, even a failed one, is parsed into mSong, which updates progress
			// and is_upload.
			Session.getDefaultAPI().parse(APIKey.APIKey_Song_Upload_Slice, mSong, result);
			if(!mSong.is_upload){
				wrap(msg_sentBytes, 0, mSong.progress, null, mSong);
			}
			if(pauseUpload())
				return;
		}
		if(errno != -1000)
			mStatus = SongStatus.Error;
		else
			mStatus = SongStatus.End;
		switch(mStatus){
		case Error:
			mSong.setErrno(errno);
			mSong.afterRequest(RequestStatus.Failed);
			wrap(msg_failed , 0 , 1.f , null , mSong );
			break;
		case End:
			mSong.afterRequest(RequestStatus.Finished);
			wrap(msg_finished , 0 , 1.f , null , mSong );
		default:
			break;
		}
	}
	
}
