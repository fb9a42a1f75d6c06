/*
 * Builds the list of share targets that a subclass renders as views. initShareData fills
 * platformList in a fixed order: an optional app entry, then the names from getPlatforms, then an
 * optional recommend (Tuijian) entry. Icons and labels come from the iconId and textId maps, which
 * are keyed by SharePlatformType constant names. keyMap translates short keys to those same names,
 * and SharePlatformType.getType turns a name back into a constant.
 */
package cn.symetix.gallavia.share;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlatformBaseView extends LinearLayout {

	public PlatformBaseView(Context context, AttributeSet attrs,
	                        int defStyle) {
		super(context, attrs, defStyle);
	}

	public PlatformBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlatformBaseView(Context context) {
		super(context);
	}

	/**
	 * Null until initShareData runs; a subclass must call that before reading this list.
	 */
	protected List<Platform> platformList;
	protected boolean hasPrivateMessage = false;
	/**
	 * When true, getPlatforms adds the copy-link entry after the five social platforms.
	 */
	protected boolean isWebPage;

	/**
	 * Read by initShareData, so it must be set before that call to append the recommend entry.
	 */
	protected boolean showTuijian = false;

	/**
	 * With showAppIcon, the app's own entry comes first.
	 */
	protected void initShareData(boolean showAppIcon){
		String shareTuijian = SharePlatformType.Tuijian.name();
		platformList = new ArrayList<>();
		if (showAppIcon){
			Platform platform = new Platform("");
			// "gallavia" resolves to GallaVia through the case-insensitive match in getType.
			platform.name = "gallavia";
			platform.iconId = R.drawable.share_app_icon;
			platform.textId = R.string.app_name;
			platformList.add(platform);
		}

		ArrayList<String> mShareList = getPlatforms();
		for (int i=0;i<mShareList.size();i++) {
			String plat = mShareList.get(i);
			Platform platform = new Platform("");
			platform.name = plat;
			// Every name that getPlatforms returns has an entry in both maps. A name missing from
			// either map would unbox null and throw.
			platform.iconId = iconId.get(plat);
			platform.textId = textId.get(plat);
			platformList.add(platform);
		}

		if (showTuijian) {
			Platform platform = new Platform("");
			// The stored name is the constant name "Tuijian", which getType resolves back to
			// Tuijian.
			platform.name = shareTuijian;
			platform.iconId = R.drawable.icon_tuijian;
			platform.textId = R.string.tuijian;
			platformList.add(platform);
		}
	}

	/**
	 * Static and public, so one map is shared by all instances. Short keys such as "wx_friend" map
	 * to constant names such as "WeChat".
	 */
	public static final HashMap<String, String> keyMap = new HashMap<String, String>() {
		{
			put("sina", SharePlatformType.Sina.name());
			put("qq", SharePlatformType.QQSSO.name());
			put("qqzone", SharePlatformType.QQ_QZONE.name());
			put("wx_friend", SharePlatformType.WeChat.name());
			put("wx_friends", SharePlatformType.WeChatMoments.name());
			put("link", SharePlatformType.CopyUrl.name());
			put("private_msg", SharePlatformType.PrivateMessage.name());
		}
	};

	/**
	 * Instance initializers run after the superclass constructor, so getContext() is already
	 * available here. The copy-link icon is read through the theme attribute, with the plain
	 * drawable passed alongside it.
	 */
	protected final HashMap<String, Integer> iconId = new HashMap<String, Integer>() {
		{
			put(SharePlatformType.WeChat.name(), R.drawable.share_wechat);
			put(SharePlatformType.WeChatMoments.name(),
					R.drawable.share_wechat_moments);
			put(SharePlatformType.QQSSO.name(), R.drawable.share_qq);
			put(SharePlatformType.QQ_QZONE.name(), R.drawable.share_qzone);
			put(SharePlatformType.Sina.name(), R.drawable.share_sina);
			put(SharePlatformType.CopyUrl.name(),
					AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_copy_url, R.drawable.icon_copy_url));
			put(SharePlatformType.KuaiShou.name(),
					R.drawable.icon_kuai_shou);
			put(SharePlatformType.DouYin.name(),
					R.drawable.icon_douyin);
			put(SharePlatformType.PrivateMessage.name(), R.drawable.private_message);
		}
	};

	protected final HashMap<String, Integer> textId = new HashMap<String, Integer>() {
		{
			put(SharePlatformType.WeChat.name(), R.string.share_wechat);
			put(SharePlatformType.WeChatMoments.name(),
					R.string.share_wechat_moments);
			put(SharePlatformType.QQSSO.name(), R.string.share_qq);
			put(SharePlatformType.QQ_QZONE.name(), R.string.share_qzone);
			put(SharePlatformType.Sina.name(), R.string.share_sina);
			put(SharePlatformType.CopyUrl.name(), R.string.share_copy_url);
			put(SharePlatformType.KuaiShou.name(), R.string.share_kuaishou);
			put(SharePlatformType.DouYin.name(), R.string.share_douyin);
			put(SharePlatformType.PrivateMessage.name(), R.string.private_message);
		}
	};

	/**
	 * The list order becomes the display order of the platform row.
	 */
	protected ArrayList<String> getPlatforms(){
		if (isWebPage) {
			return new ArrayList<String>() {
				{
					add(SharePlatformType.WeChat.name());
					add(SharePlatformType.WeChatMoments.name());
					add(SharePlatformType.QQSSO.name());
					add(SharePlatformType.QQ_QZONE.name());
					add(SharePlatformType.Sina.name());
					add(SharePlatformType.CopyUrl.name());
				}
			};
		}

		return new ArrayList<String>() {
			{
				add(SharePlatformType.WeChat.name());
				add(SharePlatformType.WeChatMoments.name());
				add(SharePlatformType.QQSSO.name());
				add(SharePlatformType.QQ_QZONE.name());
				add(SharePlatformType.Sina.name());
			}
		};
	}

	public enum SharePlatformType {
		WeChat("Wechat"), WeChatMoments("WechatMoments"), QQ_QZONE(
				"qq_qzone"), QQSSO("qq"), Sina("sina"), SheJiao("shejiao"),
		GallaVia("gallavia"),PrivateMessage("PrivateMessage"),
		CopyUrl("CopyUrl"),Tuijian("song_tuijian"),KuaiShou("kuaishou"),DouYin("douyin");

		/**
		 * Exposed only through getValue; getType compares constant names instead.
		 */
		private String mValue = "";

		SharePlatformType(String value) {
			mValue = value;
		}

		public String getValue() {
			return mValue;
		}

		/**
		 * Matches against the constant name, ignoring case, never against mValue. "wechat" gives
		 * WeChat and "gallavia" gives GallaVia, but "qq" and "song_tuijian" match nothing and fall
		 * back to SheJiao.
		 */
		public static SharePlatformType getType(String name) {
			// A null or empty name skips the loop and yields SheJiao.
			if (!TextUtils.isEmpty(name)) {
				for (SharePlatformType type : SharePlatformType.values()) {
					if (name.equalsIgnoreCase(type.name()))
						return type;
				}
			}
			return SharePlatformType.SheJiao;
		}
	}
}
