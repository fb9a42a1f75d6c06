/*
 * Routes a GuangChang Item to the right screen, event or request, and also holds smaller UI
 * helpers: signing URLs with the session token or share signature, formatting counts in units of
 * ten thousand, and window, navigation-bar, thread and span utilities. GuangChangItemEntryReal is
 * the central dispatcher. It tests the item's datatype (and sometimes access_type) string against
 * many values and then does one of three things: launches an activity directly, posts an EventBus
 * event for whichever screen listens, or starts an asynchronous request whose listener navigates
 * later. Many branches that leave work to a pending request return false, or set handled to false.
 * The URL helpers read Session's current account and shared session. The thread helpers depend on
 * the main Looper and the application's handler.
 */
package cn.symetix.gallavia.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.DjTurnActivity;
import cn.symetix.gallavia.accompany.GuangChangTurn2Activity;
import cn.symetix.gallavia.accompany.GuangChangTurn3Activity;
import cn.symetix.gallavia.accompany.GuangChangTurnActivity;
import cn.symetix.gallavia.accompany.GuangChangTurnActivity.CloseTurnEvent;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.aichangkey.ACkey;
import cn.symetix.gallavia.bean.ADynamicBean;
import cn.symetix.gallavia.bean.ARecordBean;
import cn.symetix.gallavia.dynamic.CreateImageDynamicActivity;
import cn.symetix.gallavia.dynamic.MessageActivity2;
import cn.symetix.gallavia.dynamic.SimpleMessageActivity;
import cn.symetix.gallavia.event.ChangeTabEvent;
import cn.symetix.gallavia.event.FinishAllFullScreenWebPage;
import cn.symetix.gallavia.event.RoomGameEvent;
import cn.symetix.gallavia.event.ShowPermissionEvent;
import cn.symetix.gallavia.event.StickerSwitchEvent;
import cn.symetix.gallavia.event.TheaterEvent;
import cn.symetix.gallavia.event.WebDialogFinishEvent;
import cn.symetix.gallavia.event.WebFinishEvent;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.main.BanzouListInCategoryActivity;
import cn.symetix.gallavia.main.HotItemRoomListFragment;
import cn.symetix.gallavia.main.HotWeiBoFragment;
import cn.symetix.gallavia.main.RankingListInfoActivity;
import cn.symetix.gallavia.manager.FaceVerificationManager;
import cn.symetix.gallavia.pay.ChargeCashActivity;
import cn.symetix.gallavia.pay.ChargeVipActivity;
import cn.symetix.gallavia.pay.FirstChargeActivity;
import cn.symetix.gallavia.pay.TxAuthenticateActivity;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.player.list.PlayerListFragmentActivity;
import cn.symetix.gallavia.playlist.PlayListUtil;
import cn.symetix.gallavia.record.RecordShareObjects;
import cn.symetix.gallavia.room.RoomRordActivity;
import cn.symetix.gallavia.room.VipBuyActivity;
import cn.symetix.gallavia.room.agora.event.GiftEvent;
import cn.symetix.gallavia.room.agora.event.GuideTipEvent;
import cn.symetix.gallavia.room.agora.event.PushActivityEvent;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.agora.event.UserFlowEvent;
import cn.symetix.gallavia.room.agora.event.UserInfoEvent;
import cn.symetix.gallavia.room.bean.ChatBubbleBean;
import cn.symetix.gallavia.room.card.event.CardEvent;
import cn.symetix.gallavia.room.event.CallRoomChangeEvent;
import cn.symetix.gallavia.room.farmily.FarmilyNoticeActivity;
import cn.symetix.gallavia.room.farmily.FarmilyWebView;
import cn.symetix.gallavia.room.farmily.MyFarmilyFragmentActivity;
import cn.symetix.gallavia.room.gift.CarGiftActivity;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeEvent;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.savemic.event.SaveMicEvent;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.SendGiftEvent;
import cn.symetix.gallavia.room.test.room_hechang.HCEvent;
import cn.symetix.gallavia.room.test.room_hechang.HCEvent.EvtType;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.ShareObject;
import cn.symetix.gallavia.songlist.activity.SongListDetailActivity;
import cn.symetix.gallavia.songstudio.DownloadedSongFragmentActivity;
import cn.symetix.gallavia.songstudio.HeChangFragmentActivity;
import cn.symetix.gallavia.songstudio.LocalSongActivity;
import cn.symetix.gallavia.songstudio.MicOningFriendsActivity;
import cn.symetix.gallavia.songstudio.VodCategorySingerClassActivity;
import cn.symetix.gallavia.songstudio.WorksFragmentActivity;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.sp.CoverImgSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.widget.GlobalWebDilogView;
import cn.symetix.gallavia.widget.OnJingXuanTagSpanView;
import cn.symetix.gallavia.widget.SimpleDialogWebView;
import cn.symetix.gallavia.widget.SimplePopupBottomWebView;
import cn.symetix.gallavia.zone.ImageListActivity;
import cn.symetix.gallavia.zone.ZoneActivity;
import cn.symetix.gallavia.zone.pendant.PendantFragment;

import com.google.gson.Gson;
import com.huawei.android.hms.agent.common.ThreadUtil;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.CommonFragmentActivity;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.SettingActivity;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.GuangChang.Item;
import com.garretra.kshare.requestobjs.NobleService;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.requestobjs.RoomList.RoomListType;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.SvgaBubbleResInfoObj;
import com.garretra.kshare.requestobjs.ThirdConfig.ThirdInfoType;
import com.garretra.kshare.requestobjs.ThirdConfig.ThirdType;
import com.garretra.kshare.requestobjs.TopicRankObj;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserIdentify;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.requestobjs.WeiboListsObj;
import com.garretra.kshare.requestobjs.WithDrawInfoObj;
import com.garretra.kshare.utils.QueryEnCode;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.client.utils.URLEncodedUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIUtils {
	/**
	 * Log tag used by the dispatcher and action29.
	 */
	private static final String TAG = "UIUtils";
	/**
	 * Signs with no extra parameters; the two-argument overload does the work.
	 */
	public static String addSigToUrl(String url) {
		return addSigToUrl(url, null);
	}

	/**
	 * Appends the encoded token after a literal ampersand, with no re-encoding and no ACkey step.
	 * The input must already contain a query string for the result to stay well formed. An
	 * anonymous account gets the URL back unchanged.
	 */
	public static String addSigToUrl2(String url) {

		Map<String, String> paramsMap = new HashMap<String, String>();
		// Only a logged-in account contributes a parameter; the token is XOR-ed and base64-encoded
		// by QueryEnCode before it is added.
		if (!Session.getCurrentAccount().isAnonymous()) {
			paramsMap.put("", QueryEnCode.base64_encode_xor(
					Session.getCurrentAccount().mToken, ""));
		}

		if (!paramsMap.isEmpty()) {
			// URLEncodedUtils joins the map entries as name=value pairs separated by ampersands,
			// percent-encoded as UTF-8.
			String param = URLEncodedUtils.format(
					KURL.getParamsList(paramsMap), "UTF-8");
			url += "&" + param;
		}
		return url;
	}

	/**
	 * Builds a parameter map from the token (logged-in accounts only) plus ext, lets
	 * URLUtils.URLEncode merge it into the URL, then runs the parsed Uri through ACkey.httpencode.
	 * ext is added after the token, so an ext entry with the same key replaces the token value.
	 */
	public static String addSigToUrl(String url, Map<String, String> ext) {
		Map<String, String> paramsMap = new HashMap<String, String>();

		if (!Session.getCurrentAccount().isAnonymous()) {
			paramsMap.put("", QueryEnCode.base64_encode_xor(
					Session.getCurrentAccount().mToken, ""));
		}
		if (ext != null) {
			paramsMap.putAll(ext);
		}
		url = URLUtils.URLEncode(url, paramsMap);
		// If parsing or ACkey.httpencode throws, the exception is swallowed and the URL already
		// produced by URLUtils.URLEncode is returned.
		try {
			Uri aUri = Uri.parse(url);
			url = ACkey.httpencode(aUri);
		} catch (Exception e) {
		}

		return url;
	}

	public static String addShareSigToUrl(String url) {
		return addShareSigToUrl(url, null);
	}

	/**
	 * Follows the same pipeline as addSigToUrl, but the added value is the shared session's web
	 * share signature instead of the account token. A parameter can therefore be added even for
	 * anonymous users. With no share signature and null ext, only URLEncode and ACkey can change
	 * the URL.
	 */
	public static String addShareSigToUrl(String url, Map<String, String> ext) {
		Map<String, String> paramsMap = new HashMap<String, String>();

		// sharesig
		String sharesig = Session.getSharedSession().getWebShareSig();
		if (!TextUtils.isEmpty(sharesig)) {
			paramsMap.put("sharesig", QueryEnCode.base64_encode_xor(sharesig, ""));
		}
		if (ext != null) {
			paramsMap.putAll(ext);
		}

		url = URLUtils.URLEncode(url, paramsMap);
		try {
			Uri aUri = Uri.parse(url);
			url = ACkey.httpencode(aUri);
		} catch (Exception e) {
		}

		return url;
	}

	/**
	 * Rebuilds the URL from its ampersand-separated pieces. A piece matching the first test resets
	 * the result to the text before the first '?' plus '?'. A piece matching the second test is
	 * dropped. Every other piece is appended.
	 */
	public static String removeSigFromUrl(String url) {
		if (url.contains("")) {
			StringTokenizer token = new StringTokenizer(url, "&");
			String[] splitarr = new String[token.countTokens()];
			int i = 0;
			while (token.hasMoreTokens()) {
				splitarr[i++] = new String(token.nextToken());
			}
			String retStr = "";
			for (i = 0; i < splitarr.length; ++i) {
				if (splitarr[i].contains("")) {
					// Splits the whole URL, not the piece, so the kept prefix is everything before
					// the first question mark.
					String sigStr[] = url.split("\\?");
					if (sigStr.length > 0) {
						retStr = sigStr[0] + "?";
					}
				} else if (splitarr[i].contains("")) {

				} else {
					// Adds no ampersand before the first piece, into an empty result, or directly
					// after the '?'.
					if (i != 0 && !TextUtils.isEmpty(retStr)
							&& !retStr.endsWith("?")) {
						retStr = retStr + "&";
					}
					retStr += splitarr[i];
				}
			}
			url = retStr;
		}
		return url;
	}

	/*
	 * scoreparams = base64(xor(score + bzid + grade))
	 * 
	 * score：分数 bzid：伴奏id 歌曲id grade：评级
	 */
	public static String encyptGrade(String grade, String bzid, long score) {
		// A null or empty grade returns an empty string without encoding anything; the inputs are
		// only logged.
		if (TextUtils.isEmpty(grade)) {
			ULog.out("encyptGrade:grade=" + grade + ",bzid=" + bzid + ""
					+ score);
			return "";
		}
		// Concatenates the values in the order score, bzid, grade; reordering them changes the
		// encoded result.
		String param = "" + score + "" + bzid + "" + grade;
		String ret = QueryEnCode.base64_encode_xor(param, "");
		ULog.out("encyptGrade:grade=" + grade + ",bzid=" + bzid + ""
				+ score + ",scoreparams=" + ret);

		return ret;
	}

	/**
	 * Maps an item to an embeddable fragment: datatype '4' gives a HotWeiBoFragment, and '13'
	 * gives a room-list fragment of rank type. A null item or any other datatype yields null,
	 * which callers must handle.
	 */
	public static Fragment guangChangItemToHotFragment(Item item) {
		if (item == null) {
			return null;
		}
		if (item.datatype.equalsIgnoreCase("4")) {
			return HotWeiBoFragment.newInstance(item, true);
		} else if (item.datatype.equalsIgnoreCase("13")) {
			Fragment f = HotItemRoomListFragment.newInstance(new RoomList(RoomListType.Rank, item));
			return f;
		}
		return null;
	}

	/**
	 * Delegates with hideTitle false.
	 */
	public static boolean GuangChangItemEntry(Context c, Item item, boolean share) {
		return GuangChangItemEntry(c, item, share, false);
	}

	/**
	 * Only launches GuangChangTurnActivity with showTopStatusView false and always returns true;
	 * no datatype checks happen here.
	 */
	public static boolean GuangChangItemEntry(final Context c, Item item, boolean share, boolean hideTitle) {
		GuangChangTurnActivity.launch(c, item, share, hideTitle, false);
		return true;
	}

	/**
	 * @param showTopStatusView 是否需要在透出的时候添加一个view
	 */
	public static boolean GuangChangItemEntry(final Context c, Item item, boolean share, boolean hideTitle, boolean showTopStatusView) {
		// Same as the four-argument form, but passes showTopStatusView through; it also always
		// returns true.
		GuangChangTurnActivity.launch(c, item, share,hideTitle,showTopStatusView);
		return true;
	}

	/**
	 * @return true:关闭渐变页面后Item点击可以继续下面跳转，false:Item点击不在需要关闭下面页面的跳转 比如进房间 等
	 */
	public static boolean GuangChangItemEntryReal(final Context c, Item item, boolean share, boolean hideTitle) {
		// A null context or item returns true without doing anything.
		if (item == null || c == null) {
			return true;
		}

		ULog.d(TAG, "datatype: " + item.datatype);
		// The first group is an if/else-if chain in which most branches return at once. Only
		// datatype '5', or no match at all, falls through to the independent checks below.
		// Datatypes 112 and 113 become a UIEvent whose code is the datatype number itself,
		// carrying the item title.
		if (String.valueOf(112).equalsIgnoreCase(item.datatype)
				|| String.valueOf(113).equalsIgnoreCase(item.datatype)) {
			UIEvent uiEvent = new UIEvent(Integer.parseInt(item.datatype));
			uiEvent.data = item.title;
			EventBus.getDefault().post(uiEvent);
			return true;
		} else if ("73".equals(item.datatype)) {
			// Expects an access URL shaped like key=value. For example, 'mid=123' gives keyWord
			// 'mid' and value '123', and only the key 'mid' posts a mic request event with that
			// value. Without an '=', indexOf returns -1 and substring throws; the exception is
			// swallowed, and the branch still returns true.
			try {
				String url = item.getAccessUrl();
				int index = url.indexOf('=');
				String keyWord = url.substring(0, index);
				String rid = url.substring(index + 1);
				if ("mid".equals(keyWord)) {
					HCEvent event = new HCEvent(EvtType.req_mic);
					event.data = rid;
					EventBus.getDefault().post(event);
				}
			} catch (Exception e) {
			}
			return true;
		} else if (item.datatype.equalsIgnoreCase("4")) {
			// The caller's hideTitle is kept when true; otherwise titleTransparent '0' switches it
			// on before it is passed as titleTransparent.
			if (hideTitle
				|| "0".equals(item.titleTransparent)
					) {
				hideTitle = true;
			}
			String shareUrl = UIUtils.addSigToUrl(item.getAccessUrl());

			SimpleWebView.launch(
							c,
							new SimpleWebView.SimpleWebViewParams()
									.title(item.title).url(shareUrl)
									.showTitle(item.showTitle)
									.titleTransparent(hideTitle));
			return true;
		} else if(item.datatype.equalsIgnoreCase("40")){
			// The song-list id is the songlist_id query parameter of item.url, as parsed by
			// URLUtils.URLRequest; if the parameter is missing, null is passed on.
			Map<String,String> params = URLUtils.URLRequest(item.url);
			ULog.d("打开爱唱并关注", "GuangChang.Item.url.songlist_id:" + params.get("songlist_id"));
			SongListDetailActivity.launch(c, params.get("songlist_id"));
			return true;
		} else if (item.access_type.equalsIgnoreCase("5")) {
			// This access_type test sits inside the chain, so any item with access_type '5' whose
			// datatype was not matched above opens its signed URL with ACTION_VIEW here and
			// returns true.
			String u = item.getAccessUrl();
			u = UIUtils.addSigToUrl(u);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(u));
			c.startActivity(intent);
			return true;
		} else if (item.datatype.equalsIgnoreCase("5")) {
			// Datatype '5' opens a rank search for the item's keywords. It is the only branch of
			// the chain that does not return, so the checks below still run for it.
			BanzouSimpleActivity
					.launch(c, new Channel(
							Channel.ChannelType.Search,
							Channel.ChannelSearchType.ByRank,
							item.keywords, item));
		}

		// 分类
		if (item.datatype.equalsIgnoreCase("10")) {
			// From here on the tests are separate ifs, each evaluated whether or not an earlier
			// one matched. Datatype '10' opens the singer-category screen with a GuangChang
			// carrying the item and its title.
			GuangChang guangChang = new GuangChang(true);
			guangChang.mItem = item;
			guangChang.mTitle = item.title;
			VodCategorySingerClassActivity.launch(c, guangChang);
		}

		if (item.datatype.equalsIgnoreCase("2")) {
			// Datatype '2' opens a ranked user list built from the item.
			UserListSimpleActivity.launch(c, new UserList(UserList.UserListType.Rank, item));
		}

		if (item.datatype.equalsIgnoreCase("4")) {
			WeiBoListSimpleActivity.launch(c,
					new WeiBoList(WeiBoList.WeiBoListType.WeiBoRank, 20, item),
					null);
		}

		if (item.datatype.equalsIgnoreCase("16")) {
			HeChangFragmentActivity.launch(c);
		}

		if (item.datatype.equalsIgnoreCase("6")) {
			// Datatype '6' with an empty url ends dispatch here with true.
			if (TextUtils.isEmpty(item.url)) {
				return true;
			}
			// With access_type '5', the url is first passed through removeSigFromUrl and then
			// opened with ACTION_VIEW.
			if ("5".equalsIgnoreCase(item.access_type)) {
				Uri uri = Uri.parse(removeSigFromUrl(item.url));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				c.startActivity(intent);

			} else if (share) {
				String shareUrl = UIUtils.addSigToUrl(item.getAccessUrl());
				ULog.out("shareurl.origin:" + shareUrl);

				OnekeyShare.WebPageShareInfo shareInfo = null;
				if (!TextUtils.isEmpty(item.share_title)) {
					shareInfo = new OnekeyShare.WebPageShareInfo();
					shareInfo.title = item.share_title;
					shareInfo.content = item.share_desc;
					shareInfo.picUrl = item.share_imgUrl;
					shareInfo.channel = item.share_channel;
					shareInfo.targetUrl = UIUtils.addShareSigToUrl(item
							.getAccessUrl());
					shareInfo.aid = item.aid;
					shareInfo.uid = Session.getCurrentAccount().uid;
				}

				// The title falls back from item.title to the share title, and then to an empty
				// string.
				String title = !TextUtils.isEmpty(item.title) ? item.title
						: (shareInfo != null ? shareInfo.title : "");

				if (!hideTitle) {
					hideTitle = "0".equals(item.titleTransparent) ? true : false;
				}
				SimpleWebView.launch(
								c,
								new SimpleWebView.SimpleWebViewParams()
										.setScreenOrientation(item.orientation)
										.title(title).url(shareUrl)
										.showTitle(item.showTitle)
										.titleTransparent(hideTitle)
										.shareInfo(shareInfo));

			} else {
				// Without sharing, the signed URL opens in SettingAboutActivity under the item
				// title.
				String url = UIUtils.addSigToUrl(item.getAccessUrl());
				SettingAboutActivity.launch(c, item.title, url);
			}
		}

		// handled starts true and is overwritten only by branches that wait on a request or report
		// a launcher's result. It is the return value whenever no branch returns earlier.
		boolean handled = true;
		if (item.datatype.equalsIgnoreCase("11")
				|| item.datatype.equalsIgnoreCase("15")) {
			ULog.d("打开爱唱并关注", "   toString:" + item.toString());
			// Datatypes '11' and '15' load a WeiBo built from the item. ShowListener later opens
			// the player or posts CloseTurnEvent, so handled is false at this point.
			WeiBo weibo = new WeiBo(WeiBo.WeiBoType.InfoItem, item);
			weibo.setListener(new ShowListener(c));
			handled = false;
			weibo.showWeibo();
		}

		if (item.datatype.equalsIgnoreCase("12")) {
			// handled takes ZoneActivity.launch's own result for datatype '12'.
			handled = ZoneActivity.launch(c,
					new Account(Account.AccountType.InfoItem, item));
		}

		if (item.datatype.equalsIgnoreCase("13")) {
			RoomList rl = new RoomList(RoomList.RoomListType.Rank, item);
			// view_type '3' or empty opens the plain room list, '2' opens the icon layout, and any
			// other value opens nothing.
			if (item.view_type.equalsIgnoreCase("3")) {
				SimpleRoomListActivity.launch(c, rl);
			}

			if (item.view_type.equalsIgnoreCase("2")) {
				SimpleRoomListIconActivity.launch(c, rl);
			}
			if(TextUtils.isEmpty(item.view_type)){
				SimpleRoomListActivity.launch(c, rl);
			}

		}

		// 进入到直播间
		if (item.datatype.equalsIgnoreCase("14")) {
			// With needAuth '1', an identity check runs first. Its listener sends the user to
			// DoAuthorizationActivity step one when identity is needed, to step two when
			// write-external-storage permission is missing, and only otherwise calls action14. c
			// is cast to Activity in the listener, so it must be one. handled is false while the
			// check is pending.
			if("1".equals(item.needAuth)){
				UserIdentify userIdentify = new UserIdentify();
				userIdentify.setFrom(UserIdentify.FROM_CONFIG);
				userIdentify.setListener(new SimpleRequestListener(){
					@Override
					public void onRequestFinished(RequestObj requestObj) {
						super.onRequestFinished(requestObj);

						boolean writePermission = RequestPermissionUtils
								.hasPermission(
										KShareApplication.getInstance(),
										Manifest.permission.WRITE_EXTERNAL_STORAGE);

						if(userIdentify.isNeedIdentity()){
							DoAuthorizationActivity.launch((Activity) c, DoAuthorizationActivity.Step.one_step.name());
						}else if (!writePermission) {
							DoAuthorizationActivity.launch((Activity) c, DoAuthorizationActivity.Step.two_step.name());
						} else {
							action14(c, item);
						}
					}
				});
				userIdentify.identifyInfo();
				handled = false;

			}else{
				// Without needAuth, the room action runs at once and its result is returned
				// directly.
				return action14(c, item);
			}
		}
		if (item.datatype.equalsIgnoreCase("18")) {
			LocalSongActivity.launch(c);
		}

		// 作品列表
		if (item.datatype.equalsIgnoreCase("21")) {
			WorksFragmentActivity.launch(c);
		}

		// 点歌
		if (item.datatype.equalsIgnoreCase("20")) {
			DownloadedSongFragmentActivity.launch(c);
		}

		if (item.datatype.equalsIgnoreCase("22")) {
			MicOningFriendsActivity.launch(c);
		}

		// 邀请好友
		if (item.datatype.equalsIgnoreCase("24")) {
			// Datatype '24' shares the account's room if one is cached. Otherwise it creates a
			// room and, once the request yields a rid, stores the room on the account and shares
			// it. A creation that ends without a rid shares nothing.
			Account account = Session.getCurrentAccount();
			if (account.mRoom != null) {
				LiveRoomShareObject.launch(c, account.mRoom);
			} else {
				final Room mRoom = new Room();
				mRoom.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj obj) {
						if (!TextUtils.isEmpty(mRoom.rid)) {
							account.mRoom = mRoom;
							LiveRoomShareObject.launch(c, mRoom);
						}
					}
				});
				mRoom.createRoom();
			}
		}
		if (item.datatype.equalsIgnoreCase("25")) {
			RoomRordActivity.launch(c);
		}
		if (item.datatype.equalsIgnoreCase("34")) {
			Room r = new Room();
			if (Session.getCurrentAccount().mClub != null) {
				r.rid = Session.getCurrentAccount().mClub.rid;
				r.mClub = Session.getCurrentAccount().mClub;
			} else {
				r.mClub = new Club();
			}

			FarmilyNoticeActivity.launch(c);
		}
		if (item.datatype.equalsIgnoreCase("33")) {
			// Datatype '33' only posts an upload-dialog event that a FarmilyWebView instance must
			// be subscribed to receive.
			EventBus.getDefault().post(new FarmilyWebView.UploadDialogEvent());
		}
		if (item.datatype.equalsIgnoreCase("28")) {
			if (item.url != null && item.url.contains("")) {
				try {
					final String id = item.url.split("")[1];
					MyFarmilyFragmentActivity.launch(c, id, item.channel);
				} catch (Exception e) {
				}
			}
		}

		// 伴唱
		if (item.datatype.equalsIgnoreCase("29")) {
			// Datatype '29' uses the same identity and permission gate as '14', with two
			// differences: a failed identity request finishes the calling activity, and success
			// calls action29.
			if("1".equals(item.needAuth)){
				UserIdentify userIdentify = new UserIdentify();
				userIdentify.setFrom(UserIdentify.FROM_CONFIG);
				userIdentify.setListener(new SimpleRequestListener(){
					@Override
					public void onRequestFinished(RequestObj requestObj) {
						super.onRequestFinished(requestObj);

						boolean writePermission = RequestPermissionUtils
								.hasPermission(
										KShareApplication.getInstance(),
										Manifest.permission.WRITE_EXTERNAL_STORAGE);

						if(userIdentify.isNeedIdentity()){
							DoAuthorizationActivity.launch((Activity) c, DoAuthorizationActivity.Step.one_step.name());
						}else if (!writePermission) {
							DoAuthorizationActivity.launch((Activity) c, DoAuthorizationActivity.Step.two_step.name());
						} else {
							action29(c, item);
						}
					}

					@Override
					public void onRequestFailed(RequestObj requestObj) {
						super.onRequestFailed(requestObj);
						((Activity)c).finish();
					}
				});
				userIdentify.identifyInfo();
				handled = false;

			}else{
				// Returns action29's result, which is true only when the mic check threw.
				return action29(c, item);
			}
		}

		// 新浪分享
		if (item.datatype.equalsIgnoreCase("201")) {
			// This share needs an Activity; with any other context nothing happens. The share text
			// is the item's content followed by its URL, and the third-party channel is set by
			// mType and mInfoType.
			if (c instanceof Activity) {
				ShareObject so = new ShareObject();
				so.mType = ThirdType.SINA;
				so.mInfoType = ThirdInfoType.InviteFriends;
				so.shareTitle = item.title;
				so.shareUrl = item.url;
				so.picUrl = item.image;
				so.shareContent = item.mContents + so.shareUrl;
				OnekeyShare os = new OnekeyShare(so, (Activity) c);
				os.show();
			}
		}

		if (item.datatype.equalsIgnoreCase("32") && !TextUtils.isEmpty(item.url)) {
			// Broadcasts the update_notifymessage_broadcast action before the gift message screen
			// opens; this only happens when item.url is non-empty.
			Intent updateNotifyMessageIntent = new Intent("update_notifymessage_broadcast");
			c.sendBroadcast(updateNotifyMessageIntent);

			SimpleMessageActivity.launch(c, true,"gift");
		}

		if (item.access_type.equalsIgnoreCase("1")) {

			// The main host screen opens only for access_type '1' combined with datatype '99' and
			// a non-empty url.
			if (item.datatype.equalsIgnoreCase("99")) {
				if (!TextUtils.isEmpty(item.url)) {
					MainHostActivity.launch(c);
				}
			}
		}

		// 充值红包的充值页
		if (item.datatype.equalsIgnoreCase("41")) {
			// Datatypes 41, 42, 43 and 45 below each open a single screen or service and return
			// true.
			ChargeCashActivity.launch(c, true);
			return true;
		}
		// 联系客服
		if (item.datatype.equalsIgnoreCase("42")) {
			NobleService.talkToService(c);
			return true;
		}
		// 充值会员
		if (item.datatype.equalsIgnoreCase("43")) {
			// A target uid makes the VIP purchase for that user, passed as a bare Account with
			// only uid and nickname set; otherwise no target account is passed.
			if (!TextUtils.isEmpty(item.touid)) {
				Account account = new Account();
				account.uid = item.touid;
				account.nickname = item.tonickname;
				ChargeVipActivity.launch(c, account, false);
			} else {
				ChargeVipActivity.launch(c, null, false);
			}
			return true;
		}

		// 头像挂件
		if (item.datatype.equalsIgnoreCase("45")) {
			CommonFragmentActivity.launch(c, PendantFragment.class);
			return true;
		}


		// finsh web page
		if (item.datatype.equalsIgnoreCase("48")
				|| item.datatype.equalsIgnoreCase("58")) {
			// Datatypes '48' and '58' both post a WebFinishEvent carrying item.acHashCode, then
			// return true.
			EventBus.getDefault().post(new WebFinishEvent(item.acHashCode));
			return true;
		}

		//榜单入口
		if (item.datatype.equalsIgnoreCase("35")
				|| item.datatype.equalsIgnoreCase("36") || item.datatype.equalsIgnoreCase("46")) {
			// type falls back to 35 if parsing fails. Each matched datatype otherwise passes as
			// its own number, so '46' becomes 46. The method returns false because the ranking
			// page only opens after gotoBillBoardPage's request completes.
			int type = 35;
			try {
				type = Integer.parseInt(item.datatype);

			} catch (Exception e) {
			}
			gotoBillBoardPage(c,item.tid,type,item.zone, null, null, -1, null, "", "");
			return false;
		}
		//等级页面跳转
		if (item.datatype.equalsIgnoreCase("37")) {
			// The level page needs a logged-in account; gotoLevelPage redirects anonymous users to
			// login.
			gotoLevelPage(c);
			return true;
		}

		if (item.datatype.equalsIgnoreCase("98")) {
		}

		// 登录第三方
		if (item.datatype.equalsIgnoreCase("39")) {
			LoginByThirdActivity.launch(c);
			return true;
		}

		// 启动伴奏和伴奏锁
		if (item.datatype.equalsIgnoreCase("49")) {
			// Loads song info from the item; the accompaniment screen opens from the listener only
			// when the finished request is a Song. Nothing has opened when false is returned.
			Song s = new Song();
			s.setListener(new SimpleRequestListener() {

				@Override
				public void onRequestFinished(RequestObj requestObj) {
					super.onRequestFinished(requestObj);
					if (requestObj instanceof Song) {
						SimpleAccompanyActivity.launch(c, (Song) requestObj);
					}
				}
			});
			s.getSongInfoFromItem(item);
			return false;
		}
		if (item.datatype.equalsIgnoreCase("50")) {
			// Reads uid from the query of item.url and fetches the user's dialog info. On finish,
			// the result is posted as a UserInfoEvent with code 2, and failures are ignored. True
			// is returned even when url is empty and nothing is requested.
			if (!TextUtils.isEmpty(item.url)) {
				Account account = new Account();
				Map<String, String> tmpMap = URLUtils.URLRequest(item.url);
				account.uid = tmpMap.get("uid");
				account.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj requestObj) {

						if (requestObj instanceof Account) {
							User user = User
									.getUser((Account) requestObj);
							EventBus.getDefault().post(
									new UserInfoEvent(
											2,
											user));

						}
					}

					@Override
					public void onRequestFailed(
							RequestObj requestObj) {

					}
				});
				account.getUserDialogInfo();
			}
			return true;
		}


		//车神大奖赛
		if (item.datatype.equalsIgnoreCase("51")) {
			DjTurnActivity.launch(c, item);
			return true;
		}

		//调到购买座驾页面
		if (item.datatype.equalsIgnoreCase("52")) {
			CarGiftActivity.launchToShop(c);
			return true;
		}

		//关闭web页面后送礼物
		if (item.datatype.equalsIgnoreCase("53")) {
			// Closes web pages first. After 150 ms on the main looper it posts SendGiftEvent, so
			// the two events are separated in time. A gid of 0 or less becomes null; gid 7 becomes
			// "7".
			EventBus.getDefault().post(new WebFinishEvent());
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				String gid = item.gid > 0 ? "" + item.gid : null;
				EventBus.getDefault().post(new SendGiftEvent(gid));
			}, 150);
			return true;
		}

		// 弹一个web页
		if (item.datatype.equalsIgnoreCase("54")) {
			//cp麦上直播 如果进入到遛弯页面 拦截当前房间跳转
			if(item.islurkrun == 0 && LiveRoomManager.get().isZhuYe()){
				// With islurkrun 0 and LiveRoomManager reporting isZhuYe, a main host in its isJX2
				// state blocks the dialog, and the branch returns true without opening anything.
				MainHostActivity mainHostActivity = MainHostActivity.get();
				if(mainHostActivity != null){
					if(mainHostActivity.isJX2()){
						return true;
					}
				}
			}
			// instaceDialog asks existing web dialogs to close before this one opens.
			if (item.instaceDialog) {
				EventBus.getDefault().post(new WebDialogFinishEvent());
			}
			// handled takes SimpleDialogWebView.launch's result.
			handled = SimpleDialogWebView.launch(c, item);
		}

		//弹一个底部dialog
		if (item.datatype.equalsIgnoreCase("55")) {
			//cp麦上直播 如果进入到遛弯页面 拦截当前房间跳转
			if(item.islurkrun == 0 && LiveRoomManager.get().isZhuYe()){
				// Datatype '55' uses the same gate as '54', but for the bottom popup web view,
				// whose launch result becomes handled.
				MainHostActivity mainHostActivity = MainHostActivity.get();
				if(mainHostActivity != null){
					if(mainHostActivity.isJX2()){
						return true;
					}
				}
			}
			handled = SimplePopupBottomWebView.launch(c, item);
		}

		//返现、穿梭条

		if (item.datatype.equalsIgnoreCase("57")) {
			// Datatype '57' posts a UserFlowEvent with code 2 and the item, and does not return.
			EventBus.getDefault().post(new UserFlowEvent(2, null,item));
		}

		//in live room 打开一个小提示
		if (item.datatype.equalsIgnoreCase("59")) {
			// GuideTipEvent codes are 2 here, 1 for '60', 0 for '61', 3 for '62' and 4 for '65'.
			// Only this one does not return, so the later checks still run for '59'.
			EventBus.getDefault().post(new GuideTipEvent(2,item));
		}

		//打开麦位公会榜
		if (item.datatype.equalsIgnoreCase("60")) {
			EventBus.getDefault().post(new GuideTipEvent(1,item));
			return true;
		}
		//打开麦位粉丝榜
		if (item.datatype.equalsIgnoreCase("61")) {
			EventBus.getDefault().post(new GuideTipEvent(0,item));
			return true;
		}
		//打开qq轮播图
		if (item.datatype.equalsIgnoreCase("62")) {
			EventBus.getDefault().post(new GuideTipEvent(3,item));
			return true;
		}
		//打开首充
		if (item.datatype.equalsIgnoreCase("63")) {
			// The first-charge screen receives item.money as passed.
			FirstChargeActivity.launch(c,item.money);
			return true;
		}
		//打开一个弹窗
		if (item.datatype.equalsIgnoreCase("64")) {
			GlobalWebDilogView.launch(c, item);
			return true;
		}
		//打开榜单
		if (item.datatype.equalsIgnoreCase("65")) {
			EventBus.getDefault().post(new GuideTipEvent(4,item));
			return true;
		}
		//请求麦克风 第三方对战
		if (item.datatype.equalsIgnoreCase("66") || item.datatype.equalsIgnoreCase("67")) {
			// Datatypes '66' and '67' both post a PushActivityEvent wrapping the whole item.
			EventBus.getDefault().post(new PushActivityEvent(item));
			return true;
		}

		//进入对战房间 自己操心等级限制
		if (item.datatype.equalsIgnoreCase("68")) {
			// rid comes from item.rid, or else from a query parameter of item.url. If neither
			// yields one, false is returned and nothing opens.
			String rid = item.rid;//默认字段
			if(TextUtils.isEmpty(rid)){//如果没有rid 尝试从url中找拼接rid参数
				try {
					if (!TextUtils.isEmpty(item.url)) {
						rid = Uri.parse(item.url).getQueryParameter("");
					}
				} catch (Exception e) {
					rid = null;
				}
				if(TextUtils.isEmpty(rid)){
					return false;//rid都拿不到 那就玩不了
				}
			}
			// Inside a room, a CallRoomChangeEvent asks the current room to switch. Otherwise a
			// Room carrying the item as needOpenGame is launched at once when intentFlag is
			// non-zero, or after getRoomInfo finishes with a rid.
			if(LiveRoomShareObject.getInstance().isInRoom()){
				EventBus.getDefault().post(new CallRoomChangeEvent(rid,item));
			}else{
				final Room mRoom = new Room();
				mRoom.needOpenGame = item;
				mRoom.rid = rid;
				if(item.intentFlag != 0){
					LiveRoomShareObject.launch(c, mRoom,item.intentFlag);
				}else{
					mRoom.setListener(new SimpleRequestListener() {
						@Override
						public void onRequestFinished(RequestObj obj) {
							if (!TextUtils.isEmpty(mRoom.rid)) {
								LiveRoomShareObject.launch(c, mRoom);
							}
						}
					});
					mRoom.getRoomInfo();//去进入房间

				}

			}
			return true;

		}
		if (item.datatype.equalsIgnoreCase("69")) {
			return true;
		}
		//打开设置页面
		if (item.datatype.equalsIgnoreCase("70")) {
			SettingActivity.launch(c);
			return true;

		}

		//请求上麦或者存麦用
		if (item.datatype.equalsIgnoreCase("72")) {
			// Datatype '72' uses the same gate as '14'. The ungated path returns action72's
			// result, which is always true. The gated path falls through to return false while the
			// check is pending.
			if("1".equals(item.needAuth)){
				UserIdentify userIdentify = new UserIdentify();
				userIdentify.setFrom(UserIdentify.FROM_CONFIG);
				userIdentify.setListener(new SimpleRequestListener(){
					@Override
					public void onRequestFinished(RequestObj requestObj) {
						super.onRequestFinished(requestObj);

						boolean writePermission = RequestPermissionUtils
								.hasPermission(
										KShareApplication.getInstance(),
										Manifest.permission.WRITE_EXTERNAL_STORAGE);

						if(userIdentify.isNeedIdentity()){
							DoAuthorizationActivity.launch((Activity) c, DoAuthorizationActivity.Step.one_step.name());
						}else if (!writePermission) {
							DoAuthorizationActivity.launch((Activity) c, DoAuthorizationActivity.Step.two_step.name());
						} else {
							action72(c, item);
						}
					}
				});
				userIdentify.identifyInfo();

			}else{
				return action72(c, item);
			}
			return false;
		}

		//打开自己的照片墙
		if (item.datatype.equalsIgnoreCase("74")) {
			// Posted to the main looper, so it runs after this call returns. An anonymous account
			// opens nothing, but true is returned either way.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if(!Session.getCurrentAccount().isAnonymous()){
						ImageListActivity.launch2(c, Session.getCurrentAccount().uid);
					}
				}
			});
			return true;

		}

		//打开心意值页面
		if (item.datatype.equals("75")) {
			// Datatypes '75', '80' and '84' post their launch to the main looper and return true
			// before it runs.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					GuangChangTurn2Activity.launch(c, item);
				}
			});
			return true;

		}
		
		//打开至尊vip页面
		if (item.datatype.equals("77")) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// The VIP purchase screen gets a Room holding only item.rid.
					Room mRoom = new Room();
					mRoom.rid = item.rid;
					VipBuyActivity.launch(c, mRoom);
				}
			});
			return true;

		}

		//到指定web页面
		if (item.datatype.equalsIgnoreCase("78")
				|| item.datatype.equalsIgnoreCase("207")) {
			// An empty url returns true. isGame selects the landscape game web activity for '78'
			// and the portrait one for '207'. Both get the signed access URL and the same title
			// rules as datatype '6'.
			if (TextUtils.isEmpty(item.url)) {
				return true;
			}
			boolean isGame = item.datatype.equalsIgnoreCase("78");
			String shareUrl = UIUtils.addSigToUrl(item.getAccessUrl());
			ULog.out("shareurl.origin:" + shareUrl);

			String title = !TextUtils.isEmpty(item.title) ? item.title : "";
			if (!hideTitle) {
				hideTitle = "0".equals(item.titleTransparent) ? true : false;
			}
			SimpleWebView.SimpleWebViewParams simpleWebViewParams = new SimpleWebView.SimpleWebViewParams()
					.title(title).url(shareUrl).showTitle(item.showTitle)
					.setScreenOrientation(item.orientation)
					.titleTransparent(hideTitle);

			if(isGame){
				LandGameWebViewActivity.launch(c, simpleWebViewParams);
			}else{
				PortraitGameWebViewActivity.launch(c, simpleWebViewParams);
			}
			handled = true;
		}

		//拉取svga资源
		if (item.datatype.equals("79")) {
			// Looks up the bubble in local storage first and requests it from the network only
			// when missing. No navigation happens, so handled keeps its value.
			if(!TextUtils.isEmpty(item.bubble_id)){
				String bubbleId = item.bubble_id;
				//先检查localbub 有没有 从数据库获取 没有就请求
				ChatBubbleBean localObj = SvgaBubbleResInfoObj.checkLocalHasBubbleInfo(bubbleId);
				if(localObj == null){
					//从网络请求
					new SvgaBubbleResInfoObj(bubbleId).getSvgaChatResInfo();
				}

			}
		}

		//到指定彩色web页面
		if (item.datatype.equals("80")) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					GuangChangTurn3Activity.launch(c, item);
				}
			});
			return true;
		}
		//保存图片
		if("81".equals(item.datatype)){

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if(!TextUtils.isEmpty(item.image)){
						// The save-image broadcast is restricted to this app's package by
						// setPackage and carries the image URL under down_url.
						Intent imageIntent = new Intent("save_image_to_gallery");
						imageIntent.putExtra("down_url", item.image);
						imageIntent.setPackage(c.getPackageName());
						c.sendBroadcast(imageIntent);
					}

				}
			});
		}

		//直接赠送礼物
		if(item.datatype.equalsIgnoreCase("82")){
			// Closes web pages, then fetches the recipient's dialog info. Only an errno of -1000
			// posts a GiftEvent with that user and the item's gid. True is returned before the
			// request completes.
			EventBus.getDefault().post(new WebFinishEvent());
			Account account = new Account();
			account.uid = item.touid;
			account.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj requestObj) {
					super.onRequestFinished(requestObj);
					if(requestObj.getErrno() != -1000){
						return;
					}
					EventBus.getDefault().post(
							new GiftEvent(1,
									User.getUser(account),
									String.valueOf(item.gid),
									true));
				}
			});
			account.getUserDialogInfo();
			return true;
		}

		//拿到如何上榜的逻辑 然后打开
		if("83".equals(item.datatype)){
			try {
				// item.agreement is parsed as JSON for the topic id, tagname and tagmode. The
				// topic rank is then requested, and on errno -1000 the billboard page opens with
				// data type 83 and the returned rank, image, color and text. Invalid JSON is
				// swallowed, and handled keeps its value.
				JSONObject object = new JSONObject(item.agreement);
				String tid = object.optString("");
				String title = object.optString("tagname");
				String jie = object.optString("tagmode");
				TopicRankObj topicRankObj = new TopicRankObj();
				topicRankObj.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj requestObj) {
						super.onRequestFinished(requestObj);
						if(topicRankObj.getErrno() != -1000){
							return;
						}
						gotoBillBoardPage(c,tid,83, null, title, jie, topicRankObj.getRank(), topicRankObj.getRank_img(), topicRankObj.getColor(), topicRankObj.getRank_text());
					}
				});
				topicRankObj.getTopicRank(tid, jie);
			} catch (Exception e) {

			}
		}
		//到指定web页面
		if (item.datatype.equals("84")) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					GuangChangTurn3Activity.launch(c, item);
				}
			});
			return true;

		}

		if (item.datatype.equals("111")) {
			// Loads data of type 3 from item.url. An errno other than -1000, or a failure, closes
			// web pages. An empty list opens the player list with no data. Otherwise playback
			// starts at the first entry within a copy of the whole list. Returns false while
			// loading.
			final PlayerListFragmentActivity.MoreDataInfo moreDataInfo = new PlayerListFragmentActivity.MoreDataInfo();
			moreDataInfo.type = 3;
			moreDataInfo.url = item.url;
			moreDataInfo.doLoadMore();
			moreDataInfo.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj requestObj) {
					super.onRequestFinished(requestObj);
					if(requestObj.getErrno() != -1000){
						EventBus.getDefault().post(new WebFinishEvent());
						return;
					}
					if(moreDataInfo.list == null || moreDataInfo.list.size() == 0){
						PlayerListFragmentActivity.launch(c);
						return;
					}
					PlayerListFragmentActivity.LaunchInfo launchInfo = new PlayerListFragmentActivity.LaunchInfo();
					launchInfo.c = c;
					launchInfo.weibo = moreDataInfo.list.get(0);
					launchInfo.weiBoList = new ArrayList<>(moreDataInfo.list);
					launchInfo.from = item.source;
					launchInfo.item = item;
					PlayerListFragmentActivity.launch(launchInfo);
				}

				@Override
				public void onRequestFailed(RequestObj requestObj) {
					super.onRequestFailed(requestObj);
					EventBus.getDefault().post(new WebFinishEvent());
				}
			});
			return false;
		}

		if (item.datatype.equalsIgnoreCase("100")
				|| item.datatype.equalsIgnoreCase("120")) {
			// Posts through a Handler on the current thread's looper, unlike the main-looper posts
			// above, and casts c to Activity when it runs.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					GuangChangTurn3Activity.launch((Activity)c,item);
				}
			});
			handled = true;
		}

      //全局关闭图层webview,当前房间所有的
		if (item.datatype.equalsIgnoreCase("108")) {
			// Datatype '108' asks every full-screen web page to close and leaves handled true.
			EventBus.getDefault().post(new FinishAllFullScreenWebPage());
			handled = true;
		}

		//主页面的tab切换 到指定位置
		if("114".equals(item.datatype)) {



			// Datatype '114' posts ChangeTabEvent with tabpage and subpagename before bringing up
			// MainHostActivity. With needAuth '1', both happen only after the identity and
			// permission gate, and a failed identity request finishes the activity.
			if("1".equals(item.needAuth)){
				UserIdentify userIdentify = new UserIdentify();
				userIdentify.setFrom(UserIdentify.FROM_CONFIG);
				userIdentify.setListener(new SimpleRequestListener(){
					@Override
					public void onRequestFinished(RequestObj requestObj) {
						super.onRequestFinished(requestObj);

						boolean writePermission = RequestPermissionUtils
								.hasPermission(
										KShareApplication.getInstance(),
										Manifest.permission.WRITE_EXTERNAL_STORAGE);

						if(userIdentify.isNeedIdentity()){
							DoAuthorizationActivity.launch((Activity) c, DoAuthorizationActivity.Step.one_step.name());
						}else if (!writePermission) {
							DoAuthorizationActivity.launch((Activity) c, DoAuthorizationActivity.Step.two_step.name());
						} else {
							EventBus.getDefault().post(new ChangeTabEvent(item.tabpage,item.subpagename));
							MainHostActivity.launch(c);
						}
					}

					@Override
					public void onRequestFailed(RequestObj requestObj) {
						super.onRequestFailed(requestObj);
						((Activity)c).finish();
					}
				});
				userIdentify.identifyInfo();
				handled = false;

			}else{
				EventBus.getDefault().post(new ChangeTabEvent(item.tabpage,item.subpagename));
				MainHostActivity.launch(c);
				return true;

			}
		}

		if ("115".equals(item.datatype)) {
			// Without tid, returns true. Otherwise it fetches the topics for tid, and on errno
			// -1000 with a non-empty list it sets the play mode and opens the player list. A
			// failed request finishes c when c is an Activity.
			if(TextUtils.isEmpty(item.tid)){
				return true;
			}
			final WeiboListsObj weiboListsObj = new WeiboListsObj();
			weiboListsObj.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj requestObj) {
					super.onRequestFinished(requestObj);
					if(requestObj.getErrno() != -1000){
						return;
					}
					if(weiboListsObj.getTopics().size() == 0){
						return;
					}
					PlayListUtil.setPlayMode(item.playmode);
					WeiBo weiBo = weiboListsObj.getTopics().get(0);

					// Starts from the first topic; each topic whose tid equals item.stid
					// overwrites the choice, so the last match wins.
					for(WeiBo fd : weiboListsObj.getTopics()){
						if(TextUtils.equals(item.stid,fd.tid)){
							weiBo = fd;
						}
					}
					PlayerListFragmentActivity.LaunchInfo launchInfo = new PlayerListFragmentActivity.LaunchInfo();
					launchInfo.c = c;
					launchInfo.weibo = weiBo;
					launchInfo.weiBoList = weiboListsObj.getTopics();
					launchInfo.from = item.source;
					PlayerListFragmentActivity.launch(launchInfo);
				}

				@Override
				public void onRequestFailed(RequestObj requestObj) {
					super.onRequestFailed(requestObj);
					if(c instanceof Activity){
						((Activity) c).finish();
					}
				}
			});
			weiboListsObj.getTopics(item.tid);
		}

		if("116".equals(item.datatype)){//独唱
			// The agreement becomes an ARecordBean, stored in RecordShareObjects both as an object
			// and as its Gson JSON. With a bzid, the song is refreshed and recording starts once
			// it loads, with uid falling back to bzid, and false is returned. Without a bzid, the
			// song picker opens with the JSON. Any exception thrown in this block returns true.
			if(TextUtils.isEmpty(item.agreement))
				return true;
			try{
				String aRecordRequireStr = item.agreement;
				ULog.d(TAG,"origin aRecordRequire:" + aRecordRequireStr);
				final ARecordBean aRecordBean = ARecordBean.getARecordBeanFromOriginAgreement(aRecordRequireStr);
				if(aRecordBean == null){
					return true;
				}
				RecordShareObjects.getInstance().setRecordBean(aRecordBean);
				RecordShareObjects.getInstance().setRecordRequire(new Gson().toJson(aRecordBean));
				if(!TextUtils.isEmpty(aRecordBean.getBzid())) { //如果有曲库歌曲 直接去录制
					final Song song = new Song();
					song.aRecordRequire = new Gson().toJson(aRecordBean);
					ULog.d(TAG, "aRecordRequire:" + song.aRecordRequire);
					song.bzid = aRecordBean.getBzid();
					song.setThemeID(aRecordBean.theme_template_ids);
					song.refresh();
					song.setListener(new SimpleRequestListener() {
						@Override
						public void onRequestFinished(RequestObj requestObj) {
							super.onRequestFinished(requestObj);
							if(requestObj.getErrno() != -1000){
								EventBus.getDefault().post(new WebFinishEvent());
								return;
							}
							if(TextUtils.isEmpty(song.uid)) {
								song.uid = song.bzid;
							}
							RoomUtil.goTodRecord((Activity) c, song);
						}

						@Override
						public void onRequestFailed(RequestObj requestObj) {
							super.onRequestFailed(requestObj);
							EventBus.getDefault().post(new WebFinishEvent());
						}
					});
					return false;
				}else{
					SelectSongActivity.launcher((Activity) c,
                            new Gson().toJson(aRecordBean));
				}
			} catch (Exception e){
				return true;
			}
		}
		if("117".equals(item.datatype)){//图文动态
			if(TextUtils.isEmpty(item.agreement)) {
				return true;
			}
			// Datatype '117' parses the agreement into an ADynamicBean and opens the image-post
			// editor; c must be an Activity.
			ADynamicBean aDynamicBean = ADynamicBean.getADynamicBeanBeanFromOriginAgreement(item.agreement);
			CreateImageDynamicActivity.lanche((Activity)c,aDynamicBean);
		}

		if("118".equals(item.datatype)){//后台开启授权弹窗
			EventBus.getDefault().post(new ShowPermissionEvent());
			return true;
		}

		if("119".equals(item.datatype)){//滚动条到指定页面
			// Accounts with ishongren 1 return false at once, before the agreement is checked.
			// Otherwise withdrawal info is requested. On errno -1000, the agreement's txpage value
			// 'fenbei' opens the cash charge page when the fenbei status is 1 and the
			// authentication screen otherwise, while 'cash' opens the charge page with other
			// arguments. JSON errors and failed requests post CloseTurnEvent.
			if(Session.getCurrentAccount().ishongren == 1){
				return false;
			}
			if(TextUtils.isEmpty(item.agreement)) {
				return true;
			}
			try{
				//获取提现信息,然后判断
				final WithDrawInfoObj obj = new WithDrawInfoObj();

				obj.setListener(new SimpleRequestListener(){
					@Override
					public void onRequestFinished(RequestObj requestObj) {
						super.onRequestFinished(requestObj);
						if(requestObj.getErrno() != -1000){
							return;
						}
						try{
							JSONObject json = new JSONObject(item.agreement);
							String page = json.optString("txpage");
							if("fenbei".equals(page)){
								if(obj.getFenbei().getStatus() == 1){
									ChargeCashActivity.launch(c, 0,0,1);
								}else{
									TxAuthenticateActivity.launche((Activity) c,"fenbei");
								}
							}else if("cash".equals(page)){
								ChargeCashActivity.launch(c, 0,1,1);
							}
						} catch (Exception e){
							EventBus.getDefault().post(new CloseTurnEvent());
						}
					}

					@Override
					public void onRequestFailed(RequestObj requestObj) {
						super.onRequestFailed(requestObj);
						EventBus.getDefault().post(new CloseTurnEvent());
					}
				});
				obj.getWithdrawalInfo();
			} catch (Exception e){

			}
			return false;
		}
		if("200".equals(item.datatype)){//刷脸认证
			// Datatype '200' starts face verification with the cancelIndentify action for this
			// item; c must be an Activity.
			FaceVerificationManager faceVerificator = new FaceVerificationManager((Activity)c, FaceVerificationManager.Action.cancelIndentify, item);
			faceVerificator.startFaceVerify();
			return true;
		}

		//打开榜单分类页面
		if(item.datatype.equalsIgnoreCase("202")){
			// Datatype '202' opens the category list for the item URL and title, then closes web
			// pages.
			BanzouListInCategoryActivity.launchURL(c, item.url, item.title);
			EventBus.getDefault().post(new WebFinishEvent());
			return true;
		}

		if(item.datatype.equalsIgnoreCase("204")){//跳转直播间申请上麦
			EventBus.getDefault().post(new UIEvent(8));
			return true;
		}

		//跳转直播间
		if(item.datatype.equalsIgnoreCase("203")){//跳转到指定房间
			// An empty access URL returns true. If the current room already has item.rid, web
			// pages close, a toast is shown, and dispatch stops with true.
			final String apiUrl = item.getAccessUrl();
			if(TextUtils.isEmpty(apiUrl)) {
				return true;
			}
			if(LiveRoomShareObject.getInstance().mRoom != null){
				if(TextUtils.equals(item.rid, LiveRoomShareObject.getInstance().mRoom.rid)){
					EventBus.getDefault().post(new WebFinishEvent());
					Toaster.showShortToast("您已在此房间");
					return true;
				}
			}
			// The GET with Apache HttpClient is handed to ThreadUtil.INST.excute. The launch comes
			// back through excuteInMainThread, and false is returned while this work is pending.
			ThreadUtil.INST.excute(new Runnable() {
				@Override
				public void run() {
					try {
						HttpClient client = new HttpClient();
						GetMethod method = new GetMethod(apiUrl);

						client.executeMethod(method);

						String response = method.getResponseBodyAsString();
						JSONObject js = new JSONObject(response);
						// getJSONArray throws when result is missing, which sends control to the
						// catch that logs the error and posts CloseTurnEvent.
						JSONArray jsonArray = js.getJSONArray("result");
						Gson gson = new Gson();
						final int count = jsonArray.length();
						final String rid = item.rid;
						int initialIndex = 0;
						final List<Room> roomLists = new LinkedList<Room>();
						for (int i = 0; i < count; i++) {
							JSONObject room_obj = jsonArray.getJSONObject(i);
							Room room = new Room();
							room.parseRoom(room_obj);
							roomLists.add(room);
							if (TextUtils.equals(rid, room.rid)) {
								// The start index is the room whose rid equals item.rid,
								// defaulting to 0. For example, rooms a, b, c with item.rid equal
								// to b's rid start at index 1. If several rooms match, the last
								// one wins.
								initialIndex = i;
							}
						}
						final int finalInitialIndex = initialIndex;
						ThreadUtil.INST.excuteInMainThread(new Runnable() {
							@Override
							public void run() {
								LiveRoomShareObject.launch(c, roomLists, finalInitialIndex);
							}
						});

					} catch (Exception e) {
						Log.e("", "", e);
						EventBus.getDefault().post(new CloseTurnEvent());
					}
				}
			});
			return false;
		}

		if("208".equals(item.datatype)){
			try{
				// Datatype '208' opens a chat with the agreement's touid and tonickname. JSON
				// errors are swallowed, and dispatch continues without returning.
				JSONObject object = new JSONObject(item.agreement);
				MessageActivity2.launch(c,object.optString("touid"),object.optString("tonickname"));
			} catch (Exception e){

			}
		}

		//单独请求权限，非联合授权
		if("209".equals(item.datatype)){
			// Datatype '209' jumps straight to authorization step two; c must be an Activity.
			DoAuthorizationActivity.launch((Activity) c, DoAuthorizationActivity.Step.two_step.name());
			return true;
		}

		//跳转到指定话题页面
		if("85".equals(item.datatype)){
			// Datatype '85' posts UIEvent code 117 carrying the topic id.
			UIEvent event = new UIEvent(117);
			event.data = item.tid;
			EventBus.getDefault().post(event);
			return true;
		}

		//透出接口 打开麦上玩法
		if("210".equals(item.datatype)){
			try {
				JSONObject object = new JSONObject(item.agreement);
				String func_name = object.optString("func_name");
				// isopen defaults to -1 when absent, and then no toggle event is posted. A value
				// of 1 maps to the open variant (0 or Setting), and any other value to the closing
				// one (1 or Close). For example, func_name baomai with isopen 1 posts
				// SaveMicEvent(0). rank_game, theater_mode and room_game post regardless of
				// isopen.
				int isopen = object.optInt("isopen",-1);
				String gameParam = object.optString("");
				String game_name = object.optString("game_name");
				if("baomai".equals(func_name)){
					if(isopen != -1){
						EventBus.getDefault().post(isopen == 1 ? new SaveMicEvent(0) : new SaveMicEvent(1));
					}
				} else if ("rank_game".equals(func_name)) {
					EventBus.getDefault().post(new UIEvent(115));
				} else if ("gift_challenge".equals(func_name)) {
					if(isopen != -1){
						EventBus.getDefault().post(isopen == 1 ? new GiftChallengeEvent(0) : new GiftChallengeEvent(1));
					}
				} else if ("4".equals(func_name)) {
					if(isopen != -1){
						EventBus.getDefault().post(isopen == 1 ? new CardEvent(CardEvent.Type.Setting) : new CardEvent(CardEvent.Type.Close));
					}
				} else if ("theater_mode".equals(func_name)) {
					EventBus.getDefault().post(new TheaterEvent());
				} else if ("room_game".equals(func_name)) {
					EventBus.getDefault().post(new RoomGameEvent(gameParam, game_name));
				}
			} catch (JSONException e) {


			}
			return true;
		}

		if("211".equals(item.datatype)){//打开大头贴
			try{
				JSONObject object = new JSONObject(item.agreement);
				// Datatype '211' passes the sticker id and isopen on as strings. A malformed
				// agreement is swallowed, and true is returned.
				String stickerID = object.optString("stickerID");
				String opened = object.optString("isopen");
				EventBus.getDefault().post(new StickerSwitchEvent(stickerID,opened));
			}catch (JSONException e){

			}
			return true;
		}

		// Reached only when no branch returned early; holds true or the last value a matching
		// branch assigned.
		return handled;
	}

	/**
	 * Runs LiveRoomShareObject.checkDownMic with a callback that sends the
	 * tabhost_two_item_broadcast intent. Returns true only if checkDownMic throws; the dispatcher
	 * passes that value on as its own result.
	 */
	private static boolean action29(final Context c, final Item item) {
		boolean isFailed = false;
		try {
			LiveRoomShareObject.checkDownMic(c, new Runnable() {
				@Override
				public void run() {
					KShareApplication
							.getInstance()
							.sendBroadcast(
									new Intent("tabhost_two_item_broadcast"));
				}
			});
		} catch (Exception e) {
			Log.w(TAG, e);
			isFailed = true;
		}

		return isFailed;
	}

	/**
	 * Launches GuangChangTurn2Activity immediately when already on the main thread, or posts the
	 * launch there from any other thread; always returns true.
	 */
	private static boolean action72(Context ctx,final Item item) {
		if(isMainThread()){
			GuangChangTurn2Activity.launch(ctx, item);
		}else{
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					GuangChangTurn2Activity.launch(ctx, item);
				}
			});
		}
		return true;

	}

	/**
	 * Builds a Room from the item with needOpenGame set. A non-zero intentFlag launches it at once
	 * and returns the launcher's result. Otherwise room info is fetched and false is returned. If
	 * the fetched rid matches the room already open, web pages and the turn page close and a toast
	 * is shown instead of relaunching. An empty rid or a failed request posts CloseTurnEvent.
	 */
	private static boolean action14(final Context c, final Item item) {
		boolean handled;
		final Room mRoom = new Room(Room.RoomType.InfoItem, item);
		mRoom.needOpenGame = item;
		if(item.intentFlag != 0){
			handled = LiveRoomShareObject.launch(c, mRoom,item.intentFlag);
		}else{
			mRoom.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj obj) {
					if (!TextUtils.isEmpty(mRoom.rid)) {
						//判断rid是否相等
						if(LiveRoomShareObject.getInstance().mRoom != null){
							if(mRoom.rid.equals(LiveRoomShareObject.getInstance().mRoom.rid)){
								EventBus.getDefault().post(new WebFinishEvent());
								EventBus.getDefault().post(new CloseTurnEvent());
								Toaster.showShortToast("您已在此房间");
								return;
							}
						}
						LiveRoomShareObject.launch(c, mRoom);
					}else{
						EventBus.getDefault().post(new CloseTurnEvent());
					}
				}

				@Override
				public void onRequestFailed(RequestObj requestObj) {
					super.onRequestFailed(requestObj);
					EventBus.getDefault().post(new CloseTurnEvent());
				}
			});
			mRoom.getRoomInfo();
			handled = false;
		}
		return  handled;
	}

    /**
     * Loads the work named by tid. RankingListInfoActivity opens only if the work is a dynamic
     * post or has both a song name and a song URL; otherwise the turn page closes and a
     * deleted-work toast is shown. A network failure shows the network error and also closes the
     * turn page. The remaining arguments pass through unchanged; plain billboard datatypes send
     * null tag fields, rank -1 and empty strings.
     */
    private static void gotoBillBoardPage(final Context ctx,final String tid,final int data_type,final String zone,final String tagName,final String tagmodel,
    		final int rank,final String rank_img,final String color,final String rankText){

    	final WeiBo weiBo = new WeiBo();
    	weiBo.getInviteWeibo();
    	weiBo.tid = tid;
    	weiBo.setListener(new SimpleRequestListener() {
    		@Override
    		public void onRequestFinished(RequestObj requestObj) {
    			super.onRequestFinished(requestObj);
    			if(weiBo.isDynamicWeibo() || (!TextUtils.isEmpty(weiBo.song_name) && !TextUtils.isEmpty(weiBo.song_url))){
    				RankingListInfoActivity.launch(ctx, tid,data_type,zone,tagName, tagmodel, rank, rank_img, color, rankText);
    			}else {
    				EventBus.getDefault().post(new CloseTurnEvent());
    				ToastUtil.showShort("该作品已删除");
    			}

    		}
    		@Override
    		public void onRequestFailed(RequestObj requestObj) {
    			super.onRequestFailed(requestObj);
				Toaster.showShortToast(R.string.neterror);
				EventBus.getDefault().post(new CloseTurnEvent());
    		}
    	});
    	weiBo.refresh();

    }
	private static void gotoLevelPage(Context c){
		Account account = Session.getCurrentAccount();
		// A missing or anonymous account goes to third-party login instead.
		if(account == null || account.isAnonymous()){
			LoginByThirdActivity.launch(c, "");
			return ;
		}
		String url = UrlConfig.urlForApiKey(APIKey.APIKey_Level_UserDetail);
		if(TextUtils.isEmpty(url)){
			Toaster.showLongToast(R.string.error);
			return;
		}

		// A URL without a query gets '?uid=42', and one with a query gets '&uid=42'. A '?' at
		// position 0 counts as no query.
		if(url.indexOf("?") > 0){
			url += "&uid=" + account.uid;
		}else{
			url += "?uid=" + account.uid;
		}

		try {
			// The token is URL-encoded as UTF-8 and appended. An encoding failure only prints the
			// stack trace and leaves the token off.
			url += "" + URLEncoder.encode(Session.getCurrentAccount().mToken, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		SimpleWebView.launch(
				c,
				new SimpleWebView.SimpleWebViewParams()
						.title("")
						.url(url)
						.showTitle(true)
						.isMustShow(true));

	}

	/**
	 * Inflates the empty bottom layout without a parent and adds it as a ListView footer. Returns
	 * that view, or null when lv is null.
	 */
	public static View addEmptyFooterView(Context c, ListView lv) {
		if (lv == null)
			return null;
		View bottom = LayoutInflater.from(c).inflate(
				R.layout.empty_bottom_view, null);
		lv.addFooterView(bottom);

		return bottom;
	}
	/**
	 * Same as addEmptyFooterView with the smaller layout, but the view is not returned.
	 */
	public static void addSmallEmptyFooterView(Context c, ListView lv){
		if(lv == null)
			return;
		View bottom = LayoutInflater.from(c).inflate(
				R.layout.small_empty_bottom_view, null);
		lv.addFooterView(bottom);
	}
	
	
	
	/**
	 * Listener for a WeiBo load. A finished WeiBo with a tid opens the player. An empty tid shows
	 * the song-deleted toast and closes the turn page. Failure and cancel both close the turn
	 * page, and show the network error only when the WeiBo still has no tid.
	 */
	public static class ShowListener extends SimpleRequestListener {
		/**
		 * Context used to open the player.
		 */
		private Context context;
		public ShowListener(Context c) {
			this.context = c;
		}
		@Override
		public void onRequestFinished(RequestObj requestObj) {
			super.onRequestFinished(requestObj);
			if (requestObj instanceof WeiBo) {
				final WeiBo mWeibo = (WeiBo)requestObj;
				if(TextUtils.isEmpty(mWeibo.tid)){
					Toaster.showShortToast(R.string.song_have_delete);
					EventBus.getDefault().post(new CloseTurnEvent());
					return;
				}
				PlayerFragmentActivity.launch(context, mWeibo);
			}
		}
		@Override
		public void onRequestFailed(RequestObj requestObj) {
			super.onRequestFailed(requestObj);
			EventBus.getDefault().post(new CloseTurnEvent());
			if (requestObj instanceof WeiBo && TextUtils.isEmpty(((WeiBo) requestObj).tid)) {
				Toaster.showShortToast(R.string.neterror);
			}
		}
		@Override
		public void onRequestCancel(RequestObj requestObj) {
			super.onRequestCancel(requestObj);
			EventBus.getDefault().post(new CloseTurnEvent());
			if (requestObj instanceof WeiBo && TextUtils.isEmpty(((WeiBo) requestObj).tid)) {
				Toaster.showShortToast(R.string.neterror);
			}
		}
		
	}


	/**
	 * 初始化沉浸式状态栏
	 */
	public static void initSystemBar(Activity activity, int resColor) {
		// On KitKat and above, the status bar is made translucent first. SystemBarTintManager then
		// tints both the status and navigation bars with resColor, which setTintColor treats as a
		// color value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			UIUtils.setTranslucentStatus(activity, true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(resColor);
	}

	/**
	 * 设置透明的状态栏
	 */
	public static void setTranslucentStatus(Activity activity, boolean on) {
		// Sets or clears only FLAG_TRANSLUCENT_STATUS among the window flags, leaving the other
		// flags as they were, and reapplies the attributes so the change takes effect.
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}


	/**
	 * Counts below 10000 come back as plain integers. Larger ones are divided by 10000 and shown
	 * with up to two decimals and no unit suffix. For example, '123456' gives '12.35' under
	 * DecimalFormat's default half-even rounding. Null, empty or non-numeric input parses as 0 and
	 * returns '0'.
	 */
	public static String numberChange(String temp) {
		if (TextUtils.isEmpty(temp)) {
			temp = "";
		}
		long code = 0l;

		try {
			code = Long.parseLong(temp);

		} catch (Exception e) {
		}

		if (code < 10000) {
			return code + "";
		}

		double c = (double) code / 10000;

		DecimalFormat a = new DecimalFormat("#.##");

		return a.format(c) + "";
	}

	/**
	 * Like numberChange(String) but with at most one decimal, and trailing zeros are dropped:
	 * '125000' gives '12.5', and '120000' gives '12'.
	 */
	public static String numberChange2(String temp) {
		if (TextUtils.isEmpty(temp)) {
			temp = "";
		}
		long code = 0l;

		try {
			code = Long.parseLong(temp);

		} catch (Exception e) {
		}

		if (code < 10000) {
			return code + "";
		}

		double c = (double) code / 10000;

		DecimalFormat a = new DecimalFormat("#.#");

		return a.format(c) + "";
	}

	/**
	 * Produces exactly the same output as numberChange(String): two decimals, half-even rounding,
	 * and '0' for unparseable input.
	 */
	public static String numberChange3(String temp) {
		if (TextUtils.isEmpty(temp)) {
			temp = "";
		}
		long code = 0l;

		try {
			code = Long.parseLong(temp);

		} catch (Exception e) {
		}

		if (code < 10000) {
			return code + "";
		}

		double c = (double) code / 10000;

		DecimalFormat a = new DecimalFormat("#.##");

		return a.format(c) + "";
	}

	/**
	 * The long form skips parsing: values under 10000 print as is, and larger ones print as
	 * ten-thousands with up to two decimals, e.g. 20000 gives '2'.
	 */
	public static String numberChange(long temp) {

		if (temp < 10000) {
			return temp + "";
		}

		double c = (double) temp / 10000;

		DecimalFormat a = new DecimalFormat("#.##");
		return a.format(c) + "";
	}

	/**
	 * One-decimal long form; for example, 15000 gives '1.5'.
	 */
	public static String numberChange2(long temp) {

		if (temp < 10000) {
			return temp + "";
		}

		double c = (double) temp / 10000;

		DecimalFormat a = new DecimalFormat("#.#");
		return a.format(c) + "";
	}

	/**
	 * Two-decimal long form, with the same output as numberChange(long).
	 */
	public static String numberChange3(long temp) {

		if (temp < 10000) {
			return temp + "";
		}

		double c = (double) temp / 10000;

		DecimalFormat a = new DecimalFormat("#.##");
		return a.format(c) + "";
	}
	
	/**
	 * Uses the same format as numberChange(String), but RoundingMode.DOWN truncates instead of
	 * rounding: '123456' gives '12.34' rather than '12.35'.
	 */
	public static String numberChange4(String temp){
		if (TextUtils.isEmpty(temp)) {
			temp = "";
		}
		long code = 0l;

		try {
			code = Long.parseLong(temp);

		} catch (Exception e) {
		}
		
		if (code < 10000) {
			return code + "";
		}

		double c = (double) code / 10000;

		DecimalFormat a = new DecimalFormat("#.##");
		
		a.setRoundingMode(RoundingMode.DOWN);

		return a.format(c) + "";
	}

	/**
	 * Reads the framework dimen navigation_bar_height by name, giving its size in pixels whether
	 * or not a navigation bar is showing.
	 */
	public static int getNavigationBarHeight(){
		Resources resources = KShareApplication.getInstance().getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		int height = resources.getDimensionPixelSize(resourceId);
		return height;
	}

	/**
	 * Starts from the framework boolean config_showNavigationBar. It then reads a system property
	 * through reflection on the hidden SystemProperties class: '1' forces false and '0' forces
	 * true. Any other value, or a reflection failure, keeps the config value.
	 */
	public static boolean checkDeviceHasNavigationBar() {
		boolean hasNavigationBar = false;
		Resources rs = KShareApplication.getInstance().getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			hasNavigationBar = rs.getBoolean(id);
		}
		try {
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass, "");
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavigationBar = true;
			}
		} catch (Exception e) {

		}
		return hasNavigationBar;
	}

	/**
	 * Applies a strikethrough span to the whole current text. A later setText on the view replaces
	 * it, so this must run after the final text is set.
	 */
	public static void setDeleteLine(TextView tv){
		if(tv == null)
			return;
		String content = tv.getText().toString();
		SpannableStringBuilder ssb = new SpannableStringBuilder(content);
		ssb.setSpan(new StrikethroughSpan(),0,content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tv.setText(ssb);
	}

	/**
	 * True when the calling thread is the main looper's thread.
	 */
	public static boolean isMainThread() {
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}

	/**
	 * Runs synchronously on the main thread. From any other thread it posts to the application's
	 * handler, so the caller does not wait for the runnable.
	 */
	public static void runInMain(Runnable runnable) {
		if (isMainThread()) {
			runnable.run();
		} else {
			KShareApplication.getInstance().getHandler().post(runnable);
		}
	}

	/**
	 * When fcid is set, appends '&' and the time stored for that fcid in CoverImgSp to the cover
	 * URL, so the URL changes whenever the stored time changes. A null weiBo returns null.
	 */
	public static String getWeiboCover(WeiBo weiBo){
		if(weiBo == null){
			return null;
		}
		String cover = weiBo.cover_img;
		if(!TextUtils.isEmpty(weiBo.fcid)){
			String time = ISp.BaseSp.getSp(KShareApplication.getInstance(), CoverImgSp.class).getTime(weiBo.fcid);
			cover += "&" + time;
		}
		return cover;
	}

	/**
	 * Disables the view at once and re-enables it after timeMilis on the application handler; for
	 * example, 500 blocks repeat taps for half a second. The posted lambda holds the view until it
	 * runs.
	 */
	public static void delayEnabledView(View view, long timeMilis) {
		view.setEnabled(false);
		KShareApplication.getInstance().getHandler().postDelayed(() -> {
			view.setEnabled(true);
		}, timeMilis);
	}

	/**
	 * Treats the text between the first two '#' as a tag rendered by OnJingXuanTagSpanView. The
	 * text before the first '#' is the name, and the rest follows the tag. bLeft puts the tag
	 * after the name; otherwise the tag comes first. For example, 'Ann#VIP#sings' with bLeft gives
	 * Ann, the VIP tag, then sings. A lone '#' makes substring throw, and the method falls back to
	 * the plain text.
	 */
	public static SpannableStringBuilder parseActivity(Context c,String text ,boolean bLeft) {
		try {
			if (TextUtils.isEmpty(text)) {
				return new SpannableStringBuilder();
			}

			if (text.contains("#")) {
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				int endPos = text.length();
				int i = text.indexOf("#");
				int j = text.indexOf("#", i + 1);
				String sf = text.substring(i+1, j);
				String name = text.substring(0, i);
				String suffix = text.substring(j + 1, endPos);
				if(bLeft){
					ssb.append(name).append(OnJingXuanTagSpanView.getTagSpan(c, sf)).append(suffix);
				}else{
					ssb.append(OnJingXuanTagSpanView.getTagSpan(c, sf)).append(name).append(suffix);
				}
				return ssb;

			}

		} catch (Exception e) {

		}
		return new SpannableStringBuilder(text);
	}
}
