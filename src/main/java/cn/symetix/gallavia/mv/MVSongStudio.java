/*
 * Adapts the shared song studio for MV recording: preview checks report stopped or paused only
 * while the status is Previewing, and millisecond seeks become byte offsets via the stream
 * description.
 */
package cn.symetix.gallavia.mv;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.SongStudio;
import com.garretra.songstudio.StreamDescription;

public class MVSongStudio extends SongStudio {
	
	public MVSongStudio(Song song, boolean isRecordingMusicMuted, StreamDescription streamDescription) {
		super(song, isRecordingMusicMuted, streamDescription);
	}

	@Override
	public boolean isPreviewStop() {
		return speaker.isStopped() && (status == BaseSongStudio.SongStudioStatus.Previewing);
	}
	
	@Override
	public int seekToMillsec(long millsec) {
		// Delegates to the byte-based seek, so its return code is passed through unchanged.
		return seekToPosition(mDescription.getByteSize(millsec));
	}

	@Override
	public boolean isPreviewPause() {
		return speaker.isPaused() && (status == BaseSongStudio.SongStudioStatus.Previewing);
	}
}
