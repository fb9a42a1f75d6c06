/*
 * Makes sure a song's accompaniment file, and its original-vocal file when the song has one, are
 * present locally with their expected sizes before recording. Missing files are downloaded, and
 * progress and results are reported through a CheckSongListener. Check starts a background lookup
 * of the stored record, and onPostExecute then either reports success or falls into downloadSong,
 * getSongInfo, beginDownloadSong and downloadOriginal. Video invites and HeSheng songs have an
 * audio track extracted by GetAudioFile before CheckOk is sent. checkedSong, mListener and
 * mLastProgress are shared across these callbacks, and cancel swaps in a no-op listener so late
 * callbacks go nowhere.
 */
package cn.symetix.gallavia.record.realtime;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.interfaces.ISongUsabilityCallBack;
import cn.symetix.gallavia.rtmpclient.Mp4Merge;

import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

public class CheckSong {
	public final static String TAG = "CheckSong";
	private CheckDownloadTask mCheckDownload = null;
	private CheckSongListener mListener = null;
	private Song inputSong = null;
	private Song checkedSong = null;
	private Song downloadSong = null;
	private Song banzouSong = null;
	private Song updateSongInfo = null;
	/**
	 * Set from the stored copy in CheckDownloadTask.onPostExecute and compared against the
	 * refreshed updateSongInfo to detect a server-side edit.
	 */
	private long mLastEditTime = 0;
	/**
	 * Used only after a stored song has already passed the check, and errorCode is ignored.
	 * Example: stored lastEditTime 100 and refreshed 120, so the refreshed copy is marked
	 * Downloaded, saved, and ShouldUpdate fires.
	 */
	private SongInfoListener mUpdateSongInfoListener = new SongInfoListener() {

		@Override
		public void onOk(int errorCode) {

			if (mLastEditTime == updateSongInfo.lastEditTime) {
				ULog.d(TAG, "song not shouldUpdate: " + mLastEditTime);
			} else {
				ULog.d(TAG, "lasteditTime edited checkedSong: " + updateSongInfo);
				if(updateSongInfo.mSongStatus != Song.SongStatus.Downloaded) {
					updateSongInfo.mSongStatus = Song.SongStatus.Downloaded;
				}
				Channel.pushDownloadSong(updateSongInfo);
				mListener.ShouldUpdate();
			}
		}

		@Override
		public void onError() {
		}
	};

	public enum Error {
		Net_Error, File_Error, Input_Error,
	}
	
	public CheckSong(Song song) {
		this.inputSong = song;
	}
	
    interface SongInfoListener {
    	void onOk(int errorCode);
    	void onError();
    }
    
    /**
     * In a normal run preCheck comes first, then BeginDownload when a download is needed, then
     * rising Downloading values up to 100, then CheckOk or CheckError. CheckOk(1) is sent when the
     * original-vocal file fails to download or has the wrong size.
     */
    public interface CheckSongListener {
    	public void preCheck();
    	public void BeginDownload();
    	public void CheckOk(int errorCode);
    	public void CheckError(Error error);
    	public void Downloading(int progress);
    	public void ShouldUpdate();
    }
    
    /**
     * No-op listener, so the code can call mListener without null checks; Check installs it for a
     * null listener and cancel installs it to silence pending callbacks.
     */
    private class DefaultCheckSongListener implements CheckSongListener {

		@Override
		public void preCheck() {
		}

		@Override
		public void BeginDownload() {
		}

		@Override
		public void CheckOk(int error) {
		}

		@Override
		public void CheckError(Error error) {
		}

		@Override
		public void Downloading(int progress) {
		}

		@Override
		public void ShouldUpdate() {
		}
    	
    }
    
    /**
     * Returns true when it has taken over reporting by starting GetAudioFile, which sends
     * CheckOk(ret) later. Callers send CheckOk themselves only on false, so a result is reported
     * once.
     */
    private boolean checkVideoInvite(int ret) {
    	ULog.out("歌曲检查，是否是视频合唱："+(checkedSong.getMediaType()==WeiBo.MediaType.Video && checkedSong.is_invite));
    	ULog.out("歌曲检查，audioFileURL："+checkedSong.audioFileURL);
    	boolean hasInvite = false;
    	if(checkedSong.getMediaType()==WeiBo.MediaType.Video) {
    		checkedSong.videoFileURL = checkedSong.fileURL;
    	}
    	if ((checkedSong.getMediaType()==WeiBo.MediaType.Video && checkedSong.is_invite) || checkedSong.isHeSheng ) {
			new GetAudioFile(ret).execute();
			hasInvite = true;
		}
    	return hasInvite;
    }
    /**
     * Runs the extraction on a background thread and reports CheckOk(ret) on the main thread once
     * it finishes.
     */
    private class GetAudioFile extends AsyncTask<Void, Void, Void> {
    	int ret = 0;
    	public GetAudioFile(int ret) {
    		this.ret = ret;
    	}
		@Override
		protected Void doInBackground(Void... params) {
			File file = new File(checkedSong.fileURL);
    		// Writes the extracted audio next to the source. Example: fileURL /a/b/x.mp4 gives
    		// /a/b/x.mp4_audio.mp4.
    		String vs = file.getParentFile().getPath() + "/" + file.getName() + "_audio.mp4";
			checkedSong.audioFileURL = vs;
			Mp4Merge merge = new Mp4Merge();
			merge.mp4audio(checkedSong.fileURL, checkedSong.audioFileURL);
			ULog.out("歌曲转换完毕，视频文件："+checkedSong.fileURL);
			ULog.out("歌曲转换完毕，音频文件："+checkedSong.audioFileURL);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mListener != null) {
				mListener.CheckOk(ret);
			}
		}
    }
	/**
	 * Refreshes song from the server; a null song returns with no callback. For invite songs it
	 * also fetches the accompaniment by bzid and copies its info into song. It then calls onOk(0),
	 * or onOk(1) when only that second fetch failed, or onError when the main refresh failed.
	 */
	private void getSongInfo(final  Song song, final SongInfoListener listener) {

		if (song == null) {
			return;
		}
		song.setListener(new SimpleRequestListener() {

			@Override
			public void onRequestFinished(RequestObj obj) {
				super.onRequestFinished(obj);
				ULog.d(TAG, "get info ok: " + song);
				if (song.is_invite) {
					// Kept in a field so cancel can stop this request.
					banzouSong = new Song();
					banzouSong.bzid = song.bzid;

					banzouSong.setListener(new SimpleRequestListener() {

						@Override
						public void onRequestFinished(RequestObj obj) {
							super.onRequestFinished(obj);
							song.copyBanzouInfo(banzouSong);
							ULog.d(TAG, "get banzouSong info: " + banzouSong);
							ULog.d(TAG, "copybanzou info : " + song);

							if (listener != null) {
								listener.onOk(0);
							}
						}

						@Override
						public void onRequestFailed(RequestObj obj) {
							super.onRequestFailed(obj);
							ULog.d(TAG, "get banzouSong error");
							if (listener != null) {
								listener.onOk(1);
							}
						}
					});
					banzouSong.refresh();
				} else {
					if (listener != null) {
						listener.onOk(0);
					}
				}
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
				super.onRequestFailed(obj);
				if (listener != null) {
					listener.onError();
				}
			}
		});
		song.refresh();
	}

	private long totalSize = 0;
	/**
	 * Shared by the accompaniment and original downloads so the reported progress never goes
	 * backwards; each download resets it first.
	 */
	int mLastProgress = 0;

	/**
	 * Acts only when the song has an original. If the local copy already matches songSize it
	 * reports CheckOk(0) at once; otherwise it downloads to the songs directory.
	 */
	private void downloadOriginal() {
		if(checkedSong!=null && checkedSong.isHasSong ){
			ULog.d(TAG, "DownloadSongOriginal 001");
			if(!TextUtils.isEmpty(checkedSong.songLocalPath)) {
				File f = new File(checkedSong.songLocalPath);
				if(f.exists() && f.length() > 0 && f.length() == checkedSong.songSize) {
					mListener.CheckOk(0);
					return ;
				}
			}
			ULog.d(TAG, "DownloadSongOriginal 002");
			String downUrl = checkedSong.songPath;
			// Example: uid 123 saves to the songs directory as 123_original.
			final String savePath = CommonUtil.getSongsDir() + checkedSong.uid + "_original";
			ULog.d(TAG, "DownloadSongOriginal 003: " + savePath);
			mLastProgress = 0;
			KShareUtil.runAsyncTaskSave(downUrl, new OnKHttpRequestListener() {
				
				@Override
				public void requestFinished(KHttpRequest request) {
					super.requestFinished(request);
					ULog.d(TAG, "requestFinished: " + savePath);
					
					if(TextUtils.isEmpty(checkedSong.songLocalPath))
						checkedSong.songLocalPath = savePath;
					
					File f = new File(checkedSong.songLocalPath);
					long expectFile = checkedSong.songSize;
					mListener.Downloading(100);
					// An expected size of 0 counts as failure, so a record without songSize
					// reports CheckOk(1).
					if(expectFile != 0 && f.length() == checkedSong.songSize) {
						// 加密的原唱文件需要先解密
						ULog.d(TAG, "checkedSong.mCrypt: " + checkedSong.mCrypt);
						// Encrypted originals are decoded in place, overwriting the downloaded
						// file, after a 200 ms pause.
						if (checkedSong.mCrypt == 1) {
							 try {
								 Thread.sleep(200);
							 } catch(Exception e) {
								 
							 }

							File file = new File(checkedSong.songLocalPath);
							ULog.d(TAG, "begin decodefile" + checkedSong.songLocalPath + "; length: " + file.length());
							ACDec.decodeSong(checkedSong.songLocalPath, checkedSong.songLocalPath);
						}

						// Saving the record as Downloaded lets a later Check find it and skip the
						// download.
						checkedSong.mSongStatus = Song.SongStatus.Downloaded;
						Channel.pushDownloadSong(checkedSong);
						mListener.CheckOk(0);
					} else {
						mListener.CheckOk(1);
					}
				}

				@Override
				public void requestReceivedBytes(KHttpRequest request,
						long bytesReceived, float progress) {
					super.requestReceivedBytes(request, bytesReceived, progress);
					// Maps this download onto the second half of the bar. Example: progress 0.4
					// gives 20 + 50 = 70.
					int pro = (int)((progress * 100) / 2) + 50;
					ULog.d(TAG, "requestReceivedBytes: " + bytesReceived + "; progress: " + progress + "; pro: " + pro);
					if (pro > mLastProgress) {
						mLastProgress = pro;
						ULog.d(TAG, "downloading: " + pro);
						mListener.Downloading(mLastProgress);
					}
				}
				
				@Override
				public void requestFailed(KHttpRequest request) {
					ULog.d(TAG, "requestFailed" + savePath);
					super.requestFailed(request);
					mListener.CheckOk(1);
				}
			}, savePath);
			
		}
	}
	/**
	 * Skips the accompaniment download when the file exists and its length equals the parsed size.
	 * An unparsable size becomes 0, so then only an empty file counts as present.
	 */
	private void beginDownloadSong() {
		
		if (checkedSong == null) {
			return;
		}
		
		mLastProgress = 0;
		
		checkedSong.setListener(new SimpleRequestListener() {
			
			@Override
			public void onRequestFinished(RequestObj obj) {
				super.onRequestFinished(obj);
				ULog.d(TAG, "checkedSong onRequestFinished status: " + checkedSong.mSongStatus);
				ULog.out("歌曲下载完毕："+obj);
				// Invite songs never fetch the original here; other songs go on to
				// downloadOriginal when they have one.
				if(!checkedSong.is_invite && checkedSong.isHasSong) {
					ULog.d(TAG, "todo: download original");
					downloadOriginal();
				} else {
					if(!checkVideoInvite(0)){
						mListener.CheckOk(0);
					}
				}
			}
			
			@Override
			public void onRequestFailed(RequestObj obj) {
				super.onRequestFailed(obj);
				mListener.CheckError(Error.Net_Error);
			}
			
			@Override
			public void onRequesting(RequestObj obj) {
				super.onRequesting(obj);
				
				// Example: session progress 0.6 gives 60, halved to 30 when the original still
				// follows.
				int pro = (int)( Session.getSharedSession().getDownloadProgress(checkedSong.uid) * 100);
				 
				// 还要下载原唱时，伴奏只占前一半进度
				if(!checkedSong.is_invite && checkedSong.isHasSong) {
					pro = pro / 2;
				}
				
				
				if (pro > mLastProgress) {
					mLastProgress = pro;
					ULog.d(TAG, "downloading: " + pro);
					mListener.Downloading(mLastProgress);
				}
			}
		});
		ULog.d(TAG, "begin Download: " + checkedSong);
		boolean needRefresh = true;
		
		if(!TextUtils.isEmpty(checkedSong.fileURL)) {
			File fileTemp = new File(checkedSong.fileURL);
			long size = 0;
			try {
				size = Long.parseLong(checkedSong.size);
			} catch(Exception e) {
				size = 0;
			}
			if(fileTemp.exists() && fileTemp.length() == size) {
				needRefresh = false;
			}
		}
		if(needRefresh) {
			// Starts the request whose callbacks are set above.
			checkedSong.download();
		} else {
			// File already present: mark it Downloaded and save the record if it isn't already,
			// then continue as if the download had finished.
			if(checkedSong.mSongStatus != Song.SongStatus.Downloaded) {
				checkedSong.mSongStatus = Song.SongStatus.Downloaded;
				Channel.pushDownloadSong(checkedSong);
			}
			if(!checkedSong.is_invite && checkedSong.isHasSong) {
				downloadOriginal();
			} else {
				if(!checkVideoInvite(0)){
					mListener.CheckOk(0);
				}
			}
			
		}
	}
	

	/**
	 * Reports BeginDownload, refreshes info, then adopts song as checkedSong and downloads. onOk
	 * ignores errorCode, so a failed accompaniment fetch for an invite still proceeds.
	 */
	private void downloadSong(Song song) {
		if (song == null) {
			return;
		}
		mListener.BeginDownload();
		getSongInfo(song, new SongInfoListener() {
			
			@Override
			public void onOk(int errorCode) {
				checkedSong = song;
				beginDownloadSong();
			}
			
			@Override
			public void onError() {
				mListener.CheckError(Error.Net_Error);
			}
		});
	}
	
    /**
     * Clears any earlier result, so getRecordSong returns null until this check resolves. Local
     * songs that aren't HeSheng pass without any file check. A previous lookup task is cancelled
     * before a new one starts.
     */
    public void Check(CheckSongListener listener) {
    	if (listener == null) {
    		mListener = new DefaultCheckSongListener();
    	} else {
    		mListener = listener;
    	}
    	checkedSong = null;
    	
    	if (inputSong == null || TextUtils.isEmpty(inputSong.uid)) {
    		mListener.CheckError(Error.Input_Error);
    		return ;
    	}
    	ULog.d(TAG, "begin check: " + inputSong);
    	if(inputSong.isLocal && !inputSong.isHeSheng) {
    		checkedSong = inputSong;
    		mListener.CheckOk(0);
    		return ;
    	}
    	
    	if(mCheckDownload!=null) {
    		mCheckDownload.cancel(true);
    	}
    	
    	mCheckDownload = new CheckDownloadTask();
    	mCheckDownload.execute(inputSong);
    }

    /**
     * Looks up the stored record off the main thread: the upload record for HeSheng songs,
     * otherwise the download record. A null result leads to a full download of the input.
     */
    private class CheckDownloadTask extends AsyncTask<Song, Song, Song> {
    	
    	Song input = null;
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		if (mListener!=null) {
    			mListener.preCheck();
    		}
    	}
    	
		@Override
		protected Song doInBackground(Song... songs) {
			Song song = null;
			if((input = songs[0])==null) {
				return null;
			}
			ULog.d(TAG, "find local song:"+input.uid);
			ULog.d(TAG, "find local song.isHeSheng:"+input.isHeSheng);
			Song dlSong = Channel.getDownloadSong(input.uid);
			song = input.isHeSheng ? Channel.getUploadSong(input.uid) : dlSong;
			return song;
		}
		@Override
		protected void onPostExecute(Song result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// Works on a clone, so resetting its status and HeSheng flag leaves the stored
					// record as it was.
					checkedSong = (Song) result.clone();
					checkedSong.setStatus(RequestObj.RequestStatus.Default);
					checkedSong.isHeSheng = input.isHeSheng;
					mLastEditTime = checkedSong.lastEditTime;
					ULog.d(TAG, "download song lastedittime: " + mLastEditTime);
					ULog.d(TAG, "checkedSong: " + checkedSong);
					ULog.d(TAG, "checkedSong.isDownloaded: " + checkedSong.isDownloaded());
					// HeSheng songs skip the file checks and go straight to audio extraction.
					if(checkedSong.isHeSheng) {
						ULog.d(TAG, "checkedSong.和声演唱");
						if(!checkVideoInvite(0)){
							mListener.CheckOk(0);
						}
						return ;
					}
					boolean checkOk = false;
					//判断检验是否存在
					if (checkedSong.isDownloaded() && !TextUtils.isEmpty(checkedSong.fileURL)) {

						File fileTemp = new File(checkedSong.fileURL);
						// A non-numeric size throws here; the outer catch then falls back to
						// downloadSong(input).
						long size = Long.parseLong(checkedSong.size);
						if (fileTemp.exists() && fileTemp.length() > 0 && fileTemp. length() == size) {
							ULog.d(TAG, "banzou file ok: " + fileTemp.getPath() + "; hasSong: " + checkedSong.isHasSong + "; localfile: " + checkedSong.songLocalPath);
							if(checkedSong.isHasSong) {
								if(!TextUtils.isEmpty( checkedSong.songLocalPath) ) {
									File file = new File(checkedSong.songLocalPath);
									ULog.d(TAG, "local file: " + checkedSong.songLocalPath + "; size: " + checkedSong.songSize + "; file.length: " + file.length());
									// If the original is missing or the wrong size, checkOk stays
									// false and downloadSong runs. beginDownloadSong can then skip
									// the accompaniment and fetch only the original.
									if(file.exists() && file.length() > 0 && checkedSong.songSize == file.length()) {
										ULog.d(TAG, "original check ok: " + file.getPath());
										if(!checkVideoInvite(0)){
											mListener.CheckOk(0);
										}
										checkOk = true;
									}
								}
							} else {
								ULog.d(TAG, "check ok : " + checkedSong.fileURL);
								if(!checkVideoInvite(0)){
									mListener.CheckOk(0);
								}
								checkOk = true;
							}
						}
					}
					// Any failed check above reaches this point and triggers a fresh download.
					if (!checkOk) {
						downloadSong(checkedSong);
						return;
					}
					/* 歌曲存在，同时还需要更新检测歌曲，提醒用户更新 */
					try {
						// Success has already been reported; this second clone is only refreshed
						// to check for a newer server version, and its failures are ignored.
						updateSongInfo = (Song) checkedSong.clone();
						updateSongInfo.setStatus(RequestObj.RequestStatus.Default);
						getSongInfo(updateSongInfo, mUpdateSongInfoListener);
					} catch(Exception e) {
						
					}
				} catch(Exception e) {
					// Any exception during the check falls back to downloading from the input
					// song.
					e.printStackTrace();
					downloadSong(input);
				}
			} else {
				ULog.d(TAG, "song not exist!!!");
				downloadSong(input);
			}
		}
    }
    
    /**
     * The listener is replaced first, so callbacks still running after this point report nothing.
     * The load is paused only while it is unfinished.
     */
    public void cancel() {
    	mListener = new DefaultCheckSongListener();
    	if(mCheckDownload !=null)mCheckDownload.cancel(true);
    	if(checkedSong!=null && !((checkedSong.mSongStatus == Song.SongStatus.Downloaded)))checkedSong.pauseLoad();
    	if(banzouSong!=null)banzouSong.cancel();
    }
    
    public Song getRecordSong() {
    	return checkedSong;
    }
    
    /**
     * Blocks while MediaPlayer prepares the source; a song counts as usable only with a positive
     * duration. Exceptions give false, and the player is released afterwards.
     */
    public static boolean songUsability (String songUrl){
    	ULog.d(TAG, "check song: "+songUrl);
    	boolean isok = false;
    	if(TextUtils.isEmpty(songUrl)){
    		return isok;
    	}
    	MediaPlayer mp = new MediaPlayer();
    	try {
    		mp.setDataSource(songUrl);
    		mp.prepare();
    		int sum = mp.getDuration();
    		if (sum > 0 ){
    			isok = true;
    		}
    		ULog.d(TAG, "check song time: "+sum);
    	} catch (IllegalArgumentException e) {
    		e.printStackTrace();
    	} catch (IllegalStateException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	mp.release();
    	ULog.d(TAG, "check song: "+songUrl+"; ret: "+isok);
    	return isok;
    }
    
    /**
     * Runs the blocking check on the io scheduler and delivers the result on the main thread; a
     * null callback does nothing.
     */
    public static void songUsability (final String songUrl, final ISongUsabilityCallBack l){
		
		if(l==null){
			return ;
		}
		Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
				e.onNext(songUsability(songUrl));
			}
		}).subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean isok) throws Exception {
				l.songIsOk(isok);
			}
		});
	}
}
