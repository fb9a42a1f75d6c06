/*
 * Reads track metadata from a media file with MediaExtractor. getTrackIndex finds the first track
 * whose MIME type starts with a prefix. The audio and video info methods use that index, open a
 * second extractor on the same path and copy that track's format keys into AudioMediaInfo or
 * VideoMediaInfo. They return null when no track matches or reading fails, and each extractor is
 * released before returning.
 */
package cn.symetix.gallavia.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

public class MediaUtil {

	/**
	 * 获取 mime 以指定前缀开头的第一个轨道的索引，没有时返回 -1
	 */
	public static int getTrackIndex(String mime, String path){
		int index = -1;
		MediaExtractor extractor = new MediaExtractor();
		try {
			extractor.setDataSource(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int numTracks = extractor.getTrackCount();
		for (int i = 0; i < numTracks; i++) {
			MediaFormat format = extractor.getTrackFormat(i);
			String mime_ = format.getString(MediaFormat.KEY_MIME);
			// This is a prefix match, so "audio" matches "audio/mp4a-latm" and "video" matches
			// "video/avc"; with several matching tracks the lowest index wins.
			if (mime_.startsWith(mime)) {
				index = i;
				break;
			}
		}
		extractor.release();
		return index;
	}

	public static AudioMediaInfo getAudioMeidaInfo(String path){
		// getTrackIndex opens and releases its own extractor, so the file is opened twice.
		int index = getTrackIndex("audio", path);
		if(index<0){
			return null;
		}
		MediaExtractor extractor = new MediaExtractor();
		try {
			extractor.setDataSource(path);
			MediaFormat audio = extractor.getTrackFormat(index);
			AudioMediaInfo info = new AudioMediaInfo();
			info.trackIndex = index;
			// Each optional key has its own try, so a key the format lacks only skips that field;
			// MediaFormat.getInteger throws when the key is missing.
			try{info.bitRate = audio.getInteger(MediaFormat.KEY_BIT_RATE);}catch(Exception e){e.printStackTrace();}
			// Sample rate and channel count share one try, so a missing sample rate also skips the
			// channel count.
			try{info.sampleRate = audio.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			info.channelCount = audio.getInteger(MediaFormat.KEY_CHANNEL_COUNT);}catch(Exception e){e.printStackTrace();}
			try{info.isAdts = audio.getInteger(MediaFormat.KEY_IS_ADTS);}catch(Exception e){e.printStackTrace();}
			try{info.keyChannelMask = audio.getInteger(MediaFormat.KEY_CHANNEL_MASK);}catch(Exception e){e.printStackTrace();}
			try{info.aacProfile = audio.getInteger(MediaFormat.KEY_AAC_PROFILE);}catch(Exception e){e.printStackTrace();}
			return info;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}finally{
			extractor.release();
		}

	}

	public static VideoMediaInfo getVideoMediaInfo(String path){
		int index = getTrackIndex("video", path);
		if(index<0){
			return null;
		}
		MediaExtractor extractor = new MediaExtractor();
		try{
			extractor.setDataSource(path);
			MediaFormat video = extractor.getTrackFormat(index);
			VideoMediaInfo video_info = new VideoMediaInfo();
			// These keys are read outside any inner try, so if any one is absent the outer catch
			// returns null for the whole result.
			video_info.name = video.getString(MediaFormat.KEY_MIME);
			video_info.trackIndex = index;
			video_info.language = video.getString(MediaFormat.KEY_LANGUAGE);
			video_info.width = video.getInteger(MediaFormat.KEY_WIDTH);
			video_info.height = video.getInteger(MediaFormat.KEY_HEIGHT);
			video_info.durationTime = video.getLong(MediaFormat.KEY_DURATION);
			video_info.maxByteCount = video.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
			try{Integer bitRate = video.getInteger(MediaFormat.KEY_BIT_RATE);}catch(Exception e){e.printStackTrace();}
			try{video_info.colorFormat = video.getInteger(MediaFormat.KEY_COLOR_FORMAT);}catch(Exception e){e.printStackTrace();}
			try{video_info.frameRate = video.getInteger(MediaFormat.KEY_FRAME_RATE);}catch(Exception e){e.printStackTrace();}
			try{video_info.tileWidth = video.getInteger(MediaFormat.KEY_TILE_WIDTH);}catch(Exception e){e.printStackTrace();}
			try{video_info.tileHeight = video.getInteger(MediaFormat.KEY_TILE_HEIGHT);}catch(Exception e){e.printStackTrace();}
			try{video_info.gridRows = video.getInteger(MediaFormat.KEY_GRID_ROWS);}catch(Exception e){e.printStackTrace();}
			try{video_info.gridColumns = video.getInteger(MediaFormat.KEY_GRID_COLUMNS);}catch(Exception e){e.printStackTrace();}
			return video_info;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}finally{
			extractor.release();
		}
	}

	/**获取轨道的数量
	 */
	public static int getMediaCount(String path){
		MediaExtractor extractor = new MediaExtractor();
		try{
			extractor.setDataSource(path);
			return extractor.getTrackCount();
		}catch(Exception e){
			e.printStackTrace();
			// Returns 0 when the source cannot be opened; the extractor is still released in
			// finally.
			return 0;
		}finally{
			extractor.release();
		}
	}
}
