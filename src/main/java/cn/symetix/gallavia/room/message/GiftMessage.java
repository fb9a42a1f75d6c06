/*
 * Represents one gift event in a live room, both as a message built locally and sent over the
 * socket and as one received and filled from JSON. The constructor fixes the message key from the
 * GiftMessageType. getSocketMessage adds the gift fields only for ordinary gifts. parseOut copies
 * the incoming JSON into public fields, nested users, scores, game and PK data, and animation
 * resources. getGift then turns the gift id into a Gift: it looks through the cached lists first,
 * and otherwise builds one and requests its details.
 */
package cn.symetix.gallavia.room.message;

import android.os.Build;
import android.text.TextUtils;

import cn.symetix.gallavia.room.bean.ImageInfo;
import cn.symetix.gallavia.room.gift.GiftDownLoadUtils;
import cn.symetix.gallavia.room.gift.GiftUtils;

import com.google.gson.Gson;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftEventScore;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Resources;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;

import java.net.URLDecoder;
import java.util.Arrays;

import org.json.JSONObject;

public class GiftMessage extends LiveMessage {

	public static enum GiftMessageType
	{
		Message_Gift,
		Message_GlobalGift,
        Message_Gift_Vehicle,
	};
	/**
	 * Start value only; the constructor always replaces it with the type passed in.
	 */
	public GiftMessageType mType = GiftMessageType.Message_Gift;
	
	public String uid = "";
	public String toUid = "";
	public String gift = "";
	public String count = "";
	public String content = "";
	public String display = "";
	public String send_money ="0";
	public long today_gift = 0;
	public User mFrom = null;
	public User mTo = null;
	public String mText = "";
	public String desc = "";
	public String mName = "";
	public Gift.GiftType mGiftType = Gift.GiftType.Normal;
	public String[] mCustoms = null;
	public String mGlobal = "0";
	public GiftEventScore mScore = null;
	public String rank_text = null;
	public GameScore mGameScore = null;
	public McPkMessage.PK pk = null;
	public String livegame;
	public String faction;
	public GiftMessage(GiftMessageType type, Room room) {
		super(room);
		mType = type;
                // Maps each GiftMessageType to the MessageKey of the same name, so mKey always
                // matches the chosen type.
                switch (mType)
                {
                    case Message_Gift_Vehicle:
                        mKey = MessageKey.Message_Gift_Vehicle;
                        break;
                    case Message_Gift:
                        mKey = MessageKey.Message_Gift;
                        break;
                    case Message_GlobalGift:
                        mKey = MessageKey.Message_GlobalGift;
                        break;
                }
	}
	
	@Override
	public String toString() {
		return "GiftMessage{" +
				"mType=" + mType +
				", uid='" + uid + '\'' +
				", toUid='" + toUid + '\'' +
				", gift='" + gift + '\'' +
				", count='" + count + '\'' +
				", content='" + content + '\'' +
				", display='" + display + '\'' +
				", mFrom=" + mFrom +
				", mTo=" + mTo +
				", mText='" + mText + '\'' +
				", mName='" + mName + '\'' +
				", mGiftType=" + mGiftType +
				", mCustoms=" + Arrays.toString(mCustoms) +
				", mGlobal='" + mGlobal + '\'' +
				'}';
	}

	@Override
	public SocketMessage getSocketMessage() {
		SocketMessage socketMessage = super.getSocketMessage();
        // Without a current user the base message is returned with no gift fields added.
        if (mUser == null)
        	return socketMessage;
        // Only plain gifts carry gift fields; global and vehicle gifts send the base message as
        // is. Empty fields are left out, so a gift whose count is "" sends no count key.
        switch (mType) {
            case Message_Gift:
            	if (!TextUtils.isEmpty(toUid))
            		socketMessage.pushCommend("touid", toUid);
            	if (!TextUtils.isEmpty(gift))
            		socketMessage.pushCommend("gift", gift);
            	if (!TextUtils.isEmpty(count))
            		socketMessage.pushCommend("count", count);
            	if (!TextUtils.isEmpty(content))
            		socketMessage.pushCommend("content", content);
                break;
            default:
                break;
        }
        return  socketMessage;
	}

	@Override
	public void parseOut(JSONObject object) {
		super.parseOut(object);
		if (object == null)
			return;
		// The incoming id arrives under "gid", while getSocketMessage sends it under "gift".
		gift = object.optString("gid", "");
		uid = object.optString("uid", "");
		toUid = object.optString("touid", "");
		count = object.optString("count", "");
		
		if(object.has("from"))
		{
			mFrom = new User();
			mFrom.parseUser(object.optJSONObject("from"));
		}
		if (object.has("to"))
		{
			mTo = new User();
			mTo.parseUser(object.optJSONObject("to"));
		}
		// Unlike the other strings, content and display fall back to "0" when missing.
		content = object.optString("content", "0");
		display = object.optString("display", "0");
		send_money =  object.optString("send_money", "0");
		today_gift = object.optInt("today_gift", 0);
		mText = object.optString("text", "");
		desc = object.optString("desc", "");
		mGiftType = Gift.GiftType.getGiftType(object.optString("subtype"));
		mName = object.optString("giftname");
		if (object.has("custom"))
		{
			// The custom text is URL-decoded as UTF-8 and split on newlines, one entry per line;
			// for example "a%0Ab" becomes ["a", "b"]. If decoding throws, the raw string is split
			// instead.
			String cus = object.optString("custom", "");
			try {
				cus = URLDecoder.decode(cus, "UTF-8");
			} catch (Exception e) {
			}
			mCustoms = cus.split("\n");
		}
		mGlobal = object.optString("global", "0");
		rank_text = object.optString("rank_text");
		// GiftEventScore parses from the whole message object, not a nested one; user_score only
		// signals that score data is present.
		if(object.has("user_score")) {
			mScore = new GiftEventScore();
			mScore.parseFromJson(object);
		}
		if(object.has("game")) {
			mGameScore = GameScore.parseFrom(object.optJSONObject("game"));
		}
		JSONObject pkObject = object.optJSONObject("pk");
        pk = McPkMessage.PK.parseOut(pkObject);
		if (object.has("livegame"))
            livegame = object.optString("livegame");
		if (object.has("faction"))
            faction = object.optString("faction");
        // Defaults to -1 when absent; needToUpdateGiftRankList treats only 1 as a change.
        roomRank = object.optInt("roomrankchanged", -1);
        // Only the value 1 marks a gift box; any other value, or none, gives false.
        isGiftBox = object.optInt("isgiftbox", 0) == 1 ? true : false;
        giftboxgid = object.optString("giftboxgid", "");

        // 视频礼物扩展
        filetype = object.optString("filetype", "");
        duration = object.optInt("duration");
        remain_time  = object.optInt("remain_time");
        JSONObject svgaObj = object.optJSONObject("svga");
        if (svgaObj != null) {
            svga = new DanmuSvgaMsg();
            svga.parseOut(svgaObj);
        }
        // png holds JSON text inside a string, which Gson turns into an ImageInfo; an empty or
        // missing value leaves png as it was.
        String ping = object.optString("png");
        if (!TextUtils.isEmpty(ping)) {
            Gson gson = new Gson();
            png = gson.fromJson(ping, ImageInfo.class);
        }
	}
	
	public int roomRank = -1;

    public boolean isGiftBox = false;

    public String giftboxgid = null;

    public boolean needToUpdateGiftRankList() {
		return roomRank == 1;
	}

    public String filetype;
    public int duration;
    public int remain_time;
    public DanmuSvgaMsg svga;

    public ImageInfo png;// 礼物动画图序列方案

    public Gift getGift() {
        return getGift(null);
    }

    /**
     * Looks the id up first with GiftUtils.getGift, then in the no-gift list, then in the gift
     * list. Only if all three miss is a new Gift built with this id, the name from the message and
     * big and small icon URLs from the gift image API. Its details are then requested, and the
     * listener reacts when they arrive.
     */
    public Gift getGift( GiftDownLoadUtils.GiftDownloadListener giftDownloadListener) {
        Gift gift = GiftUtils.getGift(this.gift);
        if (gift == null) {
            gift = GiftUtils.getGiftFromNoGiftList(this.gift);
            if (gift == null) {
                gift = GiftUtils.findGiftFromGiftList(this.gift);
                if (gift == null) {
                    gift = new Gift();
                    gift.gid = this.gift;
                    gift.setListener(new SimpleRequestListener() {
                        @Override
                        public void onRequestFinished(RequestObj obj) {
                            super.onRequestFinished(obj);
                            // Only a result with errno -1000 is acted on: the gift is stored in
                            // the no-gift list, its resources may be downloaded, and the listener
                            // is detached. Any other errno leaves the listener attached.
                            if (obj.getErrno() == -1000) {

                                if (obj instanceof Gift) {
                                    GiftUtils.putToNoGift((Gift)obj);
                                }
                                Gift gift1 = (Gift)obj;
                                // Video gifts always download their resources; animation gifts do
                                // so only on Android 5.0 (API 21) or later. The given
                                // giftDownloadListener is passed on to the download.
                                if (gift1.isVideoGift() ||
                                        ( gift1.isAnimationGift() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                                    Resources.Gift pg = gift1.getResourcesGift();
                                    GiftDownLoadUtils.getInstance(KShareApplication.getInstance()).downloadGift(pg,giftDownloadListener);
                                }
                                gift1.setListener(null);
                            }
                        }
                    });
                    gift.getGiftInfo();
                    gift.name = this.mName;
                    // The two URLs differ only in size, b or s; giftSmallImage holds the b one and
                    // becomes icon.
                    String giftSmallImage = KURL.urlEncode(UrlConfig.urlForApiKey(APIKey.APIKey_GiftImg), "gid=" + gift.gid + "&size=b");
                    String icon_s = KURL.urlEncode(UrlConfig.urlForApiKey(APIKey.APIKey_GiftImg), "gid=" + gift.gid + "&size=s");
                    gift.icon = giftSmallImage;
                    gift.icon_s = icon_s ;
                }
            }
        }
        // The Gift returned from any of the lookups has its mType set to this message's subtype.
        gift.mType = mGiftType;
        return gift;
    }

    String[] giftList = new String[]{"1333", "1334"};


}
