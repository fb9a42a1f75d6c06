/*
 * Holds the input and output of the real-name identity calls: the submission with name, ID number,
 * certify id and a Base64 image, the identity info query, and the verification status query. Each
 * call method sets fields as needed and then starts doAPI with its key. parseOut updates
 * identifyOk, needIdentity, name and certifyId only from the keys the reply carries, so the other
 * fields keep their old values.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;

import org.json.JSONObject;

public class UserIdentify extends RequestObj {

	// 用户实名认证
	private String name; // 姓名
	private String id; // 身份证
	private String certifyId;
	private String base64Image;// 基于base64形式的图片数据流
	
	/**
	 * Starts false and changes only through its setter or when a reply carries needIdentity.
	 */
	private boolean needIdentity = false;

	// 验证实名认证结果
	private boolean identifyOk = false;

	// 记录来源，hongbao，up_mic, create_room, config
	private String from;
	
	public static String FROM_HONGBAO = "hongbao"; // 抢红包
	public static String FROM_UP_MIC = "up_mic"; // 上麦
	public static String FROM_CREATE_ROOM = "create_room"; // 创建演唱会
	public static String FROM_CONFIG = "config"; // 设置中的实名认证
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBase64Image() {
		return base64Image;
	}

	public void setBase64Image(String base64Image) {
		this.base64Image = base64Image;
	}

	public String getCertifyId() {
		return certifyId;
	}

	public void setCertifyId(String certifyId) {
		this.certifyId = certifyId;
	}

	public boolean isNeedIdentity() {
		return needIdentity;
	}

	public void setNeedIdentity(boolean needIdentity) {
		this.needIdentity = needIdentity;
	}

	public boolean isIdentifyOk() {
		return identifyOk;
	}

	public void setIdentifyOk(boolean identifyOk) {
		this.identifyOk = identifyOk;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	private String debugNetRet = "";
	
	public String getDebugNetRet() {
		return debugNetRet;
	}

	public void setDebugNetRet(String debugNetRet) {
		this.debugNetRet = debugNetRet;
	}

	/*
	 * 用户实名认证
	 */
	public void identity() {
		// Unlike the overload below, this leaves the stored name, id, certifyId and image as they
		// are.
		this.doAPI(APIKey.APIKEY_USER_IDENTITY);
	}

	/*
	 * 用户实名认证 Base64 对图片 进行编码
	 */
	public void identity(String name, String id, String certifyId,
			String base64Image) {
		this.name = name;
		this.id = id;
		this.certifyId = certifyId;
		this.base64Image = base64Image;
		this.doAPI(APIKey.APIKEY_USER_IDENTITY);
	}

	/*
	 * 获取用户实名认证信息
	 */
	public void identifyInfo() {
		this.doAPI(APIKey.APIKEY_USER_IDENTITY_INFO);
	}

	/*
	 * 身份认证情况
	 */
	public void userVerify() {
		this.doAPI(APIKey.APIKEY_USER_VERIFY);
	}
	
	/**
	 * Plain holder with a getter and setter; nothing in this class reads or writes it otherwise.
	 */
	private String restutStr;
	
	public String getRestutStr() {
		return restutStr;
	}

	public void setRestutStr(String restutStr) {
		this.restutStr = restutStr;
	}

	/**
	 * The answer of the face check (APIKEY_USER_IDENTITY): identifyOk 1 when the server passed it; of the identity
	 * info (APIKEY_USER_IDENTITY_INFO): needIdentity 1 when the purpose asks a check the user hasn't passed, and
	 * the name and certify id of a passed one.
	 */
	@Override
	public void parseOut(JSONObject json) {
		// A null json leaves every field unchanged. name and certifyId fall back to their current
		// values when they are missing, so a reply of {"needIdentity":0} only clears needIdentity.
		if (json != null && json.has("identifyOk"))
			identifyOk = json.optInt("identifyOk") == 1;
		if (json != null && json.has("needIdentity")) {
			needIdentity = json.optInt("needIdentity") == 1;
			name = json.optString("name", name);
			certifyId = json.optString("certifyid", certifyId);
		}
	}

	private String checkid;

	public String getCheckid() {
		return checkid;
	}

	public void setCheckid(String checkid) {
		this.checkid = checkid;
	}

}
