/*
 * Represents a "like" entry of a feed and converts GuangChang.Item objects into it. gcArr2LikeArr
 * maps a list item by item with gc2Like, dropping items that convert to null, and returns an empty
 * list for null input.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.utils.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentLike extends WeiBoLiuBean implements Serializable{

	public String title;
	public String topic;
	public User fromUser;
	public String songname;
	public String time;
	public String roottid;
	public String tid;
	public String id_max;

	public CommentLike() {
		super();
		// Marks every instance with datatype "like" in the shared WeiBoLiuBean field.
		datatype = "like";
	}

	@Override
	public String toString() {
		return "CommentLike{fromUser=" + fromUser + ", title='" + title
				+ "', topic='" + topic + "', songname='" + songname + "', time='" + time + "', roottid='" + roottid
				+ "', tid='" + tid + "', id_max='" + id_max + "'}";
	}

	public static CommentLike gc2Like(GuangChang.Item bean) {
		if (bean ==null){
			return null;
		}
		CommentLike d = new CommentLike();
		d.title = bean.title;
		d.fromUser = bean.from;
		// Without content, topic, songname, tid, id_max and roottid stay null.
		if (bean.content != null) {
			d.topic = bean.content.topic;
			d.songname = bean.content.songname;
			d.tid = bean.content.tid;
			d.id_max = bean.content.id_max;
			d.roottid = bean.content.roottid;
		}

		// time is filled even when content is null, formatted from bean.ts by DateUtil.converTime.
		d.time = DateUtil.converTime(bean.ts);
		return d;
	}

	public static List<WeiBoLiuBean>gcArr2LikeArr(List<GuangChang.Item> gcArr){
		List<WeiBoLiuBean> datas = new ArrayList<WeiBoLiuBean>();
		if (gcArr == null){
			return datas;
		}
		for (GuangChang.Item gc : gcArr) {
			CommentLike d = CommentLike.gc2Like(gc);
			if (d != null) {
				datas.add(d);
			}
		}
		return datas;
	}
}
