/*
 * Holds one user's profile, which serves both as the parameters sent and as the fields parsed back
 * from the account APIs. Each action method sets the fields it needs and then calls doAPI with its
 * own APIKey. parseOut and afterRequest branch on that same key: parseOut fills notify counts, the
 * extension and album pictures, and afterRequest, on success, copies results into the Session's
 * current account and stores it again with addAccount. toJson and fromJson round-trip a subset of
 * fields for the session cache. A uid of "-1" marks an anonymous account throughout.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.gallavia.blackbeauty.room.game.fans.model.FansUser;
import cn.symetix.gallavia.bean.CpInfo;
import cn.symetix.gallavia.bean.GiftMedalBean;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.thirdblog.OAuthUserInfo;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User Class
 */
public class Account extends WeiBoLiuBean implements RequestObj.RequestCoding, Serializable,Cloneable {

    private static final long serialVersionUID = 98828717260886845L;
    public static final String RELATION_FRIEND = "friend";
    public static final String RELATION_NONE = "none";
    public static final String RELATION_FOLLOW = "follow";
    public static final String RELATION_FANS = "fan";
    /**
     * These three statics are read from shared preferences once, when the class is first loaded,
     * so KShareApplication.getInstance() must already return the application by then; later
     * changes to the preferences are not seen.
     */
    public static String fri_tid = SharedPreferencesUtil.getSimpleString(KShareApplication.getInstance(), "fri_tid");
    public static String fri_first_tid = SharedPreferencesUtil.getSimpleString(KShareApplication.getInstance(), "fri_first_tid");
    public static String fam_tid = SharedPreferencesUtil.getSimpleString(KShareApplication.getInstance(), "fam_tid");
    /**
     * "-1" is the anonymous marker: isAnonymous tests for it, and match lets an account with this
     * uid match any other.
     */
    public String uid = "-1";
    public String zc_number;
	public String userName = "";
	public String nickname = "";
    public String gallavia_nickname = "";
	public Integer gender = 0;
	public String password = null;
	public String nPassword = null;
	public String passwordMd5 = "";
	public String email = "";
	public String in_room ;
	/**
	 * Read and written only through getFace and setFace, which toJson, fromJson and toString use.
	 */
	private String face = "";
	public String face_small = "";
	public String face_original = "";
    public String province = "";
    public String city = "";
    public String param_access_home;
    public String topic_count = "0";
    public String fans_count = "0";
    public String follow_count = "0";
    public String favoriteCount = "0";
    public String signature = "";
    /** 是否需要提交用户昵称*/
    public boolean needCommitNickName;
    public String uploadImg;
    public Object flag;
    public boolean isSelected;
    public String first_recharge_notify_url;
    /**
     * getUserAlbums clears this list before a read, and parseOut appends to it, both for a read
     * and for an upload.
     */
    public List<UserAlbum> albums = new ArrayList<>();
    public String willdeletepids = "";
    public int is_on_mic;
    public boolean iscpAccount = false;
    public String listend_count = "0";
    public String liked_count = "0";
    public String invite_count = "0";
    public String songs_count = "";
    public String gift_count = "0";
    public String distance = "";
    public String address = "";
    public String birthday = "";
    public String birth_info;
    public String constellation = "";
    public String gendername;
    public String gendericon;
    public String hongren_icon;
    public String relation;
    public Boolean validate;
    public OAuthUserInfo qqOAuthUserInfo = null;
    public OAuthUserInfo sinaOAuthUserInfo = null;
    public OAuthUserInfo qqWeiBoOAuthUserInfo = null;
    public OAuthUserInfo weixinOAuthUserInfo = null;
    public OAuthUserInfo mOAuthUserInfo = null;
    public String account_type = null;
    public String bsg_uid = null;
    public String unionid = null;
    public String third_auth = null;
    public int third_gender = 0;
    public int single = 0;
    public String default_signature = "";
    public String auth_string = "";
    public String picturesCover = "";
    public String homeImage = "";
    public UserList recentList = null;
    public Club mClub = null;
    public long mBalance = 0;
    public long diamond = 0;
    public long star = 0;
    public String diamond_intro = "";
    public String star_intro = "";
    public String mLevelName = "";
    public int mLevel = 0;
    public boolean isAddedWhiteList = false;
    public String auth_info = "";
    public String authIcon = "";
    public GuangChang.Item item = null;
    public String mFcid = "";
    /**
     * getFullName falls back to nickname while this is null or empty, and fromJson defaults the
     * "full" key to the nickname.
     */
    private String mFullName = "";
    public String rid = "";
    public String mVip = null;
    public String clubId = "";
    public String group_id = "";
    public String errmsg = "";
    public boolean force;
    /**
     * refresh empties this list before each user-info request.
     */
    public GiftList mCars = new GiftList(GiftList.GiftListType.UserBoughtCarList);
    public int ishongren = -1;
    public CpInfo cpInfo;
    public int existed_nickname;//是否存在聊天室昵称
    public Room mRoom;
    public String mToken;
    public int fans_group_count;//粉丝团数量
    public List<FansUser> fans_group;//粉丝团成员

    public GiftMedalBean medalWall;
    public GiftMedalBean giftWall;
    public int paramAtOption;//at设置
    public int paramReplyOption;//回复设置
    /**
     * Created lazily by getExtension; isVip checks it directly, so it does not create one.
     */
    private Extension mExtension;
    public String first_recharge;
    public String first_recharge_url;//首次充值跳转的url
    public Account top_rank_user;//大厅头排主播
    public String action_source;//数据上报参数
    public String recharge;
    public int isNewUser;//是否是新注册用户
    public Gift gift;//礼物信息
    public Account() {
    }

    @Override
    public Object getObj() {
        return this;
    }

    private String TAG = Account.class.getSimpleName();

    /**
     * Paging values for the album request; -1 in both is what the no-argument getUserAlbums
     * passes.
     */
    public int pn =  -1;
    public int rn =  -1;

    /**
     * With AccountType.InfoItem, refresh uses the item-info key instead of the plain user-info
     * key.
     */
    public Account(AccountType t, GuangChang.Item item) {
        this.mType = t;
        this.item = item;
    };

	public Account(String username) {
		this.userName = username;
	}

	/**
	 * Returns the full name, or the nickname if the full name is empty.
	 *
	 * @return Full Name
	 */
	public String getFullName() {
		// TextUtils.isEmpty treats both null and "" as empty, so either one returns nickname.
		if (TextUtils.isEmpty(mFullName)) {
			return nickname;
		} else {
			return mFullName;
		}
	}

	/**
	 * Sets the full name.
	 */
	public void setFullName(String fullname) {
		mFullName = fullname;
	}

	/**
	 * Works on the given account rather than this one; fromJson uses it so a restored account gets
	 * its auth string, and SnsService is called only for a non-empty string.
	 */
	public void setAuth_string(Account account, String authString) {
		account.auth_string = authString;
		if (!TextUtils.isEmpty(authString)){
			SnsService.getOAuthUserInfo(account);
		}
	}
    public void setAuth_string(String authString) {
        this.auth_string = authString;
        if (!TextUtils.isEmpty(authString)){
            SnsService.getOAuthUserInfo(this);
        }
    }
    @Override
	public boolean equals(Object o) {
		// instanceof is false for null, so null returns false.
		if (!(o instanceof Account)) {
			return false;
		}
		Account account = (Account) o;
		// Equality is by userName and passwordMd5, not uid; the other account's two fields are
		// dereferenced, so they must not be null.
		return account.userName.equals(this.userName)
				&& account.passwordMd5.equals(this.passwordMd5);
	}

    public void deleteUserAlbums(){
        doAPI(APIKey.APIKey_DeleteUserPics);
    }

    public void uploadUserAlbums(){
        doAPI(APIKey.APIKEY_UploadUserAlbums);
    }

    public void modifyUserHomePic(){
        doAPI(APIKey.APIKEY_Modify_UserZoneHomePic);
    }

    public void getUserAlbums(){
        getUserAlbums(-1,-1);
    }
    public void getUserAlbums(int pn, int rn){
        // Clearing first means the read's pictures, appended by parseOut, replace the earlier
        // list; for example, getUserAlbums() sends pn=-1 and rn=-1.
        albums.clear();
        this.pn = pn;
        this.rn = rn;
        doAPI(APIKey.APIKEY_GetUserAlbums);
    }


    public void refresh(){
        ULog.logStack("APIKey_GetUserInfo");
        // The car list, room, club and club id are reset before the request, so they hold only
        // what the new answer fills.
        mCars.clear();
        mRoom = null;
        mClub = null;
        clubId = null;
        // A null or Default type falls through to the plain user-info key; only InfoItem picks the
        // item key.
        if(mType!=null){
            switch(mType){
                case InfoItem:
                    doAPI(APIKey.APIKey_GetUserInfoItem);
                    break;
                default:
                    doAPI(APIKey.APIKey_GetUserInfo);
                    break;
            }
        }else{
            doAPI(APIKey.APIKey_GetUserInfo);
        }
    }
    
    public void getUserDialogInfo() {
    	doAPI(APIKey.APIKey_GetDialogUserInfo);
    }

    public void login(){
        doAPI(APIKey.APIKey_Login);
    }

    public void register(){
        doAPI(APIKey.APIKey_Register);
    }

    public void oneKeyLogin(String info) {
        try {
            // info must be a JSON string; its "token" goes into reqToken. If parsing fails, the
            // exception is swallowed and no request is sent.
            JSONObject json = new JSONObject(info);
            reqToken= json.optString("token");
            doAPI(APIKey.APIKEY_USER_REGISTER_CL);
        } catch (Exception e) {}
    }

    public void logout(){
        doAPI(APIKey.APIKey_Logout);
    }
    public void updateNotifyNum(){
        doAPI(APIKey.APIKey_AccountUpdateNotify);
    }

    public void updateNotifyNum(String rid){
        // The room id is stored before the request, so the notify poll carries it.
        this.rid = rid;
        doAPI(APIKey.APIKey_AccountUpdateNotify);
    }

    /**
     * The notify poll's counts (notifyFans, notifyat, notifyReply ...) are the session's NotifyCount;
     * the user's extension (a frame worn, the privacy switches) is read where the answer carries it, and a
     * privacy switch's answer sets that switch; album pictures are added to albums.
     */
    @Override
    public void parseOut(JSONObject json) {
        // Counts are written into the session's shared notify object, not into this account, and
        // only for the notify-update key.
        if (getAPIKey() == APIKey.APIKey_AccountUpdateNotify)
            com.garretra.kshare.API.JSGAPI.fillFields(Session.getSharedSession().getNotifyNum(), json);
        if (json.has("extension"))
            getExtension().parseFromJsonObject(json);
        // Called for every answer; the extension decides from the key whether the answer sets a
        // privacy switch.
        getExtension().parsePrivacyKey(getAPIKey(), json);
        // the album's pictures (a read), or the one picture an upload added, after those read before
        org.json.JSONArray pictures = json.optJSONArray("albums");
        // Pictures are read only for the two album keys. A read starts from the list getUserAlbums
        // cleared, while an upload appends after the pictures already held.
        if (pictures != null && (getAPIKey() == APIKey.APIKEY_GetUserAlbums || getAPIKey() == APIKey.APIKEY_UploadUserAlbums))
            for (int i = 0; i < pictures.length(); i++) {
                UserAlbum album = new UserAlbum();
                com.garretra.kshare.API.JSGAPI.fillFields(album, pictures.optJSONObject(i));
                albums.add(album);
            }
    }

    public void updateFeedBackNotifyNum(){
        doAPI(APIKey.APIKey_feedback_notify);
    }

    public void updateBalance(){
        doAPI(APIKey.APIKey_GET_BALANCE);
    }

    public void modifyMyInfo(){
        doAPI(APIKey.APIKey_UserModify_Profile);
    }

    public void modifyPassword(){
        doAPI(APIKey.APIKey_Modify_PassWord);
    }

    public void modifyMyFace(){
        doAPI(APIKey.APIKey_Modify_MyFace);
    }

    /**
     * 设置@选项
     * @param option
     */
    public void modifyAtOption(int option) {
        // As with the other setters, the option is stored in a field before the request so that it
        // can be sent.
        paramAtOption = option;
        doAPI(APIKey.APIKEY_USER_SET_AT_OPTION);
    }

    /**
     * 设置评论回复选项
     * @param option
     */
    public void modifyReplyOption(int option) {
        paramReplyOption = option;
        doAPI(APIKey.APIKEY_USER_SET_REPLY_OPTION);
    }

    public void setSNS(){
    }

    public void exchange(String bsg_uid, String third_auth, String account_type) {
        // These third-party login values are kept on the account, so bind and exchange requests
        // read them from fields.
        this.bsg_uid = bsg_uid;
        this.third_auth = third_auth;
        this.account_type = account_type;
        doAPI(APIKey.APIKey_Exchange);
    }

    public void bindSNS(String bsg_uid, String third_auth, String account_type) {
        this.bsg_uid = bsg_uid;
        this.third_auth = third_auth;
        this.account_type = account_type;
        doAPI(APIKey.APIKey_BindSNS);
    }

    public void unbindSNS(String bsg_uid, String account_type) {
        this.bsg_uid = bsg_uid;
        this.account_type = account_type;
        doAPI(APIKey.APIKey_UNBindSNS);
    }

    public void settingPassword(boolean bBind){
        // true binds a phone, and false changes the bound phone.
        if(bBind)
            doAPI(APIKey.APIKey_Bind_Phone);
        else
            doAPI(APIKey.APIKey_Change_Phone);
    }
    
    public String smsCode = "";
    public String sid ="";
    public String phone="";

    public String opentoken ="";

    public String editOldPasswordMd5 = "";

	@Override
	public boolean afterRequest(RequestStatus state) {
		// Acts only on a Finished state and returns false in every path.
		if (state == RequestStatus.Finished) {
			switch(getAPIKey()){
                case APIKey_GetUserInfo:{
                    //保存当前收到的用户信息
                    if (getErrno() == -1000 && !Session.getCurrentAccount().isAnonymous() && Session.getCurrentAccount().uid.equalsIgnoreCase(uid)) {
                        Session.getCurrentAccount().mRoom = this.mRoom;
                        Session.getSharedSession().addAccount(Session.getSharedSession().getAccount());
                        Session.getCurrentAccount().fans_group = fans_group;
                    }
                    break;
                }
                // Every login-like key, on errno -1000, stores this whole object as the session
                // account (addAccount with true).
                case APIKey_Login:
                case APIKey_Register:
                case APIKEY_USER_REGISTER_CL:
                case APIKey_Exchange:
                case APIKey_BindSNS:
                case APIKey_UNBindSNS:
                case APIKey_Change_Phone:
                case APIKey_Bind_Phone:{
                    if(getErrno()== -1000){
                        Session.getSharedSession().addAccount(this,true);
                    }
                    break;
                }
                case APIKey_Modify_PassWord:{
                    // Only the credentials are copied into the session account, which is then
                    // stored again.
                    if(getErrno()== -1000){
                        Session.getSharedSession().getAccount().userName = userName;
                        Session.getSharedSession().getAccount().password = password;
                        Session.getSharedSession().getAccount().passwordMd5 = this.passwordMd5;
                        Session.getSharedSession().addAccount(Session.getSharedSession().getAccount());
                    }
                    break;
                }
                case APIKey_UserModify_Profile:{
                    // The five edited profile fields are copied into the session account and
                    // stored again.
                    if(getErrno()== -1000){
                        Session.getSharedSession().getAccount().nickname = this.nickname;
                        Session.getSharedSession().getAccount().gender = this.gender;
                        Session.getSharedSession().getAccount().signature = this.signature;
                        Session.getSharedSession().getAccount().birthday = this.birthday;
                        Session.getSharedSession().getAccount().single = this.single;
                        Session.getSharedSession().addAccount(Session.getSharedSession().getAccount());
                    }
                    break;
                }
                default:
                    break;
			}
		}
		return false;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Account account = (Account)super.clone();
		account.setFace(this.getFace());
		account.uid = uid;
		return super.clone();
	}

	@Override
	public boolean match(Object o) {
        if (o instanceof Account) {
            Account that = (Account) o;
            // An anonymous account matches any Account; otherwise the uids must be equal, so "-1"
            // matches "42", while "7" matches only "7".
            if (this.uid.equals("-1") || this.uid.equals(that.uid)) {
                return true;
            }
        }
        return false;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("username", userName);
			json.put("uid", uid);
			json.put("relation", relation);
			json.put("auth", auth_info);
			json.put("nickname", nickname);
			json.put("password", passwordMd5);
            json.put("authStr", auth_string);
			json.put("face", getFace());
			json.put("face_small", face_small);
			json.put("face_original", face_original);
			json.put("gender", gender);
            json.put("token", mToken);
            json.put("birthday", birthday);
            json.put("phone", phone); // the stored account keeps its phone (the password change reads it)

			// "full" is written only when set; fromJson then falls back to the nickname.
			if (!TextUtils.isEmpty(mFullName)) {
				json.put("full", mFullName);
			}
            if(mRoom!=null){
                json.put("roomid", mRoom.rid);
            }
            // A level of 0 or below is omitted, and fromJson reads a missing level as 0.
            if(mLevel>0){
                json.put("level", mLevel);
            }
            json.put("levelname", mLevelName);
            json.put("vip", mVip);
            json.put("auth", auth_info);
            json.put("icon", authIcon);
            json.put("clubId", clubId);
            json.put("group_id", group_id);
            json.put("signature", signature);
            // The city is stored under the key "province", and fromJson reads that key back into
            // city.
            json.put("province", city);
            json.put("zc_number", zc_number);
            if(cpInfo != null){
                json.put("cp", cpInfo.toJson());
            }
            json.put("ishongren",ishongren);
			// The extension adds its own keys to the same object, which fromJson reads back with
			// parseFromJsonObject.
			getExtension().putToJsonObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@SuppressWarnings(value = { "nls" })
	@Override
	public Object fromJson(Session.SessionCacheType type, JSONObject json) {
		// Builds and returns a new Account; this instance is left unchanged.
		Account a = new Account("");
		try {
            ULog.d("======TestAccount",""+rid);
			// username, uid, nickname and password use getString, so a missing key throws; the
			// exception is caught and the partly filled account is still returned.
			a.userName = json.getString("username");
			a.uid = json.getString("uid");
			a.auth_info = json.optString("auth");
			a.relation = json.optString("relation");
			a.nickname = json.getString("nickname");
			a.passwordMd5 = json.getString("password");
            if(json.has("authStr")){
                setAuth_string(a, json.optString("authStr"));
            }
			a.setFace(json.optString("face"));
			a.face_small = json.optString("face_small");
			a.face_original = json.optString("face_original");
			a.gender = json.optInt("gender");
            a.gendername = json.optString("gendername", "");
            a.gendericon = json.optString("gendericon", "");
            a.mToken = json.optString("token", "");
			a.mFullName = json.optString("full", a.nickname);
            a.birthday = json.optString("birthday", "");
            a.phone = json.optString("phone", "");
            // Only a positive integer creates a Room. For example, "123" gives a room with rid
            // "123", while the default "-1" or a non-numeric value gives none.
            String roomid = json.optString("roomid", "-1");
            try {
                if (Integer.parseInt(roomid) > 0) {
                    a.mRoom = new Room();
                    a.mRoom.rid = roomid;
                }
            } catch (Exception e) {
            }
            a.mLevel = json.optInt("level", 0);
            a.mLevelName= json.optString("levelname", "");
            // optString with a null fallback leaves these fields null when their keys are absent.
            a.mVip = json.optString("vip", null);
            a.auth_info = json.optString("auth", null);
            a.authIcon = json.optString("icon", null);
            a.clubId = json.optString("clubId", null);
            a.group_id = json.optString("group_id", null);
            // Missing keys fall back to this instance's signature and city, not the new account's
            // defaults.
            a.signature = json.optString("signature", this.signature);
            a.city = json.optString("province", this.city);
            a.zc_number = json.optString("zc_number", null);
            if(json.has("cp")){
                a.cpInfo = new CpInfo();
                a.cpInfo.parseCpInfo(json.optJSONObject("cp"));
            }
            a.ishongren = json.optInt("ishongren" , 0);
			a.getExtension().parseFromJsonObject(json);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return a;
	}
	
	private Extension createExtension() {
		// Reuses an existing extension and creates one only when none is set.
		Extension ex = mExtension;
		if (ex == null) {
			ex = new Extension();
		}
		mExtension = ex;
		return mExtension;
	}

	public Extension getExtension() {
		return mExtension == null ? createExtension() : mExtension;
	}
	
	public void setExtension(Extension ex) {
		mExtension = ex;
	}
	
	public boolean isAnonymous() {
		// Comparing from the literal returns false for a null uid.
		return "-1".equals(uid);
	}
	
	public boolean isSame(Account account) {
		// A null account is never the same; otherwise only the uids are compared.
		if (account != null) {
			return this.uid.equals(account.uid);
		}
		return false;
	}

	@Override
	public String toString() {
		return "usename:" + userName + " nickname:"
				+ nickname + " uid:" + uid + " password:" + passwordMd5
				+ " authString: " + auth_string + " face: " + getFace() + " mToken:"
                + mToken +" mLevel:"+ mLevel + " mExtension:" + mExtension + " errmsg:" + errmsg;
	}

	public boolean isVip() {
		if (mExtension == null) {
			return false;
		} else {
			// Only a vip value of exactly 1 counts.
			return mExtension.vip == 1;
		}
	}

	@Override
	public boolean match(JSONObject o) {
		if (o != null) {
			// optString returns "" for a missing uid, which matches only when this account is
			// anonymous.
			String uid = o.optString("uid");
	        if (this.uid.equals("-1") || this.uid.equals(uid)) {
	            return true;
	        }
		}

        return false;
	}

    public static enum AccountType {
        Default,
        InfoItem
    }

    public AccountType mType = AccountType.Default;
    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getSimpleJson() {
        JSONObject json = new JSONObject();
        try{
            // Only uid, level and nickname (under "name") are sent; any exception is swallowed,
            // and whatever was put so far is returned.
            json.put("uid", uid);
            json.put("level", mLevel);
            json.put("name", nickname);
        }catch (Exception e){}
        return json.toString();
    }

    public String reqToken;
    public void reportRequest(String action_source) {
        // Stores the reporting source and then issues a plain user-info request.
        this.action_source = action_source;
        doAPI(APIKey.APIKey_GetUserInfo);
    }
}
