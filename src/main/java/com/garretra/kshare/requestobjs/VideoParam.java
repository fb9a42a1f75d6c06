/*
 * Holds video encoding settings read from JSON with Gson; parseFromJson falls back to a new
 * instance with every field zero when parsing throws.
 */
package com.garretra.kshare.requestobjs;

import com.google.gson.Gson;

public class VideoParam {

	private int level;
	private int gop;
	private int fps;
	private int w;
	private int h;
	private int baudrate;
	private int waitcount;
	private int log;
	private int quality;

	public static VideoParam parseFromJson(String json) {
		VideoParam param = null;
		try {
			// Gson matches JSON keys to these field names, so {"w":640,"h":360} fills only w and
			// h, and absent keys stay 0.
			param = new Gson().fromJson(json, VideoParam.class);
		} catch (Exception e) {
			param = new VideoParam();
		}
		return param;
	}

	@Override
	public String toString() {
		// Prints only width, height, fps and baudrate; for example, w=640, h=360, fps=15 and
		// baudrate=500 give "(640, 360, 15, 500)".
		return String.format("(%d, %d, %d, %d)", this.w, this.h, this.fps, this.baudrate);
	}
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getGop() {
		return gop;
	}

	public void setGop(int gop) {
		this.gop = gop;
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	public int getBaudrate() {
		return baudrate;
	}

	public void setBaudrate(int baudrate) {
		this.baudrate = baudrate;
	}

	public int getFps() {
		return fps;
	}

	public void setFps(int fps) {
		this.fps = fps;
	}

	public int getWaitcount() {
		return waitcount;
	}

	public void setWaitcount(int waitcount) {
		this.waitcount = waitcount;
	}

	public int getLog() {
		return log;
	}

	public void setLog(int log) {
		this.log = log;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

}
