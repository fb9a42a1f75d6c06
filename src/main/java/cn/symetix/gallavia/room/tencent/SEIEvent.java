/*
 * Carries SEI data for a live room in two directions. A shared static instance collects the local
 * send time and mode flags. Incoming SEI JSON is parsed and, when it passes the mode, user or mid
 * checks, posted on the default EventBus as a new SEIEvent. An 8-byte audio-frame timestamp is
 * decoded and, when newer, recorded in RoomHCInfo. The mode field is a bitmask built from the
 * ACSEIModeOptions flags.
 */
package cn.symetix.gallavia.room.tencent;

import android.text.TextUtils;

import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SEIEvent {
	/**
	 * Compared, by its last four characters, with the smid of incoming timestamp messages.
	 */
	public static String mid;
	/**
	 * Shared outgoing state that reSetSendSEITime and setSendSEITime update.
	 */
	static final SEIEvent evt = new SEIEvent();

	public String origialData;
	public String uid;
	public long lt;
	public int mi = 1;
	/**
	 * Bitmask of ACSEIModeOptions flags.
	 */
	public int mo;
	public static final int ACSEIModeOptions_none = 0;
	public static final int ACSEIModeOptions_lt  = 1 << 0;
	public static final int ACSEIModeOptions_chorus  = 1 << 1;
	public static final int ACSEIModeOptions_singGrade  = 1 << 2;
	public static final int ACSEIModeOptions_reserve     = 1 << 3;


	public static final long SEI_INTERVAL = 50;
	public static final long SEI_FRAME_INTERVAL = 19;

	public void reset() {
		lt = 0;
		mo = 0;
	}

	public static void initSei() {
	}

	public static void reSetSendSEITime() {
		evt.reset();
	}

	public static void setSendSEITime(int mode, long time) {
		SEIEvent ev = evt;
		// Flags accumulate across calls until reset, and the lt and singGrade bits are always
		// added; e.g. mode 2 on a fresh state gives 2|1|4 = 7. lt only moves forward, so an older
		// time leaves it unchanged.
		ev.mo = mode | ACSEIModeOptions_lt | ACSEIModeOptions_singGrade | ev.mo;
		if(ev.lt > time) return;
		ev.lt = time;
	}

	static void onSEIMsg(byte[] data, boolean fromTx)
	{
		if(data == null) return;
		try {
			// Decoded with the platform default charset. Any parse failure, such as non-JSON
			// bytes, is swallowed below and the message is dropped.
			String seiString = new String(data);
			JSONObject seiJson = new JSONObject(seiString);
			int modeTmp = seiJson.optInt("mo",ACSEIModeOptions_none);
			// Example: mo 4 (singGrade only) takes this branch. mo 6, mo 1 or a missing mo falls
			// to the timestamp branch.
			if((modeTmp & ACSEIModeOptions_chorus) == 0 && (modeTmp & ACSEIModeOptions_singGrade) == ACSEIModeOptions_singGrade) {
				SEIEvent event = new SEIEvent();
				event.origialData = seiString;
				event.mo = modeTmp;
				String uid = seiJson.optString("uid");
				boolean isMicOr2Mic = LiveRoomShareObject.getInstance().isMicOr2Mic(uid);
				boolean isGuest = LiveRoomShareObject.getInstance().isGuestOrOwner(uid);
				// Dropped only when the sender is a guest or the owner and is not on a mic.
				if(!isGuest || isMicOr2Mic) {
					EventBus.getDefault().post(event);
				}
			} else {
				long lastTime = seiJson.optLong("lt",0);
				// Negative times are dropped; a missing lt reads as 0 and passes.
				if(lastTime < 0) return;
				String smid = seiJson.optString("smid");
				String curmid = mid;
				// only the last four characters of the mid are compared
				if(curmid != null && curmid.length() > 4) {
					curmid = curmid.substring(curmid.length() - 4);
				}
				// A missing smid reads as empty and is dropped, as is any message while mid is
				// null. A mid of four or fewer characters is compared whole.
				if(!TextUtils.isEmpty(smid) && TextUtils.equals(smid, curmid)) {
					String uid = seiJson.optString("uid");
					SEIEvent event = new SEIEvent();
					event.origialData = seiString;
					event.mo = modeTmp;
					event.uid = uid;
					event.lt = lastTime;
					EventBus.getDefault().post(event);
				}
			}

		} catch ( Exception e ) {

		}
	}

	public static boolean onAudioFrame(byte[] data) {
		if(	 RoomHCInfo.get().isHC() && (RoomHCInfo.get().isRight() || LiveRoomShareObject.getInstance().iamHostMic2())) {
			// Runs only while RoomHCInfo reports isHC and either isRight or iamHostMic2 holds, and
			// only for exactly 8 bytes while not waiting.
			if(data != null && data.length == 8 && !RoomHCInfo.get().isWatting()) {
				// little-endian 64-bit timestamp
				long sei_time = (data[0] & 0x00FFL) |
						(((long) data[1] << 8) & 0xFF00L) |
						(((long) data[2] << 16) & 0xFF0000L) |
						(((long) data[3] << 24) & 0xFF000000L) |
						(((long) data[4] << 32) & 0xFF00000000L) |
						(((long) data[5] << 40) & 0xFF0000000000L) |
						(((long) data[6] << 48) & 0xFF000000000000L) |
						(((long) data[7] << 56) & 0xFF00000000000000L);
				// Each byte is masked to 8 bits, so sign extension cannot leak; e.g. bytes 10 27
				// 00 00 00 00 00 00 (hex) give 10000. The value is stored and true returned only
				// if it is positive and strictly newer than RoomHCInfo's sei_time, so repeated or
				// older frames return false.
				if(sei_time > 0 && sei_time > RoomHCInfo.get().sei_time) {
					RoomHCInfo.get().sei_time = sei_time;
					return true;
				}
			}
		}

		return false;
	}
}
