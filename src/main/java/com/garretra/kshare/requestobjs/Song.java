/*
 * Holds one song or recorded work and runs its network lifecycle. download, realUpload and refresh
 * set mAction and call doAPI. The beforeRequest, duringRequest and afterRequest hooks then branch
 * on mAction to set up file downloads, copy progress into the shared Session under uid, and record
 * the outcome in mSongStatus. Channel's download and upload lists hold the song between steps, and
 * the static is* helpers read them back by uid. The fields leave through toJson/fromJson for the
 * session cache, through writeToParcel/CREATOR and through field copies, so a new field must be
 * added to each path, in matching order.
 */
package com.garretra.kshare.requestobjs;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.bean.SongFromUser;
import cn.symetix.gallavia.umeng.RecordRecoder;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.DynamicMediaBean;
import com.garretra.kshare.cache.FSCache;
import com.garretra.kshare.cache.KCache;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.SongUploadTask;
import com.garretra.kshare.object.ClimaxSegment;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

//歌曲的类型
public class Song extends ParamSong implements RequestObj.RequestCoding, Parcelable {

	private static final long serialVersionUID = 0L;
	public static final String TAG = "Song";

	/**
	 * Separates a prefix from a full path in local-song uids. download() returns early for any uid
	 * that starts with this marker. makeLocalSongUID and getLocalSongUID write the same literal
	 * inline, so changing this constant alone does not change them.
	 */
	public static final String LOCAL_UUID_MID = "-*-";
	public static final String LOCAL_BZID = "-1";

	/**
	 * Offset that getLyricSeekTime returns for every song that is not a climax segment, in place
	 * of the stored lyricSeekTime.
	 */
	public static final int DeffaultLyricSeekTime = 1000;

	public String audioFileURL = null;//音频文件路径
	public String videoFileURL = null; //原视频
	public String eigenFileUrl = null;//特征文件
	//歌曲的的完整路径
	public String baseURL = null;

	/**
	 * Main key of the song: match compares it, Session progress is stored under it, and local file
	 * names such as getLocalBzOrZuoPinFilePath are built from it. saveLocal, updateLocal,
	 * download, upload and reTryUpload do nothing while it is empty.
	 */
	public String uid = null;
	public String tid = "";

	/**
	 * clone sets this to the copy's new uuid, so a clone never keeps the original's hash.
	 */
	public String hash = null;
	public String singer = null;
	public String size = null;
	public String path = null;
	public String fullpath = null;
	public String type = null;
	public String name = null;
	public String user_nike_name = null;
	private String shareContent = null;//分享时显示正文
	public boolean haslyric = false;// 有歌词
	public String singer_pic = null;//封面图
	public String lyric_path = null;
	public String lyricContent;
	public String enhcpath = null;//强混音乐强混音乐文件
	public int hashc = 0;

	public String real_content = null;
	public String o_tid;
	public String face_small;
	public String aspect_ratio;
	public String activityid;
	public boolean is_invite = false;
	public int is_private;
	public String bzid = null;
	/**
	 * Together with userId, this feeds getEigenUrl and getScoreUrl, and neither builds a URL while
	 * it is empty. getSongId returns it for invited songs, and its presence adds a segment to the
	 * live-record file name.
	 */
	public String fcid = null;
	/**
	 * Short media code. setMediaType writes "a", "v", "b" or "vmv", and getMediaType reads them
	 * back in any case. isImgOrTxt checks "p" and "t". writeToParcel replaces an empty value with
	 * "a" on this object before writing it.
	 */
	public String media = null;
	public String latitude = null;
	public String longitude = null;
	public String location = null;// 重庆/江北区
	public String slid = null;
	public String shareable = null;

	public boolean is_delete = false;
	public String sid = null;

	public String r_uid = null;
	public String r_bzid = null;
	public String r_content = null;
	public boolean is_hechang = false;
	/**
	 * Read by afterRequest when an upload request finishes: true marks the song Uploaded, false
	 * sends it to pauseLoad instead.
	 */
	public boolean is_upload = false;
	public String uploadCoverImg = null;
	public String uploadCoverWebP = null;
	public String uploadEigenFile = null;
	public String uploadScoreFile = null;

	//唱歌时所调用的音效参数
	public String singinglog = null;

	//  微博信息
	public WeiBo mWeiBo = null;

	public boolean needWeibo = false;  //分享
	public boolean needSinaWeibo = false;
	public boolean needTencentWeibo = false;
	public boolean needTencentQQ = false;

	public boolean needWeixin = false;//分享
	public boolean needWeixinFriends = false;
	public boolean needQQClient = false;

	public boolean canUpload = false;

	public long delayTime = 0;

	public boolean hasException = false;

	//上传切片长度
	public int mSliceSize = 0;

	// 0 - krc
	// 1 - lrc
	public int mLrctype = 1;// lrc : krc

	public boolean isLocal = false;//是否在本地的歌库

	public String mDuration = "0";

	//编辑模式保存填充的一个标识符
	public String uuid = UUID.randomUUID().toString();
	public String hepai_id;
	public String mNetLyrcUrl = "";
	public long makeTime = 0;
	public long uploadedTime = 0;

	public boolean isTip = true;

	public boolean isVideo = false;

	public boolean isAddedVideo;

	public String userId = null;

	public ChangeFaceList.Content.Result.Face.Zip recommend_face = new ChangeFaceList.Content.Result.Face.Zip();//所选的合成贴纸动画

	public String isUseFace = "";//是否使用形象

	public int jietu_position;//是否封面取第一帧 int类型0 为第一版自取一张封面 1是第一帧 2是最后一帧

	public long cut_start_time = 0;
	public long cut_end_time = 0;
	public int startLine = -1;//跟随合唱音频分段的某一段

	public int endLine = -1;

	/**
	 * Stored and serialized as is, but getLyricSeekTime returns it only when isClimax or
	 * isClimaxSong is set.
	 */
	public int lyricSeekTime;//歌词相当原唱的偏移，如果为负数，是歌词先于原唱，为正数是歌词比原唱慢

	public int custom = -1;
	// 0 - 可知
	// 1 - 不可知
	public int mCrypt = 0;//是否加密

	/**
	 * 保存前，成品的大小
	 */
	public long mSaveSize = 0;

	/**
	 * 是否计算过歌曲的分数, 内容存放在pitch FILE里面， 给微博使用
	 */
	public boolean hasPitch = false;

	public String pitchPath = null;

	public String pitchContent;

	public float score;

	// 正常	1
	// 中等	2
	// 良好	3
	// 优秀	4
	public String grade;
	public String sentenceScore;
	public float heChangScore;//合唱得分
	public float totalScore;

	public BanzouType bztype = BanzouType.Normal;
	public SongFromUser from_user; // 翻唱带来自用户的屏蔽处理。

	/**
	 * Chooses the branch taken by beforeRequest, duringRequest, afterRequest, pauseLoad and
	 * SongDefaultRequest. download sets Download, realUpload sets Upload, and refresh and
	 * getSegmentInfo set Refresh. The other doAPI callers leave it unchanged, so they run under
	 * whatever action was set last.
	 */
	public SongActionType mAction = SongActionType.Refresh;
	public SongStatus mSongStatus = SongStatus.Default;
	public ClimaxSegment mClimaxInfo;
	public boolean isClimax;//是否是高潮片段
	/**
	 * Cache for getEigenUrl. Once it holds a URL, later calls return it even if userId or fcid
	 * change.
	 */
	public String eigenUrl = null;
	/**
	 * Caller's listener that SongDefaultRequest forwards to. realUpload replaces it on every call,
	 * and reTryUpload sets it to null.
	 */
	RequestObj.RequestListener uploadListener = null;

	public boolean isHasSong = false;
	/**
	 * Local path of the media file. beforeRequest overwrites it with the uid-based songs-dir path
	 * for downloads. getMakeTime and setAspectIfNeeded read it.
	 */
	public String fileURL = null;
	public long songSize = 0;
	public String songPath = ""; //歌曲伴奏路径
	public String songLocalPath = "";//伴奏本地保存的路径

	public long lastEditTime = -1;
	public boolean isClimaxSong = false;
	public long recordDuration;

	public boolean isHeShengZuoPing = false;

	public boolean isHeSheng = false;
	public long fcts = 0;
	public String scoreparams = null;

	public GuangChang.Item item; //翻唱的作品
	public SongUploadTask songUploadTask;

	public int editByMVMode; // 是否有 后期制作

	public String mvMode = ""; // MV制作时的样式
	public int bztime;
	public String local_theme = "";
	/**
	 * Built from uuid rather than uid, so an unsaved local work still has a unique name; for uuid
	 * "abc" this gives the record dir plus "abc.mp4".
	 */
	public String getSaveFileName() {
		return CommonUtil.getRecordSongDir() + uuid + ".mp4";
	}


	public String getScoreName() {
		return CommonUtil.getRecordSongDir() + uuid + ".score";
	}

	/**
	 * Chooses the name under the record dir: true uses uuid (a local work), false uses uid. For
	 * uid "42" and false this gives record dir plus "42.pitch".
	 */
	public String getPichName(boolean localPichName) {
		return CommonUtil.getRecordSongDir() + (localPichName ? uuid : uid) + ".pitch";
	}

	//房间内直播录制歌曲保存的文件名
	public String getLiveRecordTmpSaveFileName() {
		// TextUtils.isEmpty treats null and "" alike, so both give bzid_uuid_audio.mp4, while any
		// fcid gives bzid_fcid_uuid_audio.mp4. A null bzid is written into the name as the text
		// "null" by string concatenation.
		if (TextUtils.isEmpty(fcid)) {
			// 点歌带伴奏
			return CommonUtil.getRoomRecordSongTmpDir() + bzid + "_" + uuid + "_audio.mp4";
		}
		// 合唱
		return CommonUtil.getRoomRecordSongTmpDir() + bzid + "_" + fcid + "_" + uuid + "_audio.mp4";
	}

	//歌词相当原唱的偏移
	public int getLyricSeekTime() {
		// Either climax flag makes the stored offset count; otherwise the fixed default is
		// returned, whatever lyricSeekTime holds.
		return (isClimax || isClimaxSong) ? lyricSeekTime : DeffaultLyricSeekTime;
	}

	/**
	 * Order of precedence: invited songs return fcid even when it is empty; others return a
	 * non-empty bzid, and fall back to uid. Example: is_invite false, bzid "", uid "u1" gives
	 * "u1".
	 */
	public String getSongId() {
		if (is_invite) // Is HeChang
			return fcid;

		if (TextUtils.isEmpty(bzid))
			return uid;

		return bzid;
	}

	@Override
	public Object getObj() {
		return this;
	}

	public Song() {
	}

	/**
	 * After super.clone the copy gets a new random uuid, and hash is set to the same value. The
	 * uuid-based paths (getSaveFileName, getScoreName, the pre-save paths) of the copy therefore
	 * differ from the original's.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		Song o = null;
		o = (Song) super.clone();
		//副本使用新的uuid和hash
		o.uuid = UUID.randomUUID().toString();
		o.hash = o.uuid;
		return o;
	}

	/**
	 * Sets only the two paths; fromJson uses this with nulls and then fills every other field
	 * itself.
	 */
	public Song(String url, String baseurl) {
		this.fileURL = url;
		this.baseURL = baseurl;
	}

	public boolean isInvite() {
		return is_invite;
	}

	//是否私密合唱
	public boolean isPrivateHeChang() {
		// All four conditions must hold: a chorus song, owned by a user other than the current
		// account, with is_private exactly 1, and invited. The current account is dereferenced
		// without a null check.
		return is_hechang && !TextUtils.equals(userId, Session.getCurrentAccount().uid) && is_private == 1 && isInvite();
	}

	/**
	 * Clears both climax flags, so getLyricSeekTime returns the default offset from then on.
	 */
	public void reset() {
		isClimax = false;
		isClimaxSong = false;
		mClimaxInfo = null;
	}

	public long getMakeTime() {
		if (makeTime > 0)
			return makeTime;

		// 未记录制作时间时使用文件的修改时间（秒）
		makeTime = new File(fileURL).lastModified() / 1000;
		// File.lastModified gives milliseconds, and dividing by 1000 gives seconds. A missing file
		// gives 0, which leaves makeTime at 0, so the next call looks at the file again. fileURL
		// must be non-null here, because new File(null) throws NullPointerException.
		return makeTime;
	}

	// 是否清唱伴奏
	public boolean isQingChang() {
		// Compares bzid with two fixed ids only; any other value, null included, gives false.
		return "11161759".equals(bzid) || "69228354".equals(bzid);
	}

	/**
	 * Maps the enum to the letter code that getMediaType reads. Any other value leaves media
	 * unchanged.
	 */
	public void setMediaType(WeiBo.MediaType mediaType) {
		switch (mediaType) {
			case Audio:
				media = "a";
				break;
			case Video:
				media = "v";
				break;
			case Both:
				media = "b";
				break;
			case VideoHeMissVideo:
				media = "vmv";
				break;
			default:
				break;
		}
	}

	/**
	 * True when the media type counts as video and editByMVMode is anything other than 1.
	 */
	public boolean isVideoNotMV() {
		return getMediaType().isVideo() && editByMVMode != 1;
	}

	/**
	 * Null, empty and unknown codes all fall back to Audio. Examples: "V" gives Video, "vmv" gives
	 * VideoHeMissVideo, and "p" gives Audio.
	 */
	public WeiBo.MediaType getMediaType() {
		if (TextUtils.isEmpty(media) || media.equalsIgnoreCase("a"))
			return WeiBo.MediaType.Audio;
		if (media.equalsIgnoreCase("v"))
			return WeiBo.MediaType.Video;
		if (media.equalsIgnoreCase("b"))
			return WeiBo.MediaType.Both;
		if (media.equalsIgnoreCase("vmv"))
			return WeiBo.MediaType.VideoHeMissVideo;
		return WeiBo.MediaType.Audio;
	}

	/**
	 * Cached lazily: the first non-empty result of the API call is kept, and an empty result makes
	 * the next call ask again.
	 */
	public String getNetLyrc() {
		if (TextUtils.isEmpty(mNetLyrcUrl))
			mNetLyrcUrl = doAPI(APIKey.APIKey_GetNetLyrcURL);

		return mNetLyrcUrl;
	}

	/**
	 * Not cached; each call runs the API call again.
	 */
	public String getSingerPic() {
		return doAPI(APIKey.APIKey_GetSongPicURL);
	}

	/**
	 * Does nothing when uid is empty. The status is reset to Default before the push, so the
	 * stored work is not shown as loading or uploaded.
	 */
	public void saveLocal() {
		ULog.d(TAG, "save song==" + this);
		if (TextUtils.isEmpty(uid))
			return;

		mSongStatus = SongStatus.Default;
		Channel.pushUploadSong(this);
	}

	/**
	 * Same as saveLocal; it has no separate temporary path.
	 */
	public void tmpSaveLocal() {
		saveLocal();
	}

	/**
	 * Same guard and status reset as saveLocal, but it updates the existing entry in the upload
	 * list rather than pushing a new one.
	 */
	public void updateLocal() {
		if (TextUtils.isEmpty(uid))
			return;

		mSongStatus = SongStatus.Default;
		Channel.updateUploadSong(this);
	}

	public void initStatus() {
		this.mSongStatus = SongStatus.Default;
	}

	public boolean isDefault() {
		return mSongStatus == SongStatus.Default;
	}

	public boolean isLoading() {
		return mSongStatus == SongStatus.Loading;
	}

	public boolean isDownloaded() {
		return mSongStatus == SongStatus.Downloaded;
	}

	public boolean isDownloadError() {
		return mSongStatus == SongStatus.DownloadError;
	}

	public boolean isUploaded() {
		return mSongStatus == SongStatus.Uploaded;
	}

	public boolean isPaused() {
		return mSongStatus == SongStatus.Paused;
	}

	/**
	 * Only the first song Channel returns for this uid is checked; a null or empty list gives
	 * false. The other static status helpers below use the same pattern against the download or
	 * upload list.
	 */
	public static boolean isDownLoading(String songUid) {
		List<Song> songs = Channel.getDownloadSongs(songUid);
		if (songs == null || songs.size() == 0)
			return false;
		return songs.get(0).isLoading();
	}

	public static boolean isUpLoading(String songUid) {
		List<Song> songs = Channel.getUploadSongs(songUid);
		if (songs == null || songs.size() == 0)
			return false;
		return songs.get(0).isLoading();
	}

	public static boolean isDownloaded(String songUid) {
		List<Song> songs = Channel.getDownloadSongs(songUid);
		if (songs == null || songs.size() == 0)
			return false;
		return songs.get(0).isDownloaded();
	}

	public static boolean isUploaded(String songUid) {
		List<Song> songs = Channel.getUploadSongs(songUid);
		if (songs == null || songs.size() == 0)
			return false;
		return songs.get(0).isUploaded();
	}

	public static boolean isDownloadError(String songUid) {
		List<Song> songs = Channel.getDownloadSongs(songUid);
		if (songs == null || songs.size() == 0)
			return false;
		return songs.get(0).isDownloadError();
	}

	public static boolean isDownloadPaused(String songUid) {
		List<Song> songs = Channel.getDownloadSongs(songUid);
		if (songs == null || songs.size() == 0)
			return false;
		return songs.get(0).isPaused();
	}

	public static boolean isUploadPaused(String songUid) {
		List<Song> songs = Channel.getUploadSongs(songUid);
		if (songs == null || songs.size() == 0)
			return false;
		return songs.get(0).isPaused();
	}

	/**
	 * Returns early for an empty uid or a local uid that starts with the marker. mAction is set
	 * before doAPI so that the request hooks take the Download branch, which sets up the file
	 * download in beforeRequest and checks the size in afterRequest.
	 */
	public void download(final boolean bPauseFirst) {
		if (TextUtils.isEmpty(uid))
			return;
		try {
			if (uid.startsWith(LOCAL_UUID_MID))

				return;
		} catch (Exception ex) {
			return;
		}
		this.mAction = SongActionType.Download;
		setShowErrorLog(true);
		doAPI(APIKey.APIKey_Song_Download);
		this.mSongStatus = SongStatus.Loading;
		Channel.pushDownloadSong(this);

		// With bPauseFirst the stored progress is kept; for example, 0.4 is written back as 0.4
		// and the download resumes from there. Without it, progress restarts at 0.
		if (bPauseFirst) {
			float downDo =
				  Session.getSharedSession().getDownloadProgress(uid);
			Session.getSharedSession().setDownloadProgress(uid, downDo);
		} else {
			Session.getSharedSession().setDownloadProgress(uid, 0.0F);
		}
		sendDownloadBroadcast(this);

		KShareUtil.runAsyncTask(lyric_path, null, CommonUtil.getSongLyricPath());
	}

	/**
	 * The URL built here is used only as a guard: without userId and fcid nothing is requested.
	 * doAPI with the eigen key makes beforeRequest save the result to getLocalEigenFilePath.
	 */
	public void downloadEigen() {
		ULog.out("Eigen:" + this);
		String downloadEigenFileUrl = getEigenUrl();
		ULog.d(TAG, "eigen: " + downloadEigenFileUrl);
		if (TextUtils.isEmpty(downloadEigenFileUrl))
			return;
		doAPI(APIKey.APIKey_FanChang_Get_Eigen);
	}

	/**
	 * Unlike downloadEigen it has no guard, so the request runs even when userId or fcid are
	 * empty.
	 */
	public void downloadScore() {
		ULog.out("downloadScore:" + this);
		doAPI(APIKey.APIKey_FanChang_Get_Score);
	}

	public void getSongInfoFromItem(GuangChang.Item item) {
		this.item = item;
		doAPI(APIKey.APIKey_Song_Info_Item);
	}

	/**
	 * Refresh makes the request hooks skip both the download and the upload handling.
	 */
	public void getSegmentInfo() {
		this.mAction = SongActionType.Refresh;
		doAPI(APIKey.APIKey_Segment_Info);
	}

	/**
	 * Resumes from any saved progress, the same as download(true).
	 */
	public void download() {
		download(true);
	}

	/**
	 * Sends the app-wide download notification intent with add_tip_count set to true; download()
	 * calls it right after pushing the song into the download list.
	 */
	public void sendDownloadBroadcast(final Song song) {
		Intent intentRefresh =
			  new Intent("update_download_notify_broadcast");
		intentRefresh.putExtra("add_tip_count", true);
		ULog.d("add_tip_count", "add_tip_count");
		KShareApplication.getInstance().sendBroadcast(intentRefresh);
	}

	/**
	 * Does nothing while the song is paused or loading, so it fires only after afterRequest has
	 * set the status to Downloaded.
	 */
	public void sendDownloadOKBroadcast(final Song song) {
		if (song.isPaused() || song.isLoading())
			return;

		Intent intentRefresh =
			  new Intent("update_downloaded_notify_broadcast");
		KShareApplication.getInstance().sendBroadcast(intentRefresh);
	}

	public void removeDownload() {
		Session.getSharedSession().removeCacheObject(
			  Session.SessionCacheType.Channel4Download, this);
	}

	/**
	 * Returns whatever Session reports for removing this song from the upload cache.
	 */
	public boolean removeUpload() {
		return Session.getSharedSession().removeCacheObject(
			  Session.SessionCacheType.Channel4Upload, this);
	}

	/**
	 * Unlike upload, it skips the Loading and Finished checks and passes no listener, so the
	 * caller gets no callbacks. Without a network it only shows a toast.
	 */
	public void reTryUpload() {
		if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance())) {
			Toaster.showLongToast("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
			return;
		}
		ULog.out("uploadtest.status=" + mStatus);
		if (TextUtils.isEmpty(uid))
			return;

		realUpload(null);
	}

	/**
	 * Guards in order: a network must be present, uid must be set, and the song must be neither
	 * loading nor already finished as a request. Any failed guard returns without a callback.
	 */
	public void upload(final RequestObj.RequestListener requestListener) {
		if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance())) {
			Toaster.showLongToast("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
			return;
		}
		ULog.out("uploadtest.status=" + mStatus);
		if (TextUtils.isEmpty(uid))
			return;

		if (mSongStatus == SongStatus.Loading
			  || mStatus == RequestObj.RequestStatus.Finished)
			return;

		realUpload(requestListener);
	}

	/**
	 * r_bzid falls back to uid when bzid is empty; for example bzid "" and uid "u9" give r_bzid
	 * "u9". r_uid always comes from the current account.
	 */
	public void realUpload(final RequestObj.RequestListener requestListener) {
		if (TextUtils.isEmpty(bzid))
			r_bzid = uid;
		else
			r_bzid = bzid;

		r_uid = Session.getCurrentAccount().uid;
		this.mAction = SongActionType.Upload;
		this.uploadListener = requestListener;
		// The request's own listener is replaced by SongDefaultRequest, which forwards to
		// uploadListener. Callers must therefore pass their listener through upload rather than
		// setListener, or it will be overwritten.
		this.setListener(new SongDefaultRequest());
		// The status is set to Loading before the upload task starts, so a second upload() call
		// during the transfer hits the Loading guard.
		this.mSongStatus = SongStatus.Loading;

		songUploadTask =
			  new SongUploadTask(this, SongUploadTask.SongActions.Song_Upload)
					.upload();
		Channel.pushUploadSong(this);

		// progress is loaded from Session so that a resumed upload continues from the saved
		// fraction instead of 0.
		progress = Session.getSharedSession().getUploadProgress(uid);
		Session.getSharedSession().setUploadProgress(uid, progress, true);
	}

	/**
	 * Wraps every request callback. When mAction is Upload it first runs the upload side effects
	 * for finish or failure, then passes each callback on to uploadListener if one is set.
	 */
	private class SongDefaultRequest extends SimpleRequestListener {

		@Override
		public void onRequestFinished(final RequestObj req) {
			super.onRequestFinished(req);
			switch (mAction) {
				case Upload:
					RecordRecoder.on_studio_publish(KShareApplication
								.getInstance(),
						  Song.this.getMediaType() == WeiBo.MediaType.Video,
						  true);// 发布作品
					ULog.d(TAG, "Upload End");
					// Order after a successful upload: cover image (which also triggers the
					// delayed list refresh), eigen file, score file, then the upload event with
					// fcid, uid and delayTime. The three post steps each skip their upload when
					// mWeiBo is null.
					postConvertImage();
					postEigenFile();
					postScoreFile();
					new Event().uploadSongJust(fcid, uid, "" + delayTime);
					// No success toast for songs recorded in a room (saveSceneTag "1").
					if (!isRecordInRoom()) {
						Toaster.showShortToast(R.string.upload_ok);
					}
					break;
				default:
					break;
			}
			if (uploadListener != null)
				uploadListener.onRequestFinished(req);
		}

		@Override
		public void onRequestFailed(final RequestObj req) {
			super.onRequestFailed(req);
			switch (mAction) {
				case Upload:
					// The toast text comes from the request's error number and error object.
					Toaster.showShortToast(ContextError.getErrorString(
						  getErrno(), getErrObj()));
					RecordRecoder.on_studio_publish(KShareApplication
								.getInstance(),
						  Song.this.getMediaType() == WeiBo.MediaType.Video,
						  false);// 发布作品
					break;
				default:
					break;
			}
			if (uploadListener != null)
				uploadListener.onRequestFailed(req);
		}

		@Override
		public void onRequestStarted(final RequestObj req) {
			super.onRequestStarted(req);
			if (uploadListener != null)
				uploadListener.onRequestStarted(req);
		}

		@Override
		public void onRequesting(final RequestObj req) {
			super.onRequesting(req);
			if (uploadListener != null)
				uploadListener.onRequesting(req);
		}

		@Override
		public void onRequestCancel(final RequestObj req) {
			super.onRequestCancel(req);
			if (uploadListener != null)
				uploadListener.onRequestCancel(req);
		}

	}

	/**
	 * Invited songs query the chorus info endpoint and all others query the song info endpoint;
	 * both run under the Refresh action.
	 */
	public void refresh() {
		this.mAction = SongActionType.Refresh;
		if (this.is_invite)
			doAPI(APIKey.APIKey_FanChang_Info);
		else
			doAPI(APIKey.APIKey_Song_Info);
	}

	/**
	 * Paths under the songs dir keyed by uid. For uid "123" they are "123", "123_original" and
	 * "123.eigen". beforeRequest downloads into the first and the eigen request into the third.
	 */
	public String getLocalBzOrZuoPinFilePath() {
		return CommonUtil.getSongsDir() + uid;
	}

	public String getLocalSongOriginFilePath() {
		return CommonUtil.getSongsDir() + uid + "_original";
	}

	public String getLocalEigenFilePath() {
		return CommonUtil.getSongsDir() + uid + ".eigen";
	}

	/**
	 * Returns null while userId or fcid is empty. Otherwise it builds the eigen API URL once with
	 * query params uid=userId and fcid=fcid, and keeps it in eigenUrl.
	 */
	public String getEigenUrl() {
		ULog.d(TAG, "userId: " + userId + "; fcid: " + fcid);
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(fcid)) {
			return null;
		}
		if (TextUtils.isEmpty(eigenUrl)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", userId);
			params.put("fcid", fcid);
			eigenUrl =
				  KURL.urlEncode(
						UrlConfig.urlForApiKey(
							  APIKey.APIKey_FanChang_Get_Eigen),
						params,
						false);
		}
		return eigenUrl;
	}

	/**
	 * Same inputs and null rule as getEigenUrl, but the URL is rebuilt on every call and not
	 * cached.
	 */
	public String getScoreUrl() {
		ULog.d(TAG, "userId: " + userId + "; fcid: " + fcid);
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(fcid)) {
			return null;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("fcid", fcid);
		String scoreUrl =
			  KURL.urlEncode(
					UrlConfig.urlForApiKey(APIKey.APIKey_FanChang_Get_Score),
					params,
					false);
		ULog.out("downloadScore:" + scoreUrl);
		return scoreUrl;
	}

	/**
	 * Cancels the request first, then marks the song Paused and stores its place. An upload whose
	 * progress is still 0 takes the saved Session value instead: saved 0.6 with progress 0 keeps
	 * 0.6 rather than overwriting it with 0. Under Refresh only the cancel and the status change
	 * happen.
	 */
	public void pauseLoad() {
		cancel();
		this.mSongStatus = SongStatus.Paused;
		switch (mAction) {
			case Download:
				Channel.pushDownloadSong(this);
				Session.getSharedSession().setDownloadProgress(uid, progress,
					  true);
				break;
			case Upload:
				if (progress == 0) {
					progress =
						  Session.getSharedSession().getUploadProgress(uid);
				}
				Channel.pushUploadSong(this);
				Session.getSharedSession().setUploadProgress(uid, progress,
					  true);
				break;
			default:
				break;
		}
	}

	/**
	 * Always reads the upload progress from Session, whatever mAction is.
	 */
	@Override
	public float getProgress() {
		return Session.getSharedSession()
			  .getUploadProgress(uid);
	}

	/**
	 * Compares the JSON "uid" as a string, using "-1" when the key is missing. A null object gives
	 * false, and a missing key matches only a song whose uid is "-1".
	 */
	@Override
	public boolean match(final JSONObject jSon) {
		boolean ret = false;
		if (jSon != null) {
			String v = jSon.optString("uid", "-1");
			ULog.d(TAG, "sid=" + v + "  uid=" + this.uid);
			if (v.equals(this.uid)) {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public boolean match(final Object target) {
		// A non-Song target gives false; for a Song, equals is called on the target's uid, so that
		// uid must be non-null.
		return target instanceof Song && ((Song) target).uid.equals(uid);
	}

	/**
	 * Copies only the accompaniment data: encryption flag, lyric and pitch info, edit time, bztime
	 * and duration. A null argument changes nothing.
	 */
	public void copyBanzouInfo(Song other) {
		if (other == null)
			return;
		this.mCrypt = other.mCrypt;
		this.haslyric = other.haslyric;
		this.lyric_path = other.lyric_path;
		this.hasPitch = other.hasPitch;
		this.pitchPath = other.pitchPath;
		lastEditTime = other.lastEditTime;
		bztime = other.bztime;
		mDuration = other.mDuration;
	}

	/**
	 * Builds a new Song, which gets its own random uuid, and copies the listed metadata only. uid,
	 * status, uuid and the upload and share fields are left at their defaults. songOther must be
	 * non-null.
	 */
	public static Song copySong(Song songOther) {
		Song song = new Song();
		song.mLrctype = songOther.mLrctype;
		song.bztype = songOther.bztype;
		song.bzid = songOther.bzid;
		song.lastEditTime = songOther.lastEditTime;
		song.isHasSong = songOther.isHasSong;
		song.singer_pic = songOther.singer_pic;
		song.songPath = songOther.songPath;
		song.size = songOther.size;
		song.songSize = songOther.songSize;
		song.haslyric = songOther.haslyric;
		song.singer = songOther.singer;
		song.name = songOther.name;
		song.mCrypt = songOther.mCrypt;
		song.sid = songOther.sid;
		song.fullpath = songOther.fullpath;
		song.pitchPath = songOther.pitchPath;
		song.type = songOther.type;
		song.lyric_path = songOther.lyric_path;
		song.hasPitch = songOther.hasPitch;
		song.fcid = songOther.fcid;
		song.mLrctype = songOther.mLrctype;
		song.from_user = songOther.from_user;
		song.bztime = songOther.bztime;
		song.mDuration = songOther.mDuration;

		return song;
	}


	/**
	 * The JSON keys are not always the field names (fileurl, singerpic, lrcpath, needweibo and
	 * others), and fromJson must read the same keys. org.json's put with a null value removes the
	 * key, so null strings such as hepai_id or userId are simply left out.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject jSon = new JSONObject();
		try {
			if (null != this.uid)
				jSon.put("uid", this.uid);

			if (null != this.path)
				jSon.put("path", this.path);

			if (null != this.fullpath)
				jSon.put("fullpath", this.fullpath);

			if (null != this.fileURL)
				jSon.put("fileurl", this.fileURL);

			if (null != this.audioFileURL)
				jSon.put("audioFileURL", this.audioFileURL);

			if (null != this.videoFileURL)
				jSon.put("videoFileURL", this.videoFileURL);

			if (null != this.baseURL)
				jSon.put("baseurl", this.baseURL);

			if (null != this.hash)
				jSon.put("hash", this.hash);

			if (null != this.size)
				jSon.put("size", this.size);

			if (null != this.singer)
				jSon.put("singer", this.singer);

			if (null != this.type)
				jSon.put("type", this.type);

			if (null != this.name)
				jSon.put("name", this.name);

			if (null != this.singer_pic)
				jSon.put("singerpic", this.singer_pic);

			if (null != this.lyric_path)
				jSon.put("lrcpath", this.lyric_path);

			// The status is stored as its integer code, which fromJson turns back with
			// SongStatus.getStatus.
			if (null != mStatus)
				jSon.put("status", this.mSongStatus.intValue());

			if (fullpath != null) {
				jSon.put("fullpath", fullpath);
			}

			if (uuid != null) {
				jSon.put("uuid", uuid);
			}

			if (bzid != null) {
				jSon.put("bzid", bzid);
			}

			if (fcid != null) {
				jSon.put("fcid", fcid);
			}

			jSon.put("bztime", bztime);

			jSon.put("is_private", this.is_private);

			jSon.put("isVideo", this.isVideo);

			jSon.put("isAddedVideo", this.isAddedVideo);

			jSon.put("is_invite", this.is_invite);

			jSon.put("needweibo", this.needWeibo);

			jSon.put("needsinaweibo", this.needSinaWeibo);

			jSon.put("needtencentweibo", this.needTencentWeibo);

			jSon.put("needtencentqq", this.needTencentQQ);

			if (uploadCoverImg != null) {
				jSon.put("upload_cover_img", uploadCoverImg);
			}
			if (uploadCoverWebP != null) {
				jSon.put("upload_cover_webp", uploadCoverWebP);
				ULog.d(TAG, "push webp: " + uploadCoverWebP);
			}

			jSon.put("is_hechang", this.is_hechang);

			jSon.put("hepai_id", hepai_id);

			jSon.put("delaytime", this.delayTime);

			jSon.put("content", this.r_content);

			jSon.put("needweixin", this.needWeixin);

			jSon.put("needweixinfriends", this.needWeixinFriends);

			jSon.put("needqqclient", this.needQQClient);

			jSon.put("lrctype", this.mLrctype);

			// When mWeiBo is present, serializing overwrites tid, user_nike_name and shareContent
			// on this object with mWeiBo's values before they are written.
			if (mWeiBo != null) {
				tid = mWeiBo.tid;
				user_nike_name = mWeiBo.nickname;
				shareContent = mWeiBo.real_content;
			}
			jSon.put("o_tid", this.o_tid);
			jSon.put("tid", this.tid);
			jSon.put("user_nike_name", this.user_nike_name);
			jSon.put("share_content", this.shareContent);

			if (media != null) {
				jSon.put("media", this.media);
			}

			jSon.put("maketime", this.makeTime);

			jSon.put("is_tip", this.isTip);

			jSon.put("userid", this.userId);

			jSon.put("eigenfile", this.eigenFileUrl);

			jSon.put("local_eigen", this.uploadEigenFile);

			jSon.put("local_score", this.uploadScoreFile);

			jSon.put("jietu_position", this.jietu_position);

			jSon.put("isUseFace", this.isUseFace);

			// ----------mv合唱制作部分---------//
			jSon.put("cut_start_time", this.cut_start_time);

			jSon.put("cut_end_time", this.cut_end_time);

			jSon.put("startLine", this.startLine);
			jSon.put("endLine", this.endLine);
			jSon.put("lyricSeekTime", this.lyricSeekTime);
			//--------作品/歌曲保存部分---------//
			jSon.put("crypt", this.mCrypt);

			jSon.put("save_size", this.mSaveSize);

			jSon.put("hasPitch", this.hasPitch);

			jSon.put("pitchPath", this.pitchPath);

			jSon.put("score", this.score);

			jSon.put("totalScore", this.totalScore);

			jSon.put("grade", this.grade);

			jSon.put("hassong", isHasSong);

			jSon.put("songsize", songSize);

			jSon.put("songpath", songPath);

			jSon.put("songlocalpath", songLocalPath);

			jSon.put("lastedittime", lastEditTime);

			jSon.put("isClimaxSong", isClimaxSong);

			jSon.put("recordDuration", recordDuration);

			jSon.put("sid", sid);

			jSon.put("real_content", real_content);

			jSon.put("face_small", face_small);

			jSon.put("duration", mDuration);

			jSon.put("saveSceneTag", saveSceneTag);

			jSon.put("hcUserName", hcUserName);

			jSon.put("hcUid", hcUid);

			jSon.put("enhcpath", enhcpath);

			jSon.put("hadOpenOriginal", hadOpenOriginal);

			jSon.put("paramRenSheng", paramRenSheng);

			jSon.put("aRecordRequire", aRecordRequire);
			jSon.put("paramMvId", paramMvId);
			jSon.put("paramOnCamera", paramOnCamera);
			jSon.put("singinglog", singinglog);

			jSon.put("beautyEffectParams", beautyEffectParams);

			jSon.put("changesong", changesong);

			//--------作品/歌曲保存部分---------//

			jSon.put("theme_template_id", theme_template_id);

			jSon.put("isHeShengZuoPing", isHeShengZuoPing);

			jSon.put("fcts", fcts);

			jSon.put("scoreparams", scoreparams);

			jSon.put("editByMVMode", editByMVMode);

			jSon.put("mvMode", mvMode);

			jSon.put("istmpsaved", istmpsaved);

			jSon.put("istmpsonghasTiped", istmpsonghasTiped);

			jSon.put("hasLocalVideo", hasLocalVideo);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jSon;
	}

	/**
	 * Returns a new Song and leaves this instance unchanged. cacheType only decides whether the
	 * upload-only block near the end is read. optString returns "" for a missing key, so most
	 * absent strings come back as "" rather than null.
	 */
	@Override
	public Object fromJson(Session.SessionCacheType cacheType,
		JSONObject jSon) {
		Song song = new Song(null, null);

		song.uid = jSon.optString("uid");

		song.path = jSon.optString("path");

		song.fileURL = jSon.optString("fileurl");

		song.audioFileURL = jSon.optString("audioFileURL");

		song.videoFileURL = jSon.optString("videoFileURL");

		song.baseURL = jSon.optString("baseurl");

		song.hash = jSon.optString("hash");

		song.size = jSon.optString("size");

		try {
			// The single-argument URLDecoder.decode uses the platform default charset and turns
			// '+' into a space. A malformed escape throws, and the raw text is kept instead:
			// "a%2Bb" gives "a+b", while "50%" stays "50%".
			song.singer = URLDecoder.decode(jSon.optString("singer"));
		} catch (Exception exception) {
			song.singer = jSon.optString("singer");
		}

		song.type = jSon.optString("type");

		song.name = jSon.optString("name");

		song.singer_pic = jSon.optString("singerpic");

		song.lyric_path = jSon.optString("lrcpath");

		// A missing key gives code 0, which is Default.
		song.mSongStatus = SongStatus.getStatus(jSon.optInt("status"));

		song.fullpath = jSon.optString("fullpath");

		song.uuid = jSon.optString("uuid");

		song.bzid = jSon.optString("bzid");

		song.fcid = jSon.optString("fcid");

		song.is_private = jSon.optInt("is_private");

		song.isVideo = jSon.optBoolean("isVideo");

		song.isAddedVideo = jSon.optBoolean("isAddedVideo");

		song.is_invite = jSon.optBoolean("is_invite");

		song.needWeibo = jSon.optBoolean("needweibo");

		song.needSinaWeibo = jSon.optBoolean("needsinaweibo");

		song.needTencentWeibo = jSon.optBoolean("needtencentweibo");

		song.needTencentQQ = jSon.optBoolean("needtencentqq");

		// Checking opt for null leaves these fields null when the key is absent, instead of the ""
		// that optString would give; postConvertImage relies on that null check.
		if (jSon.opt("upload_cover_img") != null) {
			song.uploadCoverImg = jSon.optString("upload_cover_img");
		}
		if (jSon.opt("upload_cover_webp") != null) {
			song.uploadCoverWebP = jSon.optString("upload_cover_webp");
		}

		song.is_hechang = jSon.optBoolean("is_hechang", false); //合唱标识
		song.hepai_id = jSon.optString("hepai_id");

		song.delayTime = jSon.optLong("delaytime", 0);

		song.r_content = jSon.optString("content");

		song.needWeixin = jSon.optBoolean("needweixin", false);

		song.needWeixinFriends = jSon.optBoolean("needweixinfriends", false);

		song.needQQClient = jSon.optBoolean("needqqclient", false);

		song.mLrctype = jSon.optInt("lrctype", 1);

		song.media = jSon.optString("media");

		song.makeTime = jSon.optLong("maketime", 0);

		// These fallbacks apply only when the key is missing and come from the new Song's initial
		// values, so o_tid stays null and tid stays "".
		song.o_tid = jSon.optString("o_tid", song.o_tid);
		song.tid = jSon.optString("tid", song.tid);
		song.user_nike_name =
			  jSon.optString("user_nike_name", song.user_nike_name);
		song.shareContent =
			  jSon.optString("share_content", song.shareContent);

		// Defaults to true, matching the field's initializer.
		song.isTip = jSon.optBoolean("is_tip", true);

		song.userId = jSon.optString("userid");

		song.eigenFileUrl = jSon.optString("eigenfile");

		song.uploadEigenFile = jSon.optString("local_eigen");

		song.uploadScoreFile = jSon.optString("local_score");

		song.jietu_position = jSon.optInt("jietu_position");

		song.isUseFace = jSon.optString("isUseFace");

		song.cut_start_time = jSon.optLong("cut_start_time", 0);

		song.cut_end_time = jSon.optLong("cut_end_time", 0);

		// -1 is kept as the "no line" default, the same as the field initializers.
		song.startLine = jSon.optInt("startLine", -1);
		song.endLine = jSon.optInt("endLine", -1);

		song.lyricSeekTime =
			  jSon.optInt("lyricSeekTime", 0);
		song.mCrypt = jSon.optInt("crypt", 0);

		song.mSaveSize = jSon.optLong("save_size", 0);

		song.hasPitch = jSon.optBoolean("hasPitch", false);

		song.pitchPath = jSon.optString("pitchPath");

		song.score = (float) jSon.optDouble("score", 0.0f);

		song.totalScore = (float) jSon.optDouble("totalScore", 0.0f);

		song.grade = jSon.optString("grade");

		song.isHasSong = jSon.optBoolean("hassong", false);

		song.songSize = jSon.optLong("songsize", 0);

		song.songPath = jSon.optString("songpath");

		song.songLocalPath = jSon.optString("songlocalpath");

		song.lastEditTime = jSon.optLong("lastedittime", -1);

		song.isHeShengZuoPing = jSon.optBoolean("isHeShengZuoPing", false);

		song.fcts = jSon.optLong("fcts", 0);

		song.scoreparams = jSon.optString("scoreparams");

		song.editByMVMode = jSon.optInt("editByMVMode");
		song.mvMode = jSon.optString("mvMode");

		song.isClimaxSong = jSon.optBoolean("isClimaxSong", false);

		song.recordDuration = jSon.optLong("recordDuration", 0);

		song.sid = jSon.optString("sid");

		song.aspect_ratio = jSon.optString("aspect_ratio");

		song.real_content = jSon.optString("real_content");

		song.face_small = jSon.optString("face_small");

		song.bztime = jSon.optInt("bztime", 0);

		song.mDuration = jSon.optString("duration", "0");

		song.saveSceneTag = jSon.optString("saveSceneTag", "0");

		song.hcUserName = jSon.optString("hcUserName", "");

		song.hcUid = jSon.optString("hcUid", "");

		song.enhcpath = jSon.optString("enhcpath", "");

		song.hadOpenOriginal = jSon.optBoolean("hadOpenOriginal");

		song.paramRenSheng = jSon.optString("paramRenSheng");

		song.paramMvId = jSon.optString("paramMvId");

		// These fields are restored only from the upload cache; songs read from any other cache
		// type keep their defaults for them.
		if (cacheType == Session.SessionCacheType.Channel4Upload) {

			song.aRecordRequire = jSon.optString("aRecordRequire");

			song.paramOnCamera = jSon.optString("paramOnCamera");

			song.singinglog = jSon.optString("singinglog");

			song.changesong = jSon.optInt("changesong", 0);
			song.theme_template_id = jSon.optString("theme_template_id");
			// The fallbacks here come from the instance fromJson is called on, not from the new
			// song.
			song.istmpsaved = jSon.optBoolean("istmpsaved", istmpsaved);
			song.istmpsonghasTiped =
				  jSon.optBoolean("istmpsonghasTiped", istmpsonghasTiped);

			song.hasLocalVideo = jSon.optInt("hasLocalVideo", 0);
		}
		return song;
	}

	// 是否显示等待码
	public boolean isShowUploadLoading() {
		// True when any of the three share flags is set.
		return needWeixin || needWeixinFriends || needQQClient;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Builds a new WeiBo from the song's fields on each call and does not touch mWeiBo. An empty
	 * nickname falls back to the current account's, and hepai is 1 or 0 from isHePai.
	 */
	public WeiBo getWeiBo() {
		WeiBo wb = new WeiBo();
		wb.o_tid = o_tid;
		wb.tid = tid;
		wb.nickname = user_nike_name;
		if (TextUtils.isEmpty(wb.nickname))
			wb.nickname = Session.getCurrentAccount().nickname;

		wb.real_content = shareContent;
		wb.bzid = bzid;
		wb.fcid = fcid;
		wb.uid = uid;
		wb.song_url = baseURL;
		wb.lyrc_url = lyric_path;
		wb.singer_pic = singer_pic;
		wb.uploadImg = uploadCoverImg;
		wb.song_name = name;
		wb.song_singer = singer;
		wb.is_private = is_private;
		wb.media = media;
		wb.hepai = isHePai() ? 1 : 0;
		if (isHePai()) {
			// For a hepai song with no share text, a default text is formatted from the resource
			// string with hcUserName.
			if(TextUtils.isEmpty(wb.real_content)){
				wb.real_content = String.format(KShareApplication.getInstance().getString(R.string.fmt_hp_share), hcUserName);
			}
		}

		ULog.d(TAG, "weibo.fcid = " + wb.fcid + ";" + wb.toString());

		// A hepai song also gets face_small as face and one media entry holding the cover, aspect
		// ratio, baseURL and media code.
		if (isHePai()) {
			wb.face = face_small;

			wb.mediaContent = new LinkedList<>();
			DynamicMediaBean bean = new DynamicMediaBean();
			bean.setCover(face_small);
			bean.setResolution(aspect_ratio);
			bean.setUrl(baseURL);
			bean.setType(media);
			wb.mediaContent.add(bean);
		}

		return wb;
	}

	/**
	 * Two separate switches: the first branches on mAction and sets up the accompaniment or work
	 * download, the second on mApiKey and sets up the eigen download. Both use an always-use-cache
	 * policy backed by FSCache and write to a local file.
	 */
	@Override
	public void beforeRequest() {
		super.beforeRequest();
		ULog.d(TAG, "beforeRequest: " + mApiKey);
		switch (mAction) {
			case Download: {
				KCache cache = new KCache();
				cache.setCachePolicy(KCache.CachePolicy.Cache_Policy_AlwaysUseCache);
				cache.setCacheAgent(new KCache.ICache[]{FSCache.getInstance()});
				getRequest().setCache(cache);
				getRequest().setFileDownload(true);

				// fileURL is replaced with the uid-based local path, so afterRequest checks and
				// decodes the same file the request writes to.
				fileURL = getLocalBzOrZuoPinFilePath();

				getRequest().destPath = fileURL;
				ULog.d(TAG, "download to " + fileURL);
				break;
			}
			default:
				break;
		}

		// Switching on a null enum throws NullPointerException, so a request without an API key
		// stops here.
		if (null == mApiKey)
			return;
		switch (mApiKey) {
			case APIKey_FanChang_Get_Eigen:
				KCache cache = new KCache();
				cache.setCachePolicy(KCache.CachePolicy.Cache_Policy_AlwaysUseCache);
				cache.setCacheAgent(new KCache.ICache[]{FSCache.getInstance()});
				getRequest().setCache(cache);
				getRequest().setFileDownload(true);

				// eigenFileUrl now holds the local target path, and toJson persists it under
				// "eigenfile".
				eigenFileUrl = getLocalEigenFilePath();
				getRequest().destPath = eigenFileUrl;
				ULog.d(TAG, "download to " + eigenFileUrl);
				break;
			default:
				break;
		}
	}

	/**
	 * Copies the request's current progress into Session on each call; Refresh requests store
	 * nothing.
	 */
	@Override
	public void duringRequest() {
		switch (mAction) {
			case Download:
				Session.getSharedSession().setDownloadProgress(uid, progress);
				break;
			case Upload:
				Session.getSharedSession().setUploadProgress(uid, progress, true);
				break;
			default:
				break;
		}
	}

	/**
	 * Always returns false. Finished downloads are checked for size, decoded if needed and marked
	 * Downloaded; finished uploads are marked Uploaded or paused; failed and canceled transfers
	 * both end in pauseLoad.
	 */
	@Override
	public boolean afterRequest(final RequestObj.RequestStatus status) {
		ULog.d(TAG, "----------------afterRequest--------");
		if (status == RequestObj.RequestStatus.Finished) {
			switch (this.mAction) {
				case Download:
					// fileURL is rebuilt if it is empty, so the size check always looks at the
					// uid-based file.
					if (TextUtils.isEmpty(fileURL)) {
						fileURL = getLocalBzOrZuoPinFilePath();
					}
					File file = new File(fileURL);

					long byteNum = 0;

					try {
						// A missing or non-numeric size leaves byteNum at 0, which skips the check
						// below.
						byteNum = Long.parseLong(size);
					} catch (Exception e) {
					}

					// The check applies only when the expected size is over 100 bytes. Example:
					// size "5000" with a 4990-byte file gives DownloadError and errno -11, while
					// size "80" is never checked.
					if ((byteNum > 100) && (file.length() != byteNum)) {
						mSongStatus = SongStatus.DownloadError;
						Channel.pushDownloadSong(this);
						setErrno(-11);
						KShareUtil.showToast(
							  KShareApplication.getInstance(),
							  ContextError.getErrorString(getErrno(),
									getErrObj()));
						return false;
					}
					ULog.d("KURL", "song.crypt: " + mCrypt + "; fileUrl: " + fileURL);
					// Only encrypted, non-invite songs are decoded. The code waits 200 ms, reopens
					// the file, and decodes it onto the same path, replacing the downloaded bytes.
					if (mCrypt == 1 && !this.is_invite) {
						try {
							Thread.sleep(200);
						} catch (Exception e) {
						}
						file = new File(fileURL);

						ULog.d("KURL",
							  "begin decodefile" + fileURL + "; length: "
									+ file.length());
						ACDec.decodeSong(fileURL, fileURL);
					}
					// The status is set to Downloaded before the broadcast, because
					// sendDownloadOKBroadcast does nothing while the song is paused or loading.
					mSongStatus = SongStatus.Downloaded;
					Channel.pushDownloadSong(this);
					Session.getSharedSession().setDownloadProgress(uid, 1,
						  true);
					new Event("download", "download", bzid).SendEvent();

					sendDownloadOKBroadcast(this);
					break;
				case Upload:
					ULog.d(TAG, "----------------afterRequest--isupload------" + is_upload);
					// On a finished upload, is_upload true marks the song Uploaded, stores
					// progress 1 and starts the share step; is_upload false treats the result as a
					// pause.
					if (is_upload) {
						this.mSongStatus = SongStatus.Uploaded;
						// The list update is posted to the main looper, so it runs later, after
						// postWeiBo has already been called on this thread.
						new Handler(Looper.getMainLooper()).post(() -> Channel.pushUploadSong(this));
						Session.getSharedSession()
							  .setUploadProgress(uid, 1, true);
						postWeiBo();
					} else
						this.pauseLoad();
					break;
			}
		} else if (status == RequestObj.RequestStatus.Failed) {
			// Failures are turned into pauses through pauseLoad, so the song can be resumed rather
			// than being left in an error state.
			switch (this.mAction) {
				case Upload:
				case Download:
					this.pauseLoad();
					break;
			}
		} else if (status == RequestObj.RequestStatus.Canceled) {
			// pauseLoad calls cancel() again and sets Paused itself as well.
			this.mSongStatus = SongStatus.Paused;
			switch (this.mAction) {
				case Upload:
				case Download:
					this.pauseLoad();
					break;
			}
		}
		return false;
	}

	/**
	 * Does nothing unless needWeibo is set. Cover data is fetched only when mWeiBo exists, but the
	 * needSinaWeibo share is still called with mWeiBo as it is, even when it is null.
	 */
	public void postWeiBo() {
		ULog.d(TAG, "postWeiBo");
		if (this.needWeibo) {
			if (mWeiBo != null) {
				mWeiBo.getCoverImageUrl();
				mWeiBo.getCoverImageData();
			}
			if (this.needSinaWeibo) {
				SnsService.doWeiBoShareToSina(
					  KShareApplication.getInstance()
							.getApplicationContext(), null,
					  mWeiBo, null, null, null);
			}
		}
	}

	/**
	 * A list refresh happens on every path: after the cover upload finishes or fails, or at once
	 * when there is no cover or no mWeiBo. The WebP path is passed only when it is non-empty.
	 */
	public void postConvertImage() {
		ULog.d(TAG, "postConvertImage: " + mWeiBo);
		if (uploadCoverImg != null && mWeiBo != null) {
			mWeiBo.uploadImg = uploadCoverImg;
			if (!TextUtils.isEmpty(uploadCoverWebP)) {
				mWeiBo.uploadWebP = uploadCoverWebP;
			}
			mWeiBo.setListener(new SimpleRequestListener() {
				@Override public void onRequestFinished(RequestObj reqObj) {
					super.onRequestFinished(reqObj);
					postRefreshList();
				}

				@Override public void onRequestFailed(RequestObj reqObj) {
					super.onRequestFailed(reqObj);
					postRefreshList();
				}
			});
			mWeiBo.postCoverImage();
		} else {
			postRefreshList();
		}
	}

	public void postEigenFile() {
		ULog.d(TAG, "postEigenFile: " + mWeiBo);
		if (uploadEigenFile != null && mWeiBo != null) {
			mWeiBo.uploadEigen = uploadEigenFile;
			// The post goes through a new WeiBo that carries only uid, fcid and the eigen path;
			// mWeiBo also keeps that path.
			WeiBo weiBo = new WeiBo();
			weiBo.uid = mWeiBo.uid;
			weiBo.fcid = mWeiBo.fcid;
			weiBo.uploadEigen = mWeiBo.uploadEigen;
			ULog.d(TAG, "post eigen file: " + mWeiBo.uploadEigen);
			weiBo.postEigenFile();
		}
	}

	/**
	 * Same pattern as postEigenFile, for the score file.
	 */
	public void postScoreFile() {
		if (uploadScoreFile != null && mWeiBo != null) {
			mWeiBo.uploadScore = uploadScoreFile;
			WeiBo weiBo = new WeiBo();
			weiBo.uid = mWeiBo.uid;
			weiBo.fcid = mWeiBo.fcid;
			weiBo.uploadScore = mWeiBo.uploadScore;
			ULog.out("post score file: " + mWeiBo.uploadScore);
			weiBo.postScoreFile();
		}
	}

	private void postRefreshList() {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one. The refresh broadcast is sent after 2000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intentRefresh = new Intent(
					  "BROADCAST_REFRESH_WEIBO_LIST");
				KShareApplication.getInstance().sendBroadcast(intentRefresh);
			}
		}, 2000);
	}

	/**
	 * Example: ("x", "/a/b.mp3") gives "x-*-/a/b.mp3".
	 */
	public static String makeLocalSongUID(String subfix, String fullpath) {
		return subfix + "-*-" + fullpath;
	}

	public static String getLocalSongUID(String Song_UID) {
		String subfix = null;
		if (!TextUtils.isEmpty(Song_UID)) {
			int pos = Song_UID.indexOf("-*-");
			// Requires pos > 0, so a uid without the marker, or one that starts with it, gives
			// null. Example: "x-*-/a" gives "x", and "-*-/a" gives null.
			if (pos > 0)
				subfix = Song_UID.substring(0, pos);
		}
		return subfix;
	}

	public boolean isEncode() {
		return this.mCrypt == 1;
	}

	/**
	 * 是否分段合唱
	 *
	 * @return
	 */
	public boolean isNotSlice() {
        // Both cut times at 0 mean the whole song; any non-zero start or end makes isSlice true.
        return (cut_start_time == 0
                && cut_end_time == 0);
	}

	public boolean isSlice() {
		return !isNotSlice();
	}

	/**
	 * Neither invited nor a chorus.
	 */
	public boolean isSingle() {
		return !this.is_invite && !this.is_hechang;
	}

	/**
	 * isRecordInRoom compares this with "1"; both JSON and parcel carry it.
	 */
	public String saveSceneTag = "0";// 录制时的场景标识0:正常合成  1:在房间内录制的歌曲

	public String hcUserName = "";// 合唱对象的用户名

	public String hcUid = "";// 合唱对象的UID

	public boolean hadOpenOriginal;

	public String paramRenSheng;

	/**
	 * Stays null until set; getRecordFileURL then defaults it to recording.mp4 in the record temp
	 * dir and keeps that value.
	 */
	private String recordFileURL;

	public String beautyEffectParams;// 录制时按顺序记录下用于合成的美颜参数

	public String theme_template_ids;

	public String theme_template_id;

	public String song_source;

	/**
	 * 是否1:1
	 *
	 * @return
	 */
	public boolean isVideo11() {
		// Empty means square. For "WxH" the two numbers are compared: "720x1280" gives false. Text
		// that does not parse, or has no second part such as "720", is caught and counts as
		// square.
		if (TextUtils.isEmpty(aspect_ratio)) {
			return true;
		}
		boolean isSquare = true;
		try {
			String[] strings = aspect_ratio.split("x");

			int width = Integer.parseInt(strings[0]);
			int height = Integer.parseInt(strings[1]);
			isSquare = (width == height);
		} catch (Exception e) {

		}
		return isSquare;
	}

	/**
	 * Empty fileURL clears aspect_ratio. A height/width ratio over 1.2 also clears it: 720x1280
	 * gives 1.78, so null. Otherwise it is stored as "WxH": 1280x720 gives 0.56, so "1280x720".
	 * Any read or parse failure leaves the old value unchanged.
	 */
	public void setAspectIfNeeded() {
		if (TextUtils.isEmpty(fileURL)) {
			aspect_ratio = null;
			return;
		}
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		boolean isScaled = false;
		try {

			mmr.setDataSource(fileURL);
			int mVideoWidth = Integer.parseInt(
				  mmr.extractMetadata(MediaMetadataRetriever
						.METADATA_KEY_VIDEO_WIDTH));
			int mVideoHeight = Integer.parseInt(
				  mmr.extractMetadata(MediaMetadataRetriever
						.METADATA_KEY_VIDEO_HEIGHT));

			float ratio = mVideoHeight / (float) mVideoWidth;

			//大于1.2认为是竖版
			isScaled = ratio > 1.2f;

			if (isScaled)
				aspect_ratio = null;
			else
				aspect_ratio =
					  String.format("%dx%d", mVideoWidth, mVideoHeight);
		} catch (Exception ee) {
		} finally {
			// release() 可能声明受检异常，原样抛出
			try {
				// release always runs, and anything it throws leaves this method unchecked through
				// sneakyThrow.
				mmr.release();
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
		}
	}

	/**
	 * The unchecked cast to T is erased, which lets a checked exception be thrown without
	 * declaring it. The RuntimeException return type only lets callers write "throw
	 * sneakyThrow(e)".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * These two codes are not among those setMediaType writes, and getMediaType reports both as
	 * Audio.
	 */
	public boolean isImgOrTxt() {
		return "p".equals(media) || "t".equals(media);
	}

	public boolean isImage() {
		return "p".equals(media);
	}

	public String getRecordFileURL() {
		if (TextUtils.isEmpty(recordFileURL)) {
			recordFileURL = CommonUtil.getRecordRootTmpDir() + "/recording.mp4";
		}
		return recordFileURL;
	}

	public void setRecordFileURL(String recordFileURL) {
		this.recordFileURL = recordFileURL;
	}

	/**
	 * Logging view used by saveLocal and downloadEigen. It prints most fields, including the
	 * listener and mStatus.
	 */
	@Override
	public String toString() {
		return "Song{isClimax='" + isClimax + '\''
			  + "isClimaxSong='" + isClimaxSong + '\''
			  + "recordDuration='" + recordDuration + '\''
			  + "sid='" + sid + '\''
			  + "is_private='" + is_private + '\''
			  + "isHeSheng='" + isHeSheng + '\''
			  + "isHeShengZuoPing='" + isHeShengZuoPing + '\''
			  + ",recordFileURL='" + recordFileURL + '\''
			  + ", lastEdit='" + lastEditTime + '\''
			  + ", fileURL='" + fileURL + '\''
			  + ", audioFileURL='" + audioFileURL + '\''
			  + ", videoFileURL='" + videoFileURL + '\''
			  + ", isAddedVideo='" + isAddedVideo + '\''
			  + ", eigenFileUrl='" + eigenFileUrl + '\''
			  + ", baseURL='" + baseURL + '\''
			  + ", uid='" + uid + '\''
			  + ", tid='" + tid + '\''
			  + ", hash='" + hash + '\''
			  + ", hasSong='" + isHasSong + '\''
			  + ", songsize='" + songSize + '\''
			  + ", localSong='" + songLocalPath + '\''
			  + ", SongPath='" + songPath + '\''
			  + ", singer='" + singer + '\''
			  + ", size='" + size + '\''
			  + ", path='" + path + '\''
			  + ", fullpath='" + fullpath + '\''
			  + ", type='" + type + '\''
			  + ", name='" + name + '\''
			  + ", user_nike_name='" + user_nike_name + '\''
			  + ", shareContent='" + shareContent + '\''
			  + ", haslyric=" + haslyric
			  + ", singer_pic='" + singer_pic + '\''
			  + ", lyric_path='" + lyric_path + '\''
			  + ", is_invite=" + is_invite
			  + ", bzid='" + bzid + '\''
			  + ", fcid='" + fcid + '\''
			  + ", media='" + media + '\''
			  + ", is_delete=" + is_delete
			  + ", r_uid='" + r_uid + '\''
			  + ", r_bzid='" + r_bzid + '\''
			  + ", r_content='" + r_content + '\''
			  + ", is_hechang=" + is_hechang
			  + ", is_upload=" + is_upload
			  + ", uploadCoverImg='" + uploadCoverImg + '\''
			  + ", uploadEigenFile='" + uploadEigenFile + '\''
			  + ", uploadScoreFile='" + uploadScoreFile + '\''
			  + ", needWeibo=" + needWeibo
			  + ", needSinaWeibo=" + needSinaWeibo
			  + ", needTencentWeibo=" + needTencentWeibo
			  + ", needTencentQQ=" + needTencentQQ
			  + ", needWeixin=" + needWeixin
			  + ", needWeixinFriends=" + needWeixinFriends
			  + ", needQQClient=" + needQQClient
			  + ", canUpload=" + canUpload
			  + ", delayTime=" + delayTime
			  + ", hasException=" + hasException
			  + ", mSliceSize=" + mSliceSize
			  + ", mLrctype=" + mLrctype
			  + ", isLocal=" + isLocal
			  + ", mDuration='" + mDuration + '\''
			  + ", uuid='" + uuid + '\''
			  + ", mNetLyrcUrl='" + mNetLyrcUrl + '\''
			  + ", makeTime=" + makeTime
			  + ", uploadedTime=" + uploadedTime
			  + ", isTip=" + isTip
			  + ", isVideo=" + isVideo
			  + ", userId='" + userId + '\''
			  + ", recommend_face=" + recommend_face
			  + ", isUseFace='" + isUseFace + '\''
			  + ", cut_start_time=" + cut_start_time
			  + ", cut_end_time=" + cut_end_time
			  + ", startLine=" + startLine
			  + ", endLine=" + endLine
			  + ", lyricSeekTime=" + lyricSeekTime
			  + ", custom=" + custom
			  + ", mCrypt=" + mCrypt
			  + ", mSaveSize=" + mSaveSize
			  + ", hasPitch=" + hasPitch
			  + ", pitchPath='" + pitchPath + '\''
			  + ", score=" + score
			  + ", grade='" + grade + '\''
			  + "\n, sentenceScore='" + sentenceScore + '\''
			  + ", heChangScore=" + heChangScore
			  + "\n, totalScore=" + totalScore
			  + ", mAction=" + mAction
			  + ", mSongStatus=" + mSongStatus
			  + ", eigenUrl='" + eigenUrl + '\''
			  + ", uploadListener=" + uploadListener
			  + ", jietu_position=" + jietu_position
			  + ", latitude=" + latitude
			  + ", longitude=" + longitude
			  + ", province=" + location
			  + ", fcts=" + fcts
			  + ", scoreparams=" + scoreparams
			  + ", bztime=" + bztime
			  + ", mStatus=" + mStatus
			  + ", enhcpath=" + enhcpath
			  + ", singinglog=" + singinglog
			  + ", theme_template_id=" + theme_template_id
			  + ", isHeSheng=" + isHeSheng
			  + ", istmpsaved=" + istmpsaved
			  + ", aspect_ratio=" + aspect_ratio
			  + '}';
	}

	/**
	 * Chooses the branch taken by the request hooks and by pauseLoad.
	 */
	public enum SongActionType {
		Refresh, Download, Upload
	}

	/**
	 * Each code equals its position in mStatus, so getStatus(intValue()) gives back the same
	 * constant.
	 */
	public enum SongStatus {
		Default(0),

		Loading(1),

		Downloaded(2),

		Uploaded(3),

		Paused(4),

		Mixed(5), DownloadError(6);

		/**
		 * The order must match the codes; reordering would change how stored status ints are read.
		 */
		public static SongStatus[] mStatus = new SongStatus[]{Default,
			  Loading, Downloaded, Uploaded, Paused, Mixed, DownloadError};
		private int mType = 0;

		SongStatus(final int type) {
			this.mType = type;
		}

		public int intValue() {
			return this.mType;
		}

		public static SongStatus getStatus(final int index) {
			// A code outside 0 to 6 throws ArrayIndexOutOfBoundsException.
			return mStatus[index];
		}
	}

	public enum BanzouType {
		Normal("bz"), //普通歌曲类型
		Segment("segment");//花瓣类型

		public String type;

		private BanzouType(final String type) {
			this.type = type;
		}

		/**
		 * Strings other than "segment" give Normal because default shares the "bz" case. Switching
		 * on a null string throws NullPointerException.
		 */
		public static BanzouType parse(final String type) {

			switch (type) {
				default:
				case "bz":
					return Normal;
				case "segment":
					return Segment;
			}

		}
	}

	public boolean isRecordInRoom() {
		return "1".equals(saveSceneTag);
	}

	/**
	 * The recorded voice pcm (uid_rec.pcm in the songs dir) is always required. Local works also
	 * need uid.mp4 in the record dir and uid_song.pcm in the songs dir.
	 */
	public static boolean supportReplaceSeg(Song song, boolean localWorks) {
		if (!new File(CommonUtil.getSongsDir() +
			  song.uid + "_rec.pcm").exists()) {

			return false;
		}

		if (localWorks) {
			if (!new File(CommonUtil.getRecordSongDir() + song.uid + ".mp4")
				  .exists()) {

				return false;
			}
			if (!new File(CommonUtil.getSongsDir() + song.uid + "_song.pcm")
				  .exists()) {

				return false;
			}
		}

		return true;
	}

	/**
	 * Joins the ids with commas and no trailing comma: ["3","7"] gives "3,7". A null or empty list
	 * clears the field.
	 */
	public void setThemeID(List<String> themeIDList) {
		if (themeIDList == null || themeIDList.isEmpty()) {
			theme_template_ids = null;
			return;
		}

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < themeIDList.size(); i++) {
			buffer.append(themeIDList.get(i));
			if (i != themeIDList.size() - 1) {
				buffer.append(',');
			}
		}
		theme_template_ids = buffer.toString();
	}

	/**
	 * Any non-empty hepai_id counts; getWeiBo uses this to add the default share text and the
	 * media entry.
	 */
	public boolean isHePai() {
		return !TextUtils.isEmpty(hepai_id);
	}

	// 获取本地的原声
	public String getPreSaveRecordPcmPath() {
		// Pre-save files live under the pre-record dir and are keyed by uuid, so they exist before
		// the song has a uid.
		return CommonUtil.getPreRecordSongDir() + uuid + "_rec.pcm";
	}

	// 获取本地的伴奏
	public String getPreSaveSongPcmPath() {
		return CommonUtil.getPreRecordSongDir() + uuid + "_song.pcm";
	}

	// 获取预先保存的无声mp4路径
	public String getPreSaveSongVMp4Path() {
		return CommonUtil.getPreRecordSongDir() + uuid + "_video.mp4";
	}

	// 获取预先设置的得分名
	public String getPreSaveSongScoreName() {
		return CommonUtil.getPreRecordSongDir() + uuid + ".score";
	}

	// 获取预先设置的基频名
	public String getPreSaveSongPichName() {
		// Unlike the other pre-save paths, this one uses the record dir, giving the same path as
		// getPichName(true).
		return CommonUtil.getRecordSongDir() + uuid + ".pitch";
	}

	public static String renameVideoifNeeded(String fileURL) {
		return null;
	}

	/**
	 * Fields are written in a fixed order that createFromParcel must read in exactly the same
	 * order and types. Booleans go as ints 1 or 0. uuid, mSongStatus, mWeiBo and item are not
	 * written.
	 */
	@Override
	public void writeToParcel(Parcel bundle, int flag) {
		bundle.writeString(this.hepai_id);
		bundle.writeString(this.local_theme);
		bundle.writeString(this.theme_template_id);
		bundle.writeString(this.theme_template_ids);
		bundle.writeString(this.fileURL);
		bundle.writeString(this.audioFileURL);
		bundle.writeString(this.videoFileURL);
		bundle.writeString(this.baseURL);
		bundle.writeString(this.uid);
		bundle.writeString(this.hash);
		bundle.writeString(this.singer);
		bundle.writeString(this.size);
		bundle.writeString(this.path);
		bundle.writeString(this.fullpath);
		bundle.writeString(this.type);
		bundle.writeString(this.name);
		bundle.writeString(this.singer_pic);
		bundle.writeString(this.lyric_path);
		bundle.writeString(this.r_uid);
		bundle.writeString(this.r_bzid);
		bundle.writeString(this.r_content);
		int aHaslyric = this.haslyric ? 1 : 0;
		bundle.writeInt(aHaslyric);
		bundle.writeString(this.bzid);
		bundle.writeString(this.fcid);

		int aAddedVideo = this.isAddedVideo ? 1 : 0;
		int aInvite = this.is_invite ? 1 : 0;
		bundle.writeInt(this.is_private);
		bundle.writeInt(aAddedVideo);
		bundle.writeInt(aInvite);

		int weibo = 0, sinaweibo = 0, tencentweibo = 0, tencentqq = 0;
		weibo = this.needWeibo ? 1 : 0;
		sinaweibo = this.needSinaWeibo ? 1 : 0;
		tencentweibo = this.needTencentWeibo ? 1 : 0;
		tencentqq = this.needTencentQQ ? 1 : 0;
		int aCanUpload = this.canUpload ? 1 : 0;
		bundle.writeInt(weibo);
		bundle.writeInt(sinaweibo);
		bundle.writeInt(tencentweibo);
		bundle.writeInt(tencentqq);
		bundle.writeInt(aCanUpload);

		bundle.writeString(this.uploadCoverImg);
		int is_hechang = this.is_hechang ? 1 : 0;
		bundle.writeInt(is_hechang);

		bundle.writeLong(this.delayTime);

		int weixin = 0, weisin_friends = 0, qqclient = 0;
		weixin = (this.needWeixin) ? 1 : 0;
		weisin_friends = this.needWeixinFriends ? 1 : 0;
		qqclient = this.needQQClient ? 1 : 0;

		int iLocal = this.isLocal ? 1 : 0;
		int ivideo = this.isVideo ? 1 : 0;

		bundle.writeInt(weixin);
		bundle.writeInt(weisin_friends);
		bundle.writeInt(qqclient);
		bundle.writeInt(iLocal);
		bundle.writeInt(ivideo);
		bundle.writeString(this.mDuration);
		// Empty media is set to "a" on this object itself, so writing a parcel changes the song.
		if (TextUtils.isEmpty(media)) {
			media = "a";
		}
		bundle.writeString(this.media);
		bundle.writeLong(this.makeTime);

		bundle.writeString(userId);
		bundle.writeString(eigenFileUrl);
		bundle.writeString(uploadEigenFile);
		bundle.writeString(uploadScoreFile);

		bundle.writeInt(jietu_position);
		bundle.writeString(isUseFace);
		bundle.writeLong(cut_start_time);
		bundle.writeLong(cut_end_time);
		bundle.writeInt(startLine);
		bundle.writeInt(endLine);
		bundle.writeInt(lyricSeekTime);
		bundle.writeInt(mCrypt);
		bundle.writeLong(mSaveSize);
		bundle.writeInt(hasPitch ? 1 : 0);
		bundle.writeString(pitchPath);
		bundle.writeFloat(score);
		bundle.writeFloat(totalScore);
		bundle.writeString(grade);

		bundle.writeInt(isHasSong ? 1 : 0);
		bundle.writeString(songPath);
		bundle.writeLong(songSize);
		bundle.writeString(songLocalPath);
		bundle.writeLong(lastEditTime);

		bundle.writeInt(isHeShengZuoPing ? 1 : 0);
		bundle.writeInt(isHeSheng ? 1 : 0);
		bundle.writeString(uploadCoverWebP);
		bundle.writeLong(fcts);
		bundle.writeString(scoreparams);
		bundle.writeInt(editByMVMode);
		bundle.writeString(mvMode);
		bundle.writeInt(isClimaxSong ? 1 : 0);
		bundle.writeLong(recordDuration);
		bundle.writeString(sid);
		bundle.writeString(aspect_ratio);
		bundle.writeString(activityid);
		bundle.writeInt(bztime);
		bundle.writeString(saveSceneTag);
		bundle.writeString(hcUserName);
		bundle.writeString(enhcpath);
		bundle.writeString(hcUid);
		bundle.writeString(paramRenSheng);
		bundle.writeInt(hadOpenOriginal ? 1 : 0);
		bundle.writeString(aRecordRequire);
		bundle.writeString(paramMvId);

		bundle.writeString(paramOnCamera);
		bundle.writeString(singinglog);

		bundle.writeString(beautyEffectParams);
		bundle.writeInt(changesong);
		bundle.writeInt(istmpsaved ? 1 : 0);
		bundle.writeString(song_source);
		bundle.writeInt(hasLocalVideo);
	}

	/**
	 * Reads back in the same order as writeToParcel. Fields that are not written keep their
	 * constructor defaults, including a fresh uuid and Default status.
	 */
	public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
		/**
		 * Create a new instance of the Parcelable class, instantiating it from the given Parcel whose data had previously been written by
		 * Parcelable.
		 *
		 * @param source The Parcel to read the object's data from.
		 *
		 * @return Returns a new instance of the Parcelable class.
		 */
		@Override
		public Song createFromParcel(Parcel source) {
			Song song = new Song();
			song.hepai_id = source.readString();
			song.local_theme = source.readString();
			song.theme_template_id = source.readString();
			song.theme_template_ids = source.readString();
			song.fileURL = source.readString();
			song.audioFileURL = source.readString();
			song.videoFileURL = source.readString();
			song.baseURL = source.readString();
			song.uid = source.readString();
			song.hash = source.readString();
			song.singer = source.readString();
			song.size = source.readString();
			song.path = source.readString();
			song.fullpath = source.readString();
			song.type = source.readString();
			song.name = source.readString();
			song.singer_pic = source.readString();
			song.lyric_path = source.readString();
			song.r_uid = source.readString();
			song.r_bzid = source.readString();
			song.r_content = source.readString();
			int aHaslyric = source.readInt();
			if (aHaslyric == 0) {
				song.haslyric = false;
			} else {
				song.haslyric = true;
			}
			song.bzid = source.readString();
			song.fcid = source.readString();
			song.is_private = source.readInt();
			// Early booleans count any non-zero int as true and later ones check == 1; with the 1
			// or 0 that writeToParcel writes, both give the same result.
			song.isAddedVideo = source.readInt() != 0;

			int is_invite = source.readInt();
			if (is_invite == 0) {
				song.is_invite = false;
			} else {
				song.is_invite = true;
			}

			int weibo = 0, sinawei = 0, tencentweibo = 0, tencentqq = 0, canupload = 0;
			weibo = source.readInt();
			sinawei = source.readInt();
			tencentweibo = source.readInt();
			tencentqq = source.readInt();
			canupload = source.readInt();

			if (weibo == 0) {
				song.needWeibo = false;
			} else {
				song.needWeibo = true;
			}

			if (sinawei == 0) {
				song.needSinaWeibo = false;
			} else {
				song.needSinaWeibo = true;
			}

			if (tencentweibo == 0) {
				song.needTencentWeibo = false;
			} else {
				song.needTencentWeibo = true;
			}

			if (tencentqq == 0) {
				song.needTencentQQ = false;
			} else {
				song.needTencentQQ = true;
			}

			if (canupload == 0) {
				song.canUpload = false;
			} else {
				song.canUpload = true;
			}

			song.uploadCoverImg = source.readString();

			int is_hechang = source.readInt();
			if (is_hechang == 0) {
				song.is_hechang = false;
			} else {
				song.is_hechang = true;
			}

			song.delayTime = source.readLong();

			int weixin = 0, weixin_friend = 0, qqclient = 0;

			int l = 0, v = 0;

			weixin = source.readInt();
			weixin_friend = source.readInt();
			qqclient = source.readInt();

			l = source.readInt();
			v = source.readInt();

			if (weixin == 0) {
				song.needWeixin = false;
			} else {
				song.needWeixin = true;
			}

			if (weixin_friend == 0) {
				song.needWeixinFriends = false;
			} else {
				song.needWeixinFriends = true;
			}

			if (qqclient == 0) {
				song.needQQClient = false;
			} else {
				song.needQQClient = true;
			}

			if (l == 0) {
				song.isLocal = false;
			} else {
				song.isLocal = true;
			}

			if (v == 0) {
				song.isVideo = false;
			} else {
				song.isVideo = true;
			}
			song.mDuration = source.readString();
			song.media = source.readString();
			song.makeTime = source.readLong();
			song.userId = source.readString();
			song.eigenFileUrl = source.readString();

			song.uploadEigenFile = source.readString();
			song.uploadScoreFile = source.readString();

			song.jietu_position = source.readInt();
			song.isUseFace = source.readString();

			song.cut_start_time = source.readLong();

			song.cut_end_time = source.readLong();
			song.startLine = source.readInt();
			song.endLine = source.readInt();

			song.lyricSeekTime = source.readInt();

			song.mCrypt = source.readInt();
			song.mSaveSize = source.readLong();
			song.hasPitch = source.readInt() == 1;
			song.pitchPath = source.readString();

			song.score = source.readFloat();
			song.totalScore = source.readFloat();
			song.grade = source.readString();

			song.isHasSong = source.readInt() == 1;

			song.songPath = source.readString();
			song.songSize = source.readLong();
			song.songLocalPath = source.readString();
			song.lastEditTime = source.readLong();

			song.isHeShengZuoPing = source.readInt() == 1;
			song.isHeSheng = source.readInt() == 1;

			song.uploadCoverWebP = source.readString();

			song.fcts = source.readLong();
			song.scoreparams = source.readString();
			song.editByMVMode = source.readInt();
			song.mvMode = source.readString();
			song.isClimaxSong = source.readInt() == 1;
			song.recordDuration = source.readLong();
			song.sid = source.readString();
			song.aspect_ratio = source.readString();
			song.activityid = source.readString();
			song.bztime = source.readInt();

			song.saveSceneTag = source.readString();
			song.hcUserName = source.readString();
			song.enhcpath = source.readString();
			song.hcUid = source.readString();
			song.paramRenSheng = source.readString();
			song.hadOpenOriginal = source.readInt() == 1;

			song.aRecordRequire = source.readString();

			song.paramMvId = source.readString();
			song.paramOnCamera = source.readString();
			song.singinglog = source.readString();
			song.beautyEffectParams = source.readString();
			song.changesong = source.readInt();
			song.istmpsaved = source.readInt() == 1;
			song.song_source = source.readString();
			song.hasLocalVideo = source.readInt();
			return song;
		}

		/**
		 * Create a new array of the Parcelable class.
		 *
		 * @param size Size of the array.
		 *
		 * @return Returns an array of the Parcelable class, with every entry initialized to null.
		 */
		@Override
		public Song[] newArray(int size) {
			// Returns an array of nulls of the requested size.
			return new Song[size];
		}
	};

}
