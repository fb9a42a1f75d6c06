/*
 * Asks for MV content related to one bzid. getRecommentRes stores the id and then calls doAPI with
 * APIKEY_BANZOU_RECOMMENT_RES. recommentMv holds a single Zip, which is read and written through
 * its getter and setter.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.gallavia.mv.bean.MV;

import com.garretra.kshare.API.APIKey;

public class BanzouRecommentRes extends RequestObj {
	private String bzid;
	private MV.Content.Result.Theme.Zip recommentMv;
	public String getBzid() {
		return bzid;
	}
	public void setBzid(String bzid) {
		this.bzid = bzid;
	}
	public MV.Content.Result.Theme.Zip getRecommentMv() {
		return recommentMv;
	}
	public void setRecommentMv(MV.Content.Result.Theme.Zip recommentMv) {
		this.recommentMv = recommentMv;
	}

	/**
	 * 推荐跟此伴奏相关的mv
	 * @param bzid 伴奏ID
	 */
	public void getRecommentRes(String bzid) {
		setBzid(bzid);
		doAPI(APIKey.APIKEY_BANZOU_RECOMMENT_RES);
	}
}
