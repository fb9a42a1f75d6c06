/*
 * Fetches the tab layout for three screens in one request and keeps it in a single shared
 * instance: the room tabs, the dynamic tabs and the ranking tabs. getHomeTabs issues the request,
 * and parseOut rebuilds the three holders from the "roomtab", "dytab" and "ranktab" objects. The
 * listener installed by getHomeTabs then posts change events when the room or dynamic tab count
 * changed. parseTabJson builds each tab and maps its server "mode" string onto Mode. While no
 * server tabs are held, the room and dynamic getters serve fixed default lists, and the index
 * helpers read whichever list is current.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.gallavia.event.DyTabsChangedEvent;
import cn.symetix.gallavia.event.HomeTabsChangedEvent;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.RegionSp;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTabsObj extends RequestObj implements RequestObjParse{
	private static HomeTabsObj instance = new HomeTabsObj();

	public static HomeTabsObj getInstance() {
		return instance;
	}

	private boolean hasInit = false;
	private final static String TAG = HomeTabsObj.class.getSimpleName();
	public void init() {
		ULog.out(TAG,"Home tab obj hasInit:" + hasInit);
		// The request is issued only on the first call; hasInit is set after getHomeTabs returns,
		// so later calls only log.
		if(!hasInit){
			getHomeTabs();
			hasInit = true;
		}
	}

	private HomeTab mHomeTab = new HomeTab();
	private DyTab mDyTab = new DyTab();
	private GeBangTab mGeBangTab = new GeBangTab();
	/**
	 * setTitle also resets oriTitle, so the two differ only after a later setOriTitle; the (title,
	 * modeStr) constructor leaves oriTitle and mode null.
	 */
	public static class TabBean{        

		public TabBean() {
		}
		public TabBean(String title, String modeStr) {
			this.title = title;
			this.modeStr = modeStr;
		}
		public TabBean(String title,Mode mode) {
			this.title = title;
			this.oriTitle = title;
			this.mode = mode;
		}
		/*"title":"在线",
		 *   "image":"...",
		 *   "size":"20%",
		 *   "url://":"协议",
		 *   "mode": "Online",*/
		private String title;
		private String oriTitle;
		private String image;
		private String image_selected;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
			oriTitle = title;
		}

		public String getOriTitle() {
			return oriTitle;
		}

		public void setOriTitle(String oriTitle) {
			this.oriTitle = oriTitle;
		}

		public String getImage() {
			return image;
		}

		public String getImage_selected() {
			return image_selected;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public Mode getMode() {
			return mode;
		}

		public void setMode(Mode mode) {
			this.mode = mode;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getSize() {
			return size;
		}

		public void setSize(String size) {
			this.size = size;
		}

		public String getModeStr() {
			return modeStr;
		}

		public void setModeStr(String modeStr) {
			this.modeStr = modeStr;
		}

		private Mode    mode;
		private String  modeStr;
		private String  url;
		private String  size;
	}

	/**
	 * parseTabJson matches the server "mode" string against these names exactly; a string that
	 * matches none leaves the tab's mode null rather than NONE.
	 */
	public enum Mode
	{
		Online,
		Live,
		SongRoom,
		SongRank,
		JingXuan,
		Activity,//活动添加

		All,//动态页
		Friend,
		Dynamic,
		HongBao,//动态，添加红包入口
		NONE
		
		
	};
	/**
	 * Set by parseOut and read by the listener from getHomeTabs to decide whether to post the room
	 * and dynamic change events.
	 */
	private boolean needSendNotifyForHome = false;
	private boolean needSendNotifyForDy = false;
	@Override
	public void parseIn(APIKey apikey, List<KURL> kurls, Object obj) {
		KURL kurl = kurls.get(0);
		kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
	}

	@Override
	public void parseOut(APIKey apikey, Object obj) {
		try {
			JSONObject obj_data = null;
			if( obj instanceof String ) obj_data = new JSONObject((String)obj);
			else obj_data = (JSONObject)obj;

			// On an error response or a missing "result" nothing is rebuilt, and both flags keep
			// their values from the previous response.
			if (parseError(obj_data)) {
				return;
			}

			JSONObject jsonObject = obj_data.optJSONObject("result");
			if(null != jsonObject){

				// Old counts come from the public getters, so while defaults are in use they are 5
				// and 3, not 0. Example: defaults in use and 6 room tabs arrive, so 5 != 6 and the
				// home event is posted; if exactly 5 arrive, no event is posted even though the
				// tabs were replaced.
				int oldRmSize = getRmTabBeans().size();
				JSONObject roomTabJson = jsonObject.optJSONObject("roomtab");
				// The parse methods append, so each list is cleared first; a missing section
				// leaves its list empty, and the getters then fall back to defaults.
				mHomeTab.getRmTabBeans().clear();
				mHomeTab.parseHomeTabData(roomTabJson);

				int oldDySize = getDyTabBeans().size();
				JSONObject dyTabJson = jsonObject.optJSONObject("dytab");
				mDyTab.getDyTabBeans().clear();
				mDyTab.parseDyTabData(dyTabJson);
				JSONObject geBangJson = jsonObject.optJSONObject("ranktab");
				mGeBangTab.getRemoteGeBangTabBeans().clear();
				mGeBangTab.parseGeBangTabData(geBangJson);

				//原先数据个数
				int rmSize = oldRmSize;
				int dySize = oldDySize;

				//新获取的个数
				int roomBeanSize = mHomeTab.getRmTabBeans().size();
				int DyBeanSize = mDyTab.getDyTabBeans().size();
				if(rmSize != roomBeanSize ){
					//发送消息通知更新
					needSendNotifyForHome = true;
				}else{
					needSendNotifyForHome = false;
				}
				if(dySize != DyBeanSize ){
					//发送消息通知更新
					needSendNotifyForDy = true;
				}else{
					needSendNotifyForDy = false;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class HomeTab{

		private int margin;
		private int selected_tab_index;
		private ArrayList<TabBean> rmTabBeans = new ArrayList<TabBean>();

		public ArrayList<TabBean> getRmTabBeans() {
			return rmTabBeans;
		}

		public int getSelected_tab_index() {
			return selected_tab_index;
		}
		public HomeTab() {
		}


		public void parseHomeTabData(JSONObject jsonObject) {
			if(null!=jsonObject){

				margin = jsonObject.optInt("margin");
				selected_tab_index = jsonObject.optInt("selected_tab_index");
				JSONArray jsonArray = jsonObject.optJSONArray("tabs");
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {

					JSONObject jsonObject2 = jsonArray.optJSONObject(i);
					TabBean tabBean= parseTabJson(jsonObject2);
					rmTabBeans.add(tabBean);

				}

			}	

		}
		public int getMargin() {
			return margin;
		}
	}

	public class DyTab{

		private ArrayList<TabBean> dyTabBeans = new ArrayList<TabBean>();

		public ArrayList<TabBean> getDyTabBeans() {
			return dyTabBeans;
		}
		public DyTab() {
		}
		public void parseDyTabData(JSONObject jsonObject) {
			if(null!=jsonObject){


				JSONArray jsonArray = jsonObject.optJSONArray("tabs");
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {

					JSONObject jsonObject2 = jsonArray.optJSONObject(i);
					TabBean tabBean= parseTabJson(jsonObject2);
					dyTabBeans.add(tabBean);

				}

			}	

		}

	}

	/**
	 * Ranking-tab section. It has no built-in tabs, since getDefalueGeBangTabs returns a new empty
	 * list, and its index lookups return -1 on a miss instead of 0.
	 */
	public class GeBangTab {
		public static final String AREA = "allrank";
		private ArrayList<TabBean> geBangTabBeans = new ArrayList<>();

		private String help = "https://api.mengliaoba.cn/apiv5/web/ranklist/rule.html";

		public ArrayList<TabBean> getRemoteGeBangTabBeans() {
			return geBangTabBeans;
		}

		public String getHelp() {
			return help;
		}

		public void parseGeBangTabData(JSONObject jsonObject) {
			if (null!=jsonObject){
				JSONArray jsonArray = jsonObject.optJSONArray("tabs");

				// optString gives an empty string when "help" is absent, so such a response
				// replaces the built-in help address with "".
				help = jsonObject.optString("help");

				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.optJSONObject(i);
					TabBean tabBean = parseTabJson(jsonObject2);
					geBangTabBeans.add(tabBean);
					// The area tab takes its title from the region stored in RegionSp. The tab is
					// already in the list, so the list shows the new title, and setTitle
					// overwrites oriTitle too.
					if(TextUtils.equals(tabBean.getModeStr() , AREA)) {
						RegionSp regionSp = ISp.BaseSp.getSp(KShareApplication.getInstance(),RegionSp.class);
						tabBean.setTitle(regionSp.getRegion());
					}
				}
			}
		}

		public int getIndexByModel(String modelStr) {

			List<TabBean> tabBeans = getGeBangTabBeans();

			for (int i = 0; i < tabBeans.size(); i++) {
				if(tabBeans.get(i).getModeStr().equals(modelStr)){
					return i;
				}

			}
			return -1;
		}

		public List<TabBean> getGeBangTabBeans() {
			return geBangTabBeans.size() > 0 ? geBangTabBeans : getDefalueGeBangTabs();
		}

		public int getIndexArea(){
			List<TabBean> tabBeans = getGeBangTabBeans();
			for (int i = 0; i < tabBeans.size(); i++) {
				if(TextUtils.equals(AREA,tabBeans.get(i).getModeStr())) {
					return i;
				}
			}
			return -1;
		}

		private List<TabBean> getDefalueGeBangTabs(){
			ArrayList<TabBean> defaultTabBeans = new ArrayList<>();
			return defaultTabBeans;
		}
	}


	/**
	 * Expects a non-null object; keys missing from it become empty strings through optString.
	 */
	public TabBean parseTabJson(JSONObject json){
		TabBean tabBean = new TabBean();
		tabBean.setTitle(json.optString("title"));
		tabBean.setOriTitle(tabBean.getTitle());
		tabBean.setImage(json.optString("image"));
		tabBean.image_selected = json.optString("image_selected");
		tabBean.setSize(json.optString("size"));
		tabBean.setUrl(json.optString("url"));
		tabBean.setModeStr(json.optString("mode"));

		try {
			// valueOf needs an exact constant name: "Online" matches, while "online" or "" throws
			// and the catch sets mode to null. An exception from the account lookup below also
			// lands there and nulls a valid mode.
			tabBean.setMode(Mode.valueOf(tabBean.getModeStr()));
			if(tabBean.getMode() == Mode.JingXuan){
				// When the account's disable_pr is 1, the JingXuan tab gets a fixed title;
				// setTitle sets oriTitle as well, so both change.
				if(Session.getCurrentAccount().getExtension().disable_pr == 1){
					tabBean.setTitle("推荐");
				}
			}
		} catch (Exception e) {
			tabBean.setMode(null);
		}
		return tabBean;
	}
	//APIKEY_COMMON_HOMETABS
	public void getHomeTabs(){
		getHomeTabs(null);
	}
	/**
	 * Calls doAPI, then installs a listener that runs the base handling, posts the events chosen
	 * by parseOut and forwards the outcome to requestRes when one is given.
	 */
	public void getHomeTabs(final SimpleRequestListener requestRes){
		ULog.out(TAG,"getHomeTabs.....");
		doAPI(APIKey.APIKEY_COMMON_HOMETABS); 
		setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj request) {
				super.onRequestFinished(request);

				if(needSendNotifyForHome){
					EventBus.getDefault().post(new HomeTabsChangedEvent());
				}
				if(needSendNotifyForDy){
					EventBus.getDefault().post(new DyTabsChangedEvent());
				}
				if(null!=requestRes){
					requestRes.onRequestFinished(request);
				}

			}

			@Override
			public void onRequestFailed(RequestObj request) {
				super.onRequestFailed(request);
				if(null!=requestRes){
					requestRes.onRequestFailed(request);
				}
			}
		});

	}

	/**
	 * Falls back when the server index does not fit the list. With the five defaults and an index
	 * of 7, 5 > 7 fails and JingXuan's index 4 is returned; if no tab is JingXuan, that lookup
	 * yields 0.
	 */
	public int getSelected_tab_index() {
		if(getRmTabBeans().size() > mHomeTab.getSelected_tab_index()) {
			return mHomeTab.getSelected_tab_index();
		} else{
			return getIndexByMode(Mode.JingXuan);
		}
	}
	public Mode getSelectedTabMode() {
		TabBean tabBean = getRmTabBeans().get(mHomeTab.getSelected_tab_index());
		return tabBean.getMode();
	}
	/**
	 * Returns 0, the first tab, when no mode name matches; tabs with a null mode are skipped.
	 */
	public int getIndexByModeName(String name) {
		List<TabBean> tabs=getRmTabBeans();

		for(int i=0;i<tabs.size();i++){
			Mode mode = tabs.get(i).getMode();
			if(mode != null && mode.name().equals(name)){
				return i;
			}
		}
		return 0;	
	}
	public int getMargin() {
		return mHomeTab.getMargin();
	}
	/**
	 * A position at or past the end gives false instead of an index error; isZaiXian and
	 * isActivityPage check the same way.
	 */
	public boolean isJxPage(int postion){

		if(getRmTabBeans().size() <= postion) return false;

		TabBean tabBean = getRmTabBeans().get(postion);

		return tabBean.getMode() == Mode.JingXuan;
	}

	public int getIndexByMode(Mode mode) {

		List<TabBean> tabs=getRmTabBeans();
		for(int i=0;i<tabs.size();i++){
			TabBean tabBean = tabs.get(i);
			if(tabBean.getMode() == mode){
				return i;	
			}
		}
		return 0;
	}
	public TabBean getRoomTabBeanByMode( Mode current) {
		List<TabBean> tabs=getRmTabBeans();
		for(int i=0;i<tabs.size();i++){
			TabBean tabBean = tabs.get(i);
			if(tabBean.getMode() == current){
				return tabBean;	
			}
		}
		return null;
	}

	public boolean isZaiXian(int position) {
		if(getRmTabBeans().size() <= position) return false;

		return getRmTabBeans().get(position).getMode() == Mode.Online;
	}

	public boolean isZaiXian(TabBean tab) {
		return tab.getMode() == Mode.Online;
	}

	public boolean isActivityPage(int postion) {
		if(getRmTabBeans().size() <= postion) return false;

		return getRmTabBeans().get(postion).getMode() == Mode.Activity;
	}

	public boolean isDefalutSelectJxOrActivity(){
		TabBean tabBean = getRmTabBeans().get(getSelected_tab_index());
		if (tabBean.getMode() == Mode.JingXuan){
			return true;
		}
		return (tabBean.getMode() == Mode.Activity);
	}

	/**
	 * Returns the parsed list itself when it has entries, otherwise a new default list on each
	 * call, so edits to the defaults are not kept.
	 */
	public List<TabBean> getRmTabBeans() {
		return mHomeTab.getRmTabBeans().size() > 0 ? mHomeTab.getRmTabBeans() : getDefalueRmTabs();
	}

	public List<TabBean> getDyTabBeans() {
		return mDyTab.getDyTabBeans().size() > 0 ? mDyTab.getDyTabBeans() : getDefalueDyTabs();
	}

	public List<TabBean> getGeBangTabBeans() {
		return mGeBangTab.getGeBangTabBeans();
	}

	public GeBangTab getGeBangTab() {
		return mGeBangTab;
	}

	/**
	 * Each default list is an anonymous ArrayList subclass filled in an instance initializer; the
	 * annotation silences the missing serialVersionUID warning such a subclass raises.
	 */
	@SuppressWarnings("serial")
	private List<TabBean> getDefalueRmTabs(){
		return new ArrayList<TabBean>(){
			{
				add(new TabBean("在线", Mode.Online));
				add(new TabBean("直播", Mode.Live));
				add(new TabBean("歌房", Mode.SongRoom));
				add(new TabBean("歌榜", Mode.SongRank));
				add(new TabBean("精选", Mode.JingXuan));
			}
		};
	}


	@SuppressWarnings("serial")
	private List<TabBean> getDefalueDyTabs(){
		return new ArrayList<TabBean>(){
			{
				add(new TabBean("全部", Mode.All));
				add(new TabBean("作品", Mode.Friend));
				add(new TabBean("日常", Mode.Dynamic));
			}
		};
	}
}
