/*
 * Holds one page-based result set of songs and singers and issues its API requests, and also owns
 * three static caches shared by all instances: downloaded songs, uploaded songs and dynamic
 * uploads. refresh() resets paging and clears the lists, and more() advances page_number; both
 * pick the API key from searchType, and only Search channels send a request. Each cache loads from
 * the shared Session the first time it is read while empty. The push methods drop matching
 * entries, insert the new one at the front and write it through to Session. The instance also
 * round-trips through a Parcel using fixed integer codes for its two enums.
 */
package com.garretra.kshare.requestobjs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.symetix.gallavia.bean.DynamicInfoBean;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.Session.SessionCacheType;
import com.garretra.kshare.requestobjs.GuangChang.Item;
import com.garretra.kshare.requestobjs.SingerList.Singer;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Channel extends RequestObj implements Parcelable {

	private static final long serialVersionUID = 6499984804527361853L;
	private static final String TAG = "Channel";
	
	/**
	 * Static and shared by every Channel, filled lazily by getDownloadSongs();
	 * getDownloadSongsNoInsert() returns it without triggering that load.
	 */
	private static List<Song> downloadSongs = new ArrayList<Song>();
	private static List<Song> uploadSongs = new ArrayList<Song>();
	/**
	 * Cached dynamic upload entries, loaded lazily by getDyanmicReleaseObgs() and kept
	 * newest-first by pushUpLoadDyanmic().
	 */
	private static List<DynamicInfoBean> dynamicReleaseObjs = new ArrayList<DynamicInfoBean>();
	
	public enum ChannelType {
		Search,
		Download,
		Upload,
		Local
	}
	
	public enum ChannelSearchType {
		BySinger,
		BySong,
		ByAll,
		ByPinYin,
		ByHotBanZou,
		ByRank,
		ByHotBanzou2,
		ByCategory,
		BySegment,
		BySegmentHot,
		ByUser
	}
	
	public String imageUrl = null;
	public String title = null;
	public int total = 0;
	public int page_previous = 0;
	public int hot_total = 0;
	public int limit = 20;
	public int ret_hit = 0;
	public int ret_rn = 0;
	public int ret_ret = 0;
	public int ret_pn = 0;
	
	public String file;
	public String uid;
	public String from_uid;
	
	/**
	 * hasMore gates more(), which returns at once while it is false; isMore is set false by
	 * refresh() and true by more(), recording which of the two issued the latest request.
	 */
	public boolean hasMore = true;
	public boolean isMore = true;
	
	/**
	 * Live result list; getList() hands out this same object, so callers see later clear() and
	 * add() calls.
	 */
	public List<Song> mSongList = new ArrayList<Song>();
	private List<Singer> mSingerList = new ArrayList<Singer>();
	public List<String> hotSearchList = new ArrayList<String>();
	public Channel mOtherChannel = null;
	
	public Item item = null;
	public GuangChang guangChangHead = null;
	
	public String key = "";
	public int ret_number = 20;
	public int page_number = 0;
	public int page_next = 0;
	public String src = "";
	
	private Singer mSinger = null;
	
	/**
	 * Only ChannelType.Search makes refresh() and more() issue a request; other types just hold
	 * data.
	 */
	public ChannelType type = ChannelType.Search;
	public ChannelSearchType searchType = ChannelSearchType.ByAll;
	
	public Channel() {
		
	}
	
	/**
	 * Create Search Channel
	 * @param type
	 * @param seartyType
	 */
	public Channel(ChannelType type, ChannelSearchType seartyType)
	{
		this.type = type;
		this.searchType = seartyType;
	}
	/**
	 * Create Channel
	 * @param type
	 * @param seartyType
	 * @param key
	 */
	public Channel(ChannelType type, ChannelSearchType seartyType, String key)
	{
		this.type = type;
		this.searchType = seartyType;
		this.key = key;
		
		// For Download and Upload channels this only warms the static caches; the returned list is
		// dropped and this channel's own mSongList stays empty.
		switch (type) {
		case Download:
			getDownloadSongs();
			break;
		case Upload:
			getUploadSongs();
			break;
		default:
			break;
		}
	}
	/**
	 * Create Search Channel
	 * @param type
	 * @param seartyType
	 * @param key
	 */
	public Channel(ChannelType type, ChannelSearchType seartyType, String key, Item item)
	{
		this.type = type;
		this.searchType = seartyType;
		this.key = key;
		this.item = item;
		// Same cache warm-up as the three-argument constructor; item is stored before it.
		switch (type) {
		case Download:
			getDownloadSongs();
			break;
		case Upload:
			getUploadSongs();
			break;
		default:
			break;
		}
	}
	
	public void getHotSearch() {
		doAPI(APIKey.APIKey_Channel_HotSearch);
	}
	
	public void refresh() {
		isMore = false;
		// A Search refresh clears both lists and sets all three page counters to 0, so the request
		// starts again from the first page; other types only get isMore = false.
		if (type == ChannelType.Search) {
			clear();
			page_number = 0;
			page_next = 0;
			page_previous = 0;
			// Each search type maps to one API key; more() repeats this mapping, so a new search
			// type must be added to both switches.
			switch (searchType) {
			case BySinger:
				doAPI(APIKey.APIKey_Channel_BySinger);
				break;
			case BySong:
				doAPI(APIKey.APIKey_Channel_BySongName);
				break;
			case ByAll:
				doAPI(APIKey.APIKey_Channel_ByAll);
				break;
			case ByPinYin:
				doAPI(APIKey.APIKey_Channel_ByPinyin);
				break;
			case ByHotBanZou:
				doAPI(APIKey.APIKey_Channel_ByTopbanzou);
				break;
			case ByRank:
				doAPI(APIKey.APIKey_Channel_Rank);
				break;
				
				
			
			case ByHotBanzou2:
				doAPI(APIKey.APIKey_Banzou_Hot);
				break;
			case ByCategory:
				doAPI(APIKey.APIKey_Banzou_Category2);
				break;
			case BySegment:
				doAPI(APIKey.APIKey_Search_Seg);
				break;
			case BySegmentHot:
				doAPI(APIKey.APIKey_Hot_Seg);
				break;
			case ByUser:
				doAPI(APIKey.APIKey_User_Bz);
				break;	
			default:
				break;
			}
		}
	}
	
	public void more() {
		// page_number is only raised when hasMore is true, so calls made after the last page
		// change nothing.
		if (!hasMore) {
			return ;
		}
		isMore = true;
		// Incremented before the request and for every channel type; after refresh() the first
		// more() moves page_number from 0 to 1.
		page_number += 1;
		if (type == ChannelType.Search) {
			switch (searchType) {
			case BySinger:
				doAPI(APIKey.APIKey_Channel_BySinger);
				break;
			case BySong:
				doAPI(APIKey.APIKey_Channel_BySongName);
				break;
			case ByAll:
				doAPI(APIKey.APIKey_Channel_ByAll);
				break;
			case ByPinYin:
				doAPI(APIKey.APIKey_Channel_ByPinyin);
				break;
			case ByHotBanZou:
				doAPI(APIKey.APIKey_Channel_ByTopbanzou);
				break;
			case ByRank:
				doAPI(APIKey.APIKey_Channel_Rank);
				break;
				
			
			case ByHotBanzou2:
				doAPI(APIKey.APIKey_Banzou_Hot);
				break;
			case ByCategory:
				doAPI(APIKey.APIKey_Banzou_Category2);
				break;
			case BySegment:
				doAPI(APIKey.APIKey_Search_Seg);
				break;
			case BySegmentHot:
				doAPI(APIKey.APIKey_Hot_Seg);
				break;
			case ByUser:
				doAPI(APIKey.APIKey_User_Bz);
				break;		
			default:
				break;
			}
		}
	}

	@Override
	public boolean afterRequest(RequestStatus status) {
		// Adds nothing to the base handling; the status result is passed through unchanged.
		return super.afterRequest(status);
	}

	public void add(Song song) {
		mSongList.add(song);
	}
	
	public void addSinger(Singer singer) {
		mSingerList.add(singer);
	}
	
	/**
	 * Only the song and singer lists are emptied; hotSearchList, the page counters and hasMore are
	 * left as they are.
	 */
	public void clear() {
		mSongList.clear();
		mSingerList.clear();
	}
	
	public Song get(int index) {
		// An index outside 0..length()-1 throws IndexOutOfBoundsException from the list.
		return mSongList.get(index);
	}
	
	public int length() {
		return mSongList.size();
	}
	
	public List<Song> getList() {
		return mSongList;
	}
	
	public List<Singer> getSingerList() {
		return mSingerList;
	}
	
	public static void updateDownloadSongs() {
		// Clearing first is required because getDownloadSongs() only reads from Session when the
		// list is empty.
		downloadSongs.clear();
		getDownloadSongs();
	}
	
	public static void updateUploadSongs() {
		uploadSongs.clear();
		getUploadSongs();
	}
	
	/**
	 * Returns the first song with none of the is_hechang, isHeSheng or is_invite flags set whose
	 * media type is Audio; a null list or no such song gives null.
	 */
	public static Song findANormalSongs(List<Song> songs) {
		if(songs != null ) {
			for(Song song : songs) {
				if(song.is_hechang || song.isHeSheng || song.is_invite) {
					continue;
				}
				if(song.getMediaType() == WeiBo.MediaType.Audio){
					return song;
				}
			}
		}
		return null;
	}
	
	/**
	 * Synchronized on the class. The probe Song with uid "-1" is passed to getCacheObjects along
	 * with the cache type, and every returned object is cast to Song. If Session returns nothing,
	 * the list stays empty and the next call queries again.
	 */
	public static synchronized  List<Song> getDownloadSongs() {
		if(downloadSongs.isEmpty()) {
			Song song= new Song(null, null);
			song.uid = "-1";
			ULog.d(TAG, "download songs 001");
			List<Object> lst = Session.getSharedSession().getCacheObjects(SessionCacheType.Channel4Download, song);
			ULog.d(TAG, "download songs 002");
			ULog.d(TAG, "getDownloadSongs " + lst);
			if(lst!=null) {
				for(Object obj : lst) {
					downloadSongs.add((Song)obj);
				}
			}
			ULog.d(TAG, "download songs 003");
		}
		return downloadSongs;
	}
	
	/**
	 * Removes the entry equal to delSong; only if none was equal does it drop every entry with the
	 * same uid, compared null-safely by TextUtils.equals. Only the in-memory list changes, not the
	 * Session cache.
	 */
	public static void removeSongFromDownLoadSongs(Song delSong) {
		List<Song> songs = getDownloadSongs();
		boolean isRemove = songs.remove(delSong);
		if(!isRemove) {
			Iterator<Song> iterator = songs.iterator();
			while (iterator.hasNext()) {
				Song song = iterator.next();
				if(TextUtils.equals(song.uid, delSong.uid)) {
					iterator.remove();
				}
			}
		}		
	}
	
	/**
	 * Returns the list as it stands, with no Session load, so it can be empty before the first
	 * getDownloadSongs() call.
	 */
	public static List<Song> getDownloadSongsNoInsert() {
		return downloadSongs;
	}
	
	public static List<Song> getUploadSongsNoInsert() {
		return uploadSongs;
	}
	
	public static List<DynamicInfoBean> getUpLoadVideosNoInsert() {
		return dynamicReleaseObjs;
	}

	/**
	 * Returns the first song with this uid after calling reset() on it, so the cached object
	 * itself is changed; no match gives null.
	 */
	public static Song getDownloadSong(String uid) {
		List<Song> songs = getDownloadSongs();
		for (Song song : songs) {
			if (song.uid.equals(uid)) {
				song.reset();
				return song;
			}
		}
		return null;
	}
	
	public static Song getDownloadSongBybzid(String bzid) {
		List<Song> songs = getDownloadSongs();
		for (Song song : songs) {
			// A failure comparing one song, such as a null bzid, is swallowed and the loop moves
			// on to the next song.
			try {
				if (song.bzid.equals(bzid)) {
					song.reset();
					return song;
				}
			} catch(Exception e) { }
		}
		return null;
	}
	
	/**
	 * Builds a new list of every song with this uid; the list is separate, but its Song objects
	 * are the cached ones.
	 */
	public static List<Song> getDownloadSongs(String uid) {
		List<Song> list = new ArrayList<Song>();
		List<Song> songs = getDownloadSongs();
		for (int i = 0; i < songs.size(); i++) {
			Song song = songs.get(i);
			if (song.uid.equals(uid)) {
				list.add(song);
			}
		}
		return list;
	}
	
	public static void pushDownloadSong(Song downloadSong) {
		ULog.out(TAG, "pushDownloadSong:song=" + downloadSong);
		// Every cached song that downloadSong.match() accepts is removed first. For example, with
		// [A, B] where B matches, the list becomes [new, A].
		List<Song> songs = getDownloadSongs();
		Iterator<Song> iterator = songs.iterator();
		while (iterator.hasNext()) {
			Song cms = iterator.next();
			if (downloadSong.match(cms)) {
				iterator.remove();
			}
		}
		// Same list that getDownloadSongs() loaded just above; index 0 keeps the newest download
		// first before it is stored in Session.
		getDownloadSongsNoInsert().add(0, downloadSong);
		Session.getSharedSession().putDownloadSong(downloadSong);
	}

	/**
	 * Loads like getDownloadSongs(), but objects from Session that are not a Song are skipped
	 * instead of cast.
	 */
	public static synchronized List<Song> getUploadSongs() {
		if(uploadSongs.isEmpty()) {
			Song song= new Song(null, null);
			song.uid = "-1";
			List<Object> lst = Session.getSharedSession().getCacheObjects(SessionCacheType.Channel4Upload, song);
			if(lst!=null) {
				for(Object obj : lst) {
					if(obj instanceof Song) {
						uploadSongs.add((Song)obj);
					}
				}
			}
		}
		return uploadSongs;
	}

	/**
	 * First upload with this uid or null; unlike getDownloadSong(), reset() is not called.
	 */
	public static Song getUploadSong(String uid) {
		List<Song> songs = getUploadSongs();
		for (Song song : songs) {
			if (song.uid.equals(uid))
				return song;
		}
		return null;
	}
	/**
	 * Looks up by dynamic id with TextUtils.equals, so a null dyid matches an entry whose id is
	 * null.
	 */
	public static DynamicInfoBean getUploadDynamic(String dyid) {
		List<DynamicInfoBean> lst = getDyanmicReleaseObgs();
		for(DynamicInfoBean obj : lst) {
			if(TextUtils.equals(obj.getDyId(), dyid)) {
				return obj;
			}
		}
		return null;
	}
	
	public static DynamicInfoBean getUploadDynamicByFileMd5(String md5) {
		List<DynamicInfoBean> lst = getDyanmicReleaseObgs();
		for(DynamicInfoBean obj : lst) {
			if(TextUtils.equals(obj.getMd5(), md5)) {
				return obj;
			}
		}
		return null;
	}

	/**
	 * The probe object built with (null, null, -1) is passed to getCacheObjects; only
	 * DynamicInfoBean results are kept, and an empty result leaves the list to be queried again
	 * next time.
	 */
	public static synchronized List<DynamicInfoBean> getDyanmicReleaseObgs() {
		if(dynamicReleaseObjs.isEmpty()) {
			DynamicInfoBean dyObj = new DynamicInfoBean(null, null, -1);
			List<Object> lst = Session.getSharedSession().getCacheObjects(SessionCacheType.DynamicVideoUpLoad, dyObj);
			if(lst!=null) {
				for(Object obj : lst) {
					if(obj instanceof DynamicInfoBean) {
						dynamicReleaseObjs.add((DynamicInfoBean)obj);
					}
				}
			}
		}
		return dynamicReleaseObjs;
	}

	public static List<Song> getUploadSongs(String uid) {
		List<Song> list = new ArrayList<Song>();
		List<Song> songs = getUploadSongs();
		for (Song song : songs) {
			if (song.uid.equals(uid))
				list.add(song);
		}
		return list;
	}
	
	/**
	 * pushUploadSong() inserts at index 0, so the last element is the earliest pushed entry still
	 * cached; an empty list gives null.
	 */
	public static Song getEndUploadSong() {
		List<Song> songs = getUploadSongs();
		if (songs.isEmpty())
			return null;
		return songs.get(songs.size() - 1);
	}
	
	public static synchronized void pushUploadSong(Song uploadSong) {
		// Drops every entry that uploadSong.match() accepts, then puts the new song first and
		// stores it in Session.
		List<Song> songs = getUploadSongs();
		Iterator<Song> iterator = songs.iterator();
		while (iterator.hasNext()) {
			Song cms = iterator.next();
			ULog.d(TAG, "" + cms);
			if (uploadSong.match(cms)) {
				iterator.remove();
			}
		}
		getUploadSongsNoInsert().add(0, uploadSong);
		Session.getSharedSession().putUploadSong(uploadSong);
	}
	
	/**
	 * Every cached entry that song.match() accepts is replaced in place. indexOf finds the first
	 * equal entry, and set() does not change the list's size, so the for-each loop can keep going.
	 * The Session update runs even when nothing matched.
	 */
	public static synchronized void updateUploadSong(Song song) {
		List<Song> songs = getUploadSongs();
		
		for(Song obj : songs) {
			int index = getUploadSongs().indexOf(obj);
			ULog.d(TAG, "" + obj);
			if (song.match(obj)) {
				getUploadSongs().set(index, song);
			}
		}
		Session.getSharedSession().updateUploadSong(song);
	}
	
	public static synchronized void pushUpLoadDyanmic(DynamicInfoBean dyanmicInfoObj) {
		// Same pattern as pushUploadSong(): matching entries removed, new entry at index 0, then
		// stored in Session.
		Iterator<DynamicInfoBean> iterator = getDyanmicReleaseObgs().iterator();
		while (iterator.hasNext()) {
			DynamicInfoBean next = iterator.next();
			if (dyanmicInfoObj.match(next)) {
				iterator.remove();
			}
		}
		getDyanmicReleaseObgs().add(0, dyanmicInfoObj);
		Session.getSharedSession().putUploadDyanmicRes(dyanmicInfoObj);
	}
	
	public static synchronized void updataUpLoadDyanmic(DynamicInfoBean dyanmicInfoObj) {
		// Here match is called on the cached entry with the new one as argument, the reverse of
		// the push and remove methods.
		for(DynamicInfoBean obj : getDyanmicReleaseObgs()) {
			int index = getDyanmicReleaseObgs().indexOf(obj);
			if (obj.match(dyanmicInfoObj)) {
				getDyanmicReleaseObgs().set(index, dyanmicInfoObj);
			}
		}
		Session.getSharedSession().updateDyanmicRes(dyanmicInfoObj);
	}
	
	public static synchronized void removeUpLoadDyanmic(DynamicInfoBean dyanmicInfoObj) {
		// Removes matching entries from memory, then asks Session to drop the object from the
		// DynamicVideoUpLoad cache.
		Iterator<DynamicInfoBean> iterator = getDyanmicReleaseObgs().iterator();
		while (iterator.hasNext()) {
			DynamicInfoBean next = iterator.next();
			if (dyanmicInfoObj.match(next)) {
				iterator.remove();
			}
		}
		Session.getSharedSession().removeCacheObject(SessionCacheType.DynamicVideoUpLoad, dyanmicInfoObj);
	}

	public ChannelSearchType getSearchType() {
		return searchType;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	// 实现Parcelable接口  
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {  
  
        @Override  
        public Channel createFromParcel(Parcel source) {  
        	// Reads fields in exactly the order writeToParcel() writes them; any change to one
        	// side must be made on the other. Fields not written, such as the page counters, total
        	// and hasMore, come back with their defaults.
        	Channel mChannel = new Channel();
        	mChannel.imageUrl = source.readString();
        	mChannel.title = source.readString();
        	mChannel.guangChangHead = (GuangChang)source.readSerializable();
        	mChannel.item = (Item)source.readSerializable();
        	// readArrayList replaces the default empty lists with new ones built with these class
        	// loaders.
        	mChannel.mSongList= source.readArrayList(Song.class.getClassLoader());
        	mChannel.mSingerList= source.readArrayList(Singer.class.getClassLoader());
        	mChannel.key = source.readString();
			// Codes 1 to 4 map to Search, Download, Upload and Local. Any other value keeps the
			// default Search.
			switch(source.readInt()) {
			case 1:
				mChannel.type = ChannelType.Search;
				break;
			case 2:
				mChannel.type = ChannelType.Download;
				break;
			case 3:
				mChannel.type = ChannelType.Upload;
				break;
			case 4:
				mChannel.type = ChannelType.Local;
				break;
			}
			// Codes 1 to 11 match writeToParcel(), but they are not the enum order: BySegment is 7
			// and ByHotBanzou2 is 8. Any other value keeps the default ByAll.
			switch(source.readInt()) {
			case 1:
				mChannel.searchType = ChannelSearchType.BySinger;
				break;
			case 2:
				mChannel.searchType = ChannelSearchType.BySong;
				break;
			case 3:
				mChannel.searchType = ChannelSearchType.ByAll;
				break;
			case 4:
				mChannel.searchType = ChannelSearchType.ByPinYin;
				break;
			case 5:
				mChannel.searchType = ChannelSearchType.ByHotBanZou;
				break;
			case 6:
				mChannel.searchType = ChannelSearchType.ByRank;
				break;
				
			
			case 7:
				mChannel.searchType = ChannelSearchType.BySegment;
				break;
			case 8:
				mChannel.searchType = ChannelSearchType.ByHotBanzou2;
				break;
			case 9:
				mChannel.searchType = ChannelSearchType.ByCategory;
				break;
			case 10:
				mChannel.searchType = ChannelSearchType.BySegmentHot;
				break;
			case 11:
				mChannel.searchType = ChannelSearchType.ByUser;
				break;
				
				
			default:
				break;
			}
        	
            return mChannel;  
        }  
  
        @Override  
        public Channel[] newArray(int size) {  
            return new Channel[size];  
        }  
    };  
  
    @Override  
    public void writeToParcel(Parcel dest, int flags) {  
    	// mOtherChannel, mSinger, hotSearchList, the page counters and the ret_ fields are not
    	// written and are lost across the Parcel.
    	dest.writeString(imageUrl);
    	dest.writeString(title);
    	dest.writeSerializable(guangChangHead);
    	dest.writeSerializable(item);
    	dest.writeList(mSongList);
    	dest.writeList(mSingerList);
    	dest.writeString(key);
    	// Search is written as 1 through Local as 4; createFromParcel reads the same codes.
    	switch(type) {
    	case Search:
    		dest.writeInt(1);
    		break;
    	case Download:
    		dest.writeInt(2);
    		break;
    	case Upload:
    		dest.writeInt(3);
    		break;
    	case Local:
    		dest.writeInt(4);
    		break;
    	default:
    		break;
    	}
    	// For example, ByHotBanzou2 is written as 8 and read back by case 8 as ByHotBanzou2, even
    	// though it is declared before BySegment (7).
    	switch(searchType) {
    	case BySinger:
    		dest.writeInt(1);
    		break;
    	case BySong:
    		dest.writeInt(2);
    		break;
    	case ByAll:
    		dest.writeInt(3);
    		break;
    	case ByPinYin:
    		dest.writeInt(4);
    		break;
    	case ByHotBanZou:
    		dest.writeInt(5);
    		break;
    	case ByRank:
    		dest.writeInt(6);
    		break;
    		
    		
    	
    	case BySegment:
    		dest.writeInt(7);
    		break;
    	case ByHotBanzou2:
    		dest.writeInt(8);
    		break;
    	case ByCategory:
    		dest.writeInt(9);
    		break;
    	case BySegmentHot:
    		dest.writeInt(10);
    		break;
    	case ByUser:
    		dest.writeInt(11);
    		break;
    		default:
        		break;
    	}
    }

	/**
	 * @param singer the singer to set
	 */
	public void setSinger(Singer singer) {
		// Separate from mSingerList and not parcelled.
		this.mSinger = singer;
	}

	/**
	 * @return the singer
	 */
	public Singer getSinger() {
		return mSinger;
	}
}
