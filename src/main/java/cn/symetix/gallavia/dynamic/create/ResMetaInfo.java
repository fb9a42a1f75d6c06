/*
 * Describes one media resource picked for a post: its kind, its path, and the fingerprint fields
 * (MD5, format, modification time, size) that generateParamInfo fills from the file on disk before
 * upload. Once a server id is set through setRid, generateParamInfo leaves the fields alone, and
 * equality looks only at kind and path.
 */
package cn.symetix.gallavia.dynamic.create;

import cn.symetix.gallavia.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

//资源源信息
public class ResMetaInfo {
	//本地资源;
	public static final int TYPE_LOCAL_PIC = 1;
	public static final int TYPE_LOCAL_GIF = 2;
	public static final int TYPE_LOCAL_VIDEO = 3;
	//网络图片;
	public static final int TYPE_NET_PIC = 4;
	public static final int TYPE_NET_GIF = 5;
	//空资源;
	public static final int TYPE_EMPTY = -1;

	/**
	 * One of the TYPE_ constants; it decides in generateParamInfo which path is read and which
	 * format string is written.
	 */
	private int type;
	private String path; // 资源路径-空资源为空; 网络图片为图片地址;
	private String md5;
	private String format;
	private String time;
	private long size;
	/**
	 * Server resource id; any value above zero marks the resource as already uploaded and stops
	 * generateParamInfo.
	 */
	private int rid;
	/**
	 * Read instead of path when the type is TYPE_LOCAL_VIDEO.
	 */
	private String videoPath;			//视频文件路径

	public ResMetaInfo(int type, String path) {
		this.type = type;
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public String getVideoPath() {
		return videoPath;
	}

	public ResMetaInfo setVideoPath(String videoPath) {
		this.videoPath = videoPath;
		return this;
	}

	public int getRid() {
		return rid;
	}

	public ResMetaInfo setRid(int rid) {
		this.rid = rid;
		return this;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (null == o || getClass() != o.getClass()) {
			return false;
		}

		ResMetaInfo other = (ResMetaInfo) o;

		// Two entries with the same type and path are equal whatever their rid, md5, videoPath or
		// selection flag; hashCode mixes the same two fields so hashed collections agree.
		return type == other.type && (path != null ? path.equals(other.path) : other.path == null);
	}

	@Override
	public int hashCode() {
		int result = type;
		result = 31 * result + (path != null ? path.hashCode() : 0);
		return result;
	}

	/**
	 * Marked transient so serializers that honor the modifier skip this UI flag.
	 */
	public transient boolean isSelect = false;


	public void generateParamInfo(){
		//远程资源 无需生成参数
		if(rid > 0 ) return;
		// Network and empty types match no case and keep their fields unset; time is the file's
		// last-modified instant formatted as fourteen digits from year to second.
		switch (type){
			case TYPE_LOCAL_PIC:
			case TYPE_LOCAL_GIF:
				File file = new File(path);
				this.md5 = FileUtils.getFileMD5(path);
				this.time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(file.lastModified()));
				this.size = file.length();
				this.format = type == TYPE_LOCAL_PIC ? "jpg" : "gif";
				break;
			case TYPE_LOCAL_VIDEO:
				file = new File(videoPath);
				this.md5 = FileUtils.getFileMD5(videoPath);
				this.time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(file.lastModified()));
				this.size = file.length();
				this.format = "mov";
				break;
		}

	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
