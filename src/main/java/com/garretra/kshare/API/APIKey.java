/*
 * Ties each named constant to one fixed string key, which callers read through getKey rather than
 * through the constant's name. Each constant hands a string literal to the constructor, which
 * stores it in the final field mKey when the enum class initializes, and nothing changes it
 * afterwards, so a constant's key stays the same for the whole run. The key is not derived from
 * the constant name. The mapping is also not one-to-one: a few keys are shared by two constants,
 * so a key string cannot be turned back into a single constant.
 */
package com.garretra.kshare.API;

/**
 * Each constant is one instance created when the enum class initializes. Constants can therefore
 * be compared with == and used as switch labels or EnumMap keys, and two different constants stay
 * unequal even when their keys match. The built-in valueOf looks up the constant name, not the
 * key: valueOf("APIKey_Login") returns that constant, while valueOf("user_login") throws
 * IllegalArgumentException because no constant has that name.
 */
public enum APIKey {
	/**
	 * Declared first, so its ordinal() is 0, and every later constant's ordinal is its position in
	 * this list. Inserting a constant above an existing one shifts the ordinals of everything
	 * below it, while name() and getKey() of those constants stay the same. Code that stores or
	 * compares ordinals depends on this order.
	 */
	APIKey_feedback_notify("feedback_notify"),

	APIKey_Default("default"),

	APIKey_CheckUserName("user_checkusername"),
	APIKey_CheckNickName("user_checknickname"),
	APIKey_SearchUser("user_search"),
	APIKey_GetUserInfo("user_info"),
	APIKey_GetUserInfoItem("user_info_item"),
	APIKey_GetDialogUserInfo("dialog_user_info"),
	APIKey_UserFans("user_fans"),
	APIKey_UserFollowers("user_follow"),
	APIKey_Search_Friends_By_Uids("relations"),
	APIKey_UserFriends("user_user_friends"),
	APIKey_GetUserFace("user_get_face"),
	APIKey_GetLevelImgUrl("level_img_url"),

	/**
	 * This constant and the next both return "user_relationship" from getKey, yet they remain
	 * distinct. APIKey_UserRelationship == APIKey_UserRelationship_GetRelation is false, while
	 * their getKey() results are equal by equals. A map keyed by the key string would hold one
	 * entry where a map keyed by the constant holds two.
	 */
	APIKey_UserRelationship("user_relationship"),
	APIKey_UserRelationship_GetRelation("user_relationship"),
	APIKey_UserRelationship_SetFollow("user_follownew"),
	APIKey_UserRelationship_SetUnfollow("user_followdel"),
	APIKey_UserBlack_Add("user_addblack"),
	APIKey_UserBlack_Del("user_delblack"),
	APIKey_UserBlack_Check("user_checkblack"),
	APIKey_UserWhite_Add("user_addwhite"),
	APIKey_UserWhite_Del("user_delwhite"),
	APIKey_UserWhite_Check("user_checkwhite"),
	APIKey_UserBlack_List("user_black_list"),
	APIKey_UserBlack_ShortList("user_black_shortlist"),

	APIKey_WeiboList_Post("user_recent_topics"),
	APIKey_WeiboList_MyComment("user_mycomment"),
	APIKey_WeiboList_CommentMe("user_commentme_topics"),
	APIKey_WeiboList_AtMe("user_atme_topics"),
	APIKey_WeiboList_Friends("user_myfriend_topics"),
	APIKey_WeiboList_Friends_Original("user_myfriend_topics_original"),
	APIKey_WeiboList_Favorite("user_myfavorite_topics"),
	APIKey_WeiboList_Favorite_Short("user_myfavorite_topics_short"),
	APIKey_WeiboList_Post2("recent_topics_withtop"),
	APIKey_WeiboList_Topic_Forward("recent_forwards"),
	APIKey_Weibo_AddTop("add_top"),
	APIKey_Weibo_DelTop("del_top"),

	APIKey_UserList_FavoriteMe("weibo_favorite_me"),

	APIKey_UserFollowList_Short("user_followlist_short"),
	APIKey_SystemUserList_Short("system_userlist_short"),
	APIKey_RoomTopUserList_Short("room_top_userlist_short"),

	APIKey_WeiboList_Reply("weibolist_reply"),
	APIKey_WeiboList_Forward("weibolist_forward"),

	APIKey_Login("user_login"),
	APIKey_Register("common_register"),
	APIKey_Logout("user_logout"),
	APIKey_UserModify_Profile("user_modify_profile"),
	APIKey_Modify_PassWord("user_modify_password"),
	APIKey_Modify_MyFace("user_modify_face"),
	APIKEY_Modify_UserZoneHomePic("user_modify_zone_homepic"),
	APIKey_GetUserList("get_user_list"),
	APIKey_SetAuth("set_auth"),
	APIKey_UserTop("get_user_top"),

	APIKey_Weibo_Post("weibo_new"),
	APIKey_DeleteUserWeibo("weibo_del"),
	APIKey_Weibo_Refresh("weibo_refresh"),
	APIKey_Weibo_Show("weibo_show"),
	APIKey_Weibo_Show_Item("weibo_show_item"),
	APIKey_Weibo_Reply("weibo_comment"),
	APIKey_Weibo_Forward("weibo_forward"),
	APIKey_Weibo_ReplyForward("weibo_reply_forward"),

	APIKey_Weibo_Favorite("weibo_favorite"),
	APIKey_Weibo_Unfavorite("weibo_unfavorite"),
	APIKey_Weibo_Checkfavorite("weibo_checkfavorite"),

	/**
	 * APIKey_Weibo_Like and APIKEY_LikeFanchang on the next line both pass "weibo_like". Choosing
	 * one over the other changes only which constant a switch or an == test matches, not the
	 * string getKey returns.
	 */
	APIKey_Weibo_Like("weibo_like"),
	APIKEY_LikeFanchang("weibo_like"),
	APIKey_Weibo_Listen("weibo_listen"),
	APIKey_Weibo_Recommend("weibo_song_recommend"),
	
	APIKey_Weibo_Songlist_Add("weibo_songlist_add"),
	APIKey_Weibo_Songlist_Update("weibo_songlist_update"),
	APIKey_Weibo_Songlist_Get("weibo_songlist_get"),
	APIKey_Weibo_Songlist_Detail("weibo_songlist_detail"),
	APIKey_Weibo_Songlist_Delete("weibo_songlist_delete"),

	APIKey_NEW_GUANGCHANG("categroy_new_square"),
	APIKey_GUACHANG("category_square"),
	APIKey_GUACHANG_ITEM("get_guangchang_byitem"),
	APIKey_GetMainCategory("category_hot"),
	APIKey_Category_AOD("category_aod"),
	APIKey_Category_AOD_LIVE("category_aod_live"),
	APIKey_Category_AOD_YQ("category_aod_yq"),
	APIKey_Hot_Room_Page_AD("hot_room_page_ad"),
	APIKey_Hot_Program("hot_program"),
	APIKey_Hot_Program_Thumb("hot_program_thumb"),
	APIKey_Category_TopList("category_toplist"),
	/**
	 * This name starts with APKKey_ rather than APIKey_ and is used as written, so a text search
	 * for the APIKey_ prefix will not find it. Other constants below start with APIKEY_, APIkey_,
	 * APIKET_ or APIJEY_, and a search for any one spelling misses the rest.
	 */
	APKKey_Category_Match("category_match"),
	
	APIKEY_GetUserAlbums("album_user_album"),
	APIKEY_UploadUserAlbums("album_user_addimage"),
	APIKey_DeleteUserPics("album_user_delimage"),


	APIKey_GetRoomList("room_list"),
	APIKey_HotRoomList("hot_rooms"),
	APIKey_SearchRoom("search_room"),
	APIKey_FollowRoomList("follow_rooms"),
	APIKey_SearchTopic("weibo_search_topic"),
	/**
	 * "weibo_search_songlist" is also the key of APIJEY_WEIBO_SEARCH_SONGLIST further down, so
	 * both constants return an equal string from getKey.
	 */
	APIKey_SearchSongList("weibo_search_songlist"),
	APIKey_RoomRank("room_rank"),
	APIKey_GetFixedRoomRank("fixed_room_rank"),
	APIKey_GetRoomSongScore("get_room_song_score"),

	APIKey_Room_Info("room_info"),
	APIKey_Rondom_Room_Info("rondom_room_info"),
	APIKey_Room_Info_Item("room_info_item"),
	APIKey_Room_Create("room_create"),
	APIKey_Common_Property("ommon_property"),
	APIKey_Common_Client_Log("common_client_log"),
	APIKey_Room_Edit("room_edit"),
	APIKey_Room_Edit_Name("room_edit_name"),
	APIKey_Room_Edit_Image("room_edit_image"),
	APIKey_LiveServer("live_server"),
	APIKey_LiveServerHall("live_server_hall"),
	APIKey_HallOfflineMessage("hall_offline_message"),
	APIKey_RoomParam("room_param"),


	APIKey_Song_Albums("album_fc_album"),
	APIKey_Song_AddImage("album_fc_addimage"),
	APIKey_Song_DelImage("album_fc_delimage"),
	
	APIKey_SMS_ADD("pm_add"),
	APIKey_SMS_ALL("sms_all"),
	APIKey_SMS_PEOPLE("sms_people"),
	APIKey_SMS_DEL_ONE("sms_del_one"),
	APIKey_SMS_DEL_LIST("sms_del_list"),
	APIKey_SMS_GET_NEW("sms_get_new"),

	APIKey_USER_FRIENDS("user_firends"),
	
	APIKey_WeiboList_Public("weibolist_public"),
	APIKey_WeiboList_Top("weibolist_top"),
	APIKey_WeiboList_HotRecordToday("hotrecord_today"),
	APIKey_WeiboList_HotRecordHistory("hotrecord_history"),

	APIKey_Channel("channel"),
	APIKey_Channel_BySinger("get_channel_by_singer"),
	APIKey_Channel_BySongName("get_channel_by_songname"),
	APIKey_Channel_ByAll("get_channel_by_all"),
	APIKey_Channel_ByPinyin("get_channel_by_pinyin"),
	APIKey_Channel_ByTopbanzou("get_channel_by_topbanzou"),

	APIKey_FanChang_Info("fanchang_info"),
	APIKey_FanChang_WebP("fanchang_webp"),
	APIKey_FanChang_Cover("fanchang_cover"),
	APIKey_FanChang_Cover_Data("fanchang_cover_data"),
	APIKey_FanChang_Add_Cover("fanchang_add_cover"),

	APIKey_Song_Info("song_info"),
	APIKey_Song_Info_Item("song_info_item"),
	APIKey_Song_Download("song_download"),
	APIKey_Song_Upload("song_upload"),
	APIKey_Song_Upload_Slice("song_upload_slice"),
	APIKey_GetLyrcURL("get_lyc_url"),
	APIKey_LyrcPath("lyc_base_url"),
	APIKey_GetSongURL("get_song_url"),
	APIKey_GetSongPicURL("get_songpic_url"),
	APIKey_GetSingerPicURL("get_singerpic_url"),
	APIKey_GetSingerList("get_singer_list"),
	APIKey_GetNetLyrcURL("get_net_lyrc_url"),

	APIKey_FanChang_Add_Eigen("fanchang_add_eigen"),
	APIKey_FanChang_Get_Eigen("fanchang_get_eigen"),
	APIKey_FanChang_Add_Score("fanchang_add_score"),
	APIKey_FanChang_Get_Score("fanchang_get_score"),
	APIKey_Song_Private("song_private"),
	APIKey_Song_Public("song_public"),
	/**
	 * "song_include" is shared with APIKey_Region further down. Both getKey calls return equal
	 * strings, so the two constants give the same result wherever only the key is used.
	 */
	APIKey_Song_Include("song_include"),
	APIKey_GetFanChangURL("get_fanchang_url"),

	APIKEY_SendLog("send_log"),
	APIKEY_CrashLog("crash_log"),
	APIKey_BanZouUrl("banzou_url"),
	APIKey_Exchange("user_exchange"),
	
	APIKey_GetUpdateInfo("app_get_update_info"),
	APIKey_GetAlbums("app_get_albums"),
	/**
	 * The name begins with APIkey_ with a lowercase k. Java identifiers are case-sensitive, so
	 * references must spell it exactly as APIkey_ListHeChang.
	 */
	APIkey_ListHeChang("list_hechang"),
	APIKey_BindSNS("bind_sns"),
	APIKey_UNBindSNS("unbind_sns"),
	APIKey_RecentLike("recentlike"),
	APIKey_ListPeopleHeChang("list_people_hechang"),
	APIKey_AccountUpdateNotify("account_update_message"),
	APIKey_AccountUpdateSnsNotify("account_update_sns_message"),
	APIKey_GUACHANGList("guangchanglist"),
	APIKey_UserRank("user_rank"),
	APIKey_WeiBoRank("weibo_rank"),
	APIKey_Channel_Rank("channel_rank"),
	APIKey_EVENT_SEND("event_send"),
	APIKey_ACTIVATE("event_activate"),
	APIKey_SHARE_LOG("share_song_log"),
	APIKey_SHARE_WEB("share_web"),
	APIKey_SHARE_SUCCESS_LOG("share_success_log"),
	APIKey_DAY_EVENT("event_day"),
	APIKey_GET_BALANCE("get_balance"),

	APIKey_Machine_Config("machine_config"),
	APIKey_Get_Config("url_config"),
	APIKey_Home_Page("home_page"),
	APIKey_Machine_AudioConfig("machine_audio_config"),
	APIKey_Machine_AudioInitConig("machine_audio_initconfig"),
	APIKey_Machine_AudioAjustConfig("machine_audio_ajustconfig"),
	APIKey_Machine_AudioUploadLog("machine_audio_uploadlog"),
	APIKey_OpenSL_Config("opensl_config"),
	APIKey_Get_Third_Config("third_config"),
	APIKey_Recorder_Config("recorder_config"),
	APIKey_Report_Recorder_Config("report_recorder_config"),
	APIKey_Get_Animation_Config("animation_config"),
	APIKey_Get_Start_Pic("start_pic"),
	APIKey_Search_From_Third("search_user_by_third"),
	APIKey_Search_From_Sina("search_user_by_sina"),
	APIKey_Search_From_QQ_Weibo("search_user_by_qq_weibo"),
	APIKey_Report("report_server"),
	APIKey_Report_Lyrc_Error("report_server_lyrc_error"),
	APIKey_Report_Lyrc_Unalign("report_server_lyrc_unalign"),
	APIKey_Report_Banzou_Lowquality("report_server_banzou_lowquality"),
	APIKey_GetLiveUp("live_up"),
	APIKey_GetLiveDown("live_down"),
	APIKey_GetValidCode("validcode"),
	APIKey_ValidDate("validate"),
	APIKey_GetSmsCode("get_sms_code"),
	APIKey_VerifySmsCode("verify_sms_code"),
	APIKey_ReGetSmsCode("reget_sms_code"),
	APIKey_Change_Phone("change_phone"),
	APIKey_Bind_Phone("bind_phone"),
	APIKey_GET_FACE_SYSTEM("get_face_system"),

	//live api
	APIKey_Room_GetUsers("room_get_users"),
	APIKey_Room_GetMices("room_get_mices"),
	APIKey_Room_GetMicesWhiteList("room_get_mices_white_list"),
	APIKey_Room_Multi_GetMices("room_multi_get_mices"),
	APIKey_Room_Invite_Users("room_invite_users"),
	APIKey_Room_Invite_Users2("live_joinable_user"),
	APIKey_Level_RoomDetail("level_room_detail"),
	APIKey_Level_UserDetail("level_user_detail"),
	APIKey_Level_Img("level_img"),
	APIKey_Fortune_Detail("fortune_detail"),
	APIKey_Peerage_Detail("peerage_detail"),
	APIKey_Level_Infodecodetail("infodecodetail"),
	APIKey_Level_Enterdecodetail("enterdecodetail"),
	APIKey_Fortune_Rule("fortune_rule"),
	APIKey_USE_DEAL_WITH("use_deal_with"),
	
	APIKey_RoomVipList("room_vip_list"),
	APIKey_RoomGiftSpendTop("room_gift_spend_top"),
	APIKey_RoomBuyVip("room_buy_vip"),
	APIKey_RoomHanHua("room_hanhua"),
	APIKey_GiftImg("giftimg"),
	APIKey_GiftInfo("giftinfo"),
	APIKey_My_Car("gift_my_car"),
	APIKey_UserGift("user_gift"),
	APIKey_MyGiftGroup("my_gift_group"),
	APIKey_MyGiftByUser("my_gift_byuser"),
	APIKey_BuyGift("buy_gift"),
	APIKey_GiftList("gift_list"),
	APIKey_GiftListGroup("gift_list_group"),
	APIKey_GiftListGroupBoxEntry("gift_list_group_box_entry"),
	APIKey_GiftListGroupBox("gift_list_group_box"),
	APIKey_GiftListGroupBag("gift_list_group_bag"),
	
	//account
	APIKey_GetOrderInfo("account_get_order_info"),
	APIKey_GetOrderInfoCustomer("account_get_order_info_customer"),
	APIKey_GetOrderInfoVip("account_get_order_info_vip"),
	APIKey_GetOrderStatus("account_get_order_status"),
	APIKey_GetOrderStatusVip("account_get_order_status_vip"),
	APIKey_GetTradeVipList("account_get_trade_vip_list"),
	APIKey_GetPayEventNotice("pay_get_pay_event_notice"),
	APIKey_GetAllOrders("account_get_all_orders"),
	APIKey_GetTradePriceList("account_get_trade_price_list"),
	APIKey_GetConsumeList("account_get_consume_list"),
	APIKey_Friends_ROOM("room_friends_list"),
	APIKey_Friends_Recommend_ROOM("room_recommend_friends_list"),
	APIKey_Friends_In_ROOM("room_friends_in_room"),

	APIKey_Get_Super_Gift_Fans("get_super_gift_fans"),

	//club
	APIKey_Club_Add("add_club"),
	APIKey_Club_Del("del_club"),
	APIKey_Club_Edit("edit_club"),
	APIKey_Club_Apply_Add("club_apply_add"),
	APIKey_Club_Apply_Del("club_apply_del"),
	APIKey_Club_Apply_List("club_apply_list"),
	APIKey_Club_User_List("club_user_list"),
	APIKey_Get_My_Club("get_my_club"),
	APIKey_Get_My_Club_Tuijian("get_my_club_tuijian"),
	APIKey_Get_Club_Info("get_club_info"),
	APIKey_AddTo_Club("add_user_club"),
	APIKey_DelTo_Club("del_user_club"),
	APIKey_Club_Relation("get_club_relation"),
	APIKey_Quit_Club("quit_club"),
	APIKey_Search_Club("search_club"),
	APIKey_Hot_Clubs("hot_clubs"),
	APIKey_Kick_User("kick_user"),
	APIKey_Add_Vice_Admin("add_vice_admin"),
	APIKey_Del_Vice_Admin("del_vice_admin"),
	APIKey_Add_HostMic("add_host_mic"),
	APIKey_Del_HostMic("del_host_mic"),
	APIKey_GetMic_RoomList("get_mic_room_list"),
	APIKey_GetVipList("vip_list"),
	APIKey_Hot_Today_Selected("hot_today_selected"),

	//getui
	APIKey_USER_SUBSCRIBE("user_subscribe"),
	APIKey_USER_UNSUBSCRIBE("user_unsubscribe"),
	APIKey_USER_UPDATE_GETUI_ID("user_update_getui_id"),
	APIKey_USER_ENABLE_RECEIVE_SUBSCRIPTION("user_enable_receive_subscription"),
	APIKey_USER_DISABLE_RECEIVE_SUBSCRIPTION("user_disable_receive_subscription"),
	APIKey_USER_SUBSCRIPTION("user_subscription"),
	APIKey_COMMON_DISCOVERY("common_discovery"),
	APIKey_USER_TUISONG_SETTING("user_tuisong_setting"),

	//car
	APIKey_LIVE_SETUNUSEVEHICLE("car_set_unuse"),
	APIKey_LIVE_VEHICLEPRODUCT("vehicleproduct"),
	APIKey_LIVE_LIVEROOMLIST("liveroomlist"),
	APIKey_LIVE_CURRENTVEHICLE("currentvehicle"),
	APIKey_LIVE_HISTORYVEHICLE("historyvehicle"),
	APIKey_LIVE_BUYVEHICLE("buyvehicle"),
	APIKey_LIVE_SETINUSEVEHICLE("setinusevehicle"),
	APIKey_Channel_HotSearch("hot_search"),
	APIKey_GetMic_FarmilyRoomList("mic_farmily_room"),
	APIKey_FEEDBACK_BANZOU_FEEDBACK("feedback_banzou"),
	APIKey_COMMON_RECORDHELP("record_help"),
	APIKey_WeiboList_Farmily("weibolist_farmily"),
	APIKey_FARMILY_BANGDAN("farmily_bangdan"),
	APIKey_FAMILY_FAMILYLEVEL("farmily_level"),
	APIKey_FAMILY_FAMILYINFO("farmily_info"),
	APIKey_FriendsHechang("friendshechang"),
	APIKEY_GET_APKINFO("getapkinfo"),
	APIKEY_GET_RESOURCES("get_resources"),
	APIKEY_GET_FACES("getfaces"),
	APIKEY_GET_FACES_DOUYIN("getfaces_douyin"),

	APIKEY_GET_STARS("getstars"),
	APIKey_LIVE_VEHICLESTORE("live_vehiclestore"),
	APIKEY_GET_ENTRANCE("entrance"),
	APIKEY_GET_BILLBOARD("billboard"),
	APIKey_WeiBoRank_NEW("weibo_rank_new"),
	APIKEY_HALL_MYMSG("hall_mymsg"),
	APIKEY_MYFRIEND_TOPICS_NEWS_RECOMMENT("myfriend_topics_news_recomment"),
	APIKEY_MYFRIEND_TOPICS_RECOMMENT_FIRST("myfriend_topics_recomment_first"),
	APIKEY_TOPICS_RECOMMENT("topics_recomment"),
	/**
	 * This key is all upper case, unlike most keys here. String equals is case-sensitive, so
	 * "COMMON_AUTHHELP" and "common_authhelp" are different strings, and any comparison against
	 * getKey() must match case exactly.
	 */
	APIKEY_COMMON_AUTHHELP("COMMON_AUTHHELP"),
	APIKEY_WEEK_TOPICS("week_topics"),
	APIKEY_HISTORY_YAOQING("history_yaoqing"),
	APIKEY_GET_SUGGEST("get_search_suggest"),
	
	APIKey_Region("song_include"),
	APIKey_JingXuan_HotRoom("hotsingerroom"),
	APIKey_MixVideo_Type("mixvideos"),
	APIKey_JingXuan_HotUser("hotdaren"),
	APIKey_Banzou_Category("banzou_class"),
	APIKey_Banzou_Category2("banzou_cat"),
	APIKey_Banzou_Theme("banzou_theme"),
	APIKey_Banzou_Hot("hot_banzou"),
	

	/**
	 * Keys in this group use mixed case, such as "danMu" and "giftDanMu". As with every key,
	 * getKey returns the literal unchanged with no case conversion, so the capital M is part of
	 * the key.
	 */
	APIKey_DanMu("danMu"),
	APIKey_GiftDanMu("giftDanMu"),
	APIKey_Enable_DanMu("enableDanMu"),
	APIKey_Disable_DanMu("disableDanMu"),
	APIKey_DanMu_Status("danMuStatus"),

	APIKey_hot_banzou_category("category_aod_hot_banzou"),

	APIKey_sing_song_square("sing_song_square"),
	APIKey_sing_song_square_room("sing_song_square_room"),

	APIKey_MV_EDIT_CONFIG("mv_edit_config"),
	APIKey_MV_EDIT_CONFIG_AUDIO("mv_edit_config_audio"),
	APIKey_Quick_Reply("quickreply"),
	/**
	 * These keys equal the constant name minus its seven-character APIKey_ prefix. For example,
	 * "APIKey_Songlist_Favorite_List".substring(7) gives "Songlist_Favorite_List", which is
	 * exactly the key. That relation holds for only some constants, so it cannot be used to
	 * compute keys in general.
	 */
	APIKey_Songlist_Favorite_List("Songlist_Favorite_List"),
	APIKey_Songlist_Favorite_List_Simple("Songlist_Favorite_List_Simple"),
	APIKey_Songlist_Favorite("Songlist_Favorite"),
	APIKey_Songlist_UnFavorite("Songlist_UnFavorite"),
	APIKey_Songlist_IsFavorite("Songlist_IsFavorite"),
	
	/**
	 * APIKey_Screen_Ad follows the same pattern as the Songlist keys, but the next constant does
	 * not: APIKey_Convert_RMB_To_AiBi returns "convert_rmb". The key must always be read through
	 * getKey, never rebuilt from the name.
	 */
	APIKey_Screen_Ad("Screen_Ad"),
	APIKey_Convert_RMB_To_AiBi("convert_rmb"),
	APIKey_Charge_Ad("charge_ad"),
	APIKEY_NEED_AUTH_TO_RECHARGE("need_auth_to_recharge"),
	APIKey_Post_TimeEvents("post_time_events"),
	
	/**
	 * APIKey_Service_Notify through APIKey_Service_Status also have keys equal to the name after
	 * the APIKey_ prefix. For example, APIKey_Service_Start returns "Service_Start", with the
	 * capital S kept.
	 */
	APIKey_Service_Notify("Service_Notify"),	//客服私信
	APIKey_Service_Start("Service_Start"),		//开启会话
	APIKey_Service_End("Service_End"),			//结束会话
	APIKey_Service_Status("Service_Status"),	//检查会话


	/**
	 * In this group the key and the name part after APIKey_ differ.
	 * APIKey_User_Setting_HideFortune_Enable returns "User_Setting_Lowkey_Enable", and
	 * APIKey_User_Setting_HideRoomVipFaceframe_Disable returns
	 * "User_Setting_FaceframeLowkey_Disable". A search by key string finds the constant; building
	 * the key from the name gives a string that matches no key here.
	 */
	APIKey_User_Setting_Get("User_Setting_Get"),
	APIKey_User_Setting_HideFortune_Enable("User_Setting_Lowkey_Enable"),
	APIKey_User_Setting_HideFortune_Disable("User_Setting_Lowkey_Disable"),	//隐藏财富等级
	APIKey_User_Setting_HidePeerage_Enable("User_Setting_PeerageLowkey_Enable"),
	APIKey_User_Setting_HidePeerage_Disable("User_Setting_PeerageLowkey_Disable"),	//隐藏贵族
	APIKey_User_Setting_HideRoomVipFaceframe_Enable("User_Setting_FaceframeLowkey_Enable"),
	APIKey_User_Setting_HideRoomVipFaceframe_Disable("User_Setting_FaceframeLowkey_Disable"), //隐藏vip头像框
	/**
	 * The key "Start_chat" has a lowercase c while the name has Start_Chat. So name().substring(7)
	 * gives "Start_Chat", which does not equal the key under case-sensitive comparison; the same
	 * holds for "Send_chat" on the next line.
	 */
	APIKey_Start_Chat("Start_chat"),	//开始分析歌唱状况
	APIKey_Send_Chat("Send_chat"),		//停止分析并发送结果
	APIKey_Live_AGORA_INFO("getagoraInfo"),
	APIKey_Live_GET_SONGS("getsongs"),
	APIKey_Mv_Event("Mv_Event"),
	APIKey_Room_Game_Msg_List("game_msg_list"),
	APIKey_Room_Game_Msg("room_game_msg"),
	APIKey_TB_INIT("tb_init"), //棒赢互动活动 初始化
	APIKey_TB_CLOSE("tb_close"), //棒赢互动活动 关闭
	APIKey_TB_NEXT("tb_next"), //棒赢互动活动 切换到下一个主播
	APIKey_TB_FINISH("tb_finish"), //棒赢互动活动 结束
	APIKey_BM_STATUS("bmstatus"), //主播连麦活动
	APIKey_BM_START("bmstart"),
	APIKey_BM_STOP("bmstop"),
	APIKey_BM_SET_DURATION("bmsetduration"),
	APIKey_Gift_Challenge_Init("gcinit"),
	APIKey_Gift_Challenge_Stop("gcstop"),

	APIKey_Update_Token("update_token"),
	APIKey_Segment_Info("segment_info"),
	APIKey_Search_Seg("search_segment"),
	APIKey_Hot_Seg("hot_segment"),
	

	APIKey_User_Bz("banzou_user"),//用户个人录制伴奏
	APIKey_Vip_Detail("vip_detail"),

	APIKey_Pendant_List("pendant_list"),
	APIKey_Pendant_Set("pendant_set"),
	APIKey_Pendant_Unset("pendant_unset"),
	APIKey_Box_Start("box_start"),
	APIKey_Box_Stop("box_stop"),
	APIKey_User_Level("user_level"),
	APIKey_Bag_Gift_Detail("bag_gift_detail"),
	APIKey_Reprot_Url("url_report"),

	APIKey_Set_MaxGift("set_max_gift"),
	APIKey_Get_MaxGift("get_max_gift"),

	APIKey_Room_RoomGift("room_room_gift"),
	APIKey_Room_Renqi("live_roomreceivegiftrankpage"),
	APIKey_Room_RoomRank("room_room_rank"),

	APIKey_Debug_Log("debug_log"),
	APIKey_Bind_Info("bind_info"),

	APIKey_Guess_Start("jcstart"),
	APIKey_Guess_Stop("jcstop"),
	APIKey_Guess_Bet("jcbet"),
	APIKey_Guess_Notify("jcnotify"),
	APIKey_FANS_LIST_URL("fans_list_url"),
	APIKey_HOST_DETAIL_URL("hostdetail"),

	APIKey_CPHOME_URL("cphome_url"),
	APIKey_CPINVITE_RECORD_URL("cp_invite_record_url"),

	APIKey_GET_ROOM_ACTIVITY("get_room_activity"),
	APIKey_GET_ROOM_ACTION("get_room_action"),
	APIKey_GET_LIVE_VIDEO_PARAM("get_live_video_param"),	//获取直播视频编码参数

	APIKEY_MATCH_START("match_start"),
	APIKEY_MATCH_STOP("match_stop"),
	APIKEY_MATCH_STATUS("match_status"),

	APIKEY_APP_ACTION("app_action"),


	APIKey_Buy_Diamond("live_buy_diamond"),		//爱心支付
	APIKey_Diamond_Product("live_diamond_product"), //爱心产品列表
	APIKey_Recent_Diamond_Order("live_recent_diamond_order"),
	APIKey_Room_Rank_Activity("live_room_rank_activity"), //直播间排行榜活动

	APIKey_Hall_Privacy_Msg("hallprivacymsg"),
	APIKey_Live_Privacy_Msg("liveprivacymsg"),
	APIKey_Live_Public_Msg("liveppublicmsg"),

	APIKey_Share_Topic_Msg("hall_share_topic"),
	APIKey_Share_Room_Msg("hall_share_room"),

	/**
	 * For these twelve constants the key is identical to the constant name, so getKey() equals
	 * name() and valueOf(getKey()) returns the same constant. That round trip fails for most other
	 * constants. For example, valueOf(APIKey_Login.getKey()) is valueOf("user_login"), which
	 * throws IllegalArgumentException.
	 */
	APIKey_USER_ENABLE_FANS_LOWKEY("APIKey_USER_ENABLE_FANS_LOWKEY"),
	APIKey_USER_DISABLE_FANS_LOWKEY("APIKey_USER_DISABLE_FANS_LOWKEY"),
	APIKey_USER_ENABLE_FOLLOW_LOWKEY("APIKey_USER_ENABLE_FOLLOW_LOWKEY"),
	APIKey_USER_DISABLE_FOLLOW_LOWKEY("APIKey_USER_DISABLE_FOLLOW_LOWKEY"),
	APIKey_USER_ENABLE_MSG_LOWKEY("APIKey_USER_ENABLE_MSG_LOWKEY"),
	APIKey_USER_DISABLE_MSG_LOWKEY("APIKey_USER_DISABLE_MSG_LOWKEY"),
	APIKey_USER_ENABLE_GIFT_LOWKEY("APIKey_USER_ENABLE_GIFT_LOWKEY"),
	APIKey_USER_DISABLE_GIFT_LOWKEY("APIKey_USER_DISABLE_GIFT_LOWKEY"),
	APIKey_USER_ENABLE_GIFT_RECENT_LOWKEY("APIKey_USER_ENABLE_GIFT_RECENT_LOWKEY"),
	APIKey_USER_DISABLE_GIFT_RECENT_LOWKEY("APIKey_USER_DISABLE_GIFT_RECENT_LOWKEY"),
	APIKey_USER_ENABLE_GIFT_CONTRIB_LOWKEY("APIKey_USER_ENABLE_GIFT_CONTRIB_LOWKEY"),
	APIKey_USER_DISABLE_GIFT_CONTRIB_LOWKEY("APIKey_USER_DISABLE_GIFT_CONTRIB_LOWKEY"),

	APIKey_Live_Gift_Number("live_roomreceivegift"),		//直播间礼物数量

	APIKey_Audit_Config("audit_config"),		//敏感词
	APIKey_Get_ICONURLS_Config("get_icon_urls_config"),

	APIKey_LIVE_USERINFO("live_userinfo"),
	APIKEY_SVGA_PATH("svga_path"),
	APIKEY_CP_ACCEPT_INVITE("cp_accept_invite"),
	APIKEY_CP_QUERY_RELATIINO("cp_query_relation"),
	APIKEY_GET_HOST_INCOME("gethostincome"),
	APIKEY_GET_WISH_GIFT("getwishgift"),

	APIKEY_ROOMID_MAIL("roomid_mall"),
	APIKey_Live_Gift_Wish("live_wishgift_detail"), //愿望礼物数量详情
	APIKey_TOPIC_PLAYER_ACT("weibo_topic_activity"), //获取秀场话题活动标签
	APIKey_PLAYER_GIFT_ICON("live_giftvehiclelisticon"), //秀场礼物icon
	APIKey_PLAYER_STATUS("weibo_userplay"),
	APIKEY_FLY_PATH("fly_path"),
	APIKEY_BUBBLE_PATH("bubble_path"),
	APIKEY_DRESS_HOME("dresshome"),
	APIKEY_USER_FRAMEURL("user_frameurl"),
	APIKEY_USER_ICON_CONFIF2("all_user_icon"),
	APIKEY_FAMILY_GETTAGUSERS("gettagusers"),
	APIKEY_FAMILY_ADDTAG("family_add_tag"),
	APIKEY_FAMILY_DELTAG("family_del_tag"),
	APIKEY_FAMILY_SETTAG("family_setusertag"),
	APIKEY_FAMILY_REMOVETAG("family_remove_tag"),
	APIKEY_FAMILY_GETUSERTAG("family_get_user_tag"),
	APIKEY_FAMILY_HOT_FAMILY("family_hot_family"),
	APIKEY_FAMILY_FAMILYTASKS("family_task"),
	APIKEY_GET_USERINFO_OF_TX("tx_userinfo"),
	APIKEY_REQUEST_RED_BAG_INFO("request_red_bag_info"),
	APIKEY_GROUPHONGBAO_HELP("grouphongbao_help"),
	APIKEY_HALL_CHECK("hall_hall_check"),
	APIKEY_CHECK_FAMILY_NAME("check_family_name"),
	APIKEY_USER_USERS("user_users"),
	APIKEY_CHECK_GROUP_MUTE("check_group_mute"),
	APIKEY_WEIBO_DEL_WEBP("weibo_del_webp"),
	APIKEY_UPLOAD_MV_CHECK_STATUS("upload_mv_check_status"),
	APIKEY_UPLOAD_IMAGE_UPLOAD("upload_image_upload"),
	APIKEY_UPLOAD_MV_UPLOAD("upload_mv_upload"),
	APIKEY_WEIBO_NEWNEWS("weibo_newNews"),
	APIKEY_RECENT_NEWS("recent_news"),
	APIKEY_USER_MYFRIEND_NEWS("user_myfriend_news"),
	APIKEY_CLEAR_GUEST("clear_guest"),
	APIKEY_JINGXUAN2("hot_hot_recommend"),
	APIKEY_ENABLE_NEWS_FORWARD("enable_news_forward"),
	APIKEY_DISABLE_NEWS_FORWARD("disable_news_forward"),
	APIKEY_USER_GIFTWALL("gift_wall"),
	APIKEY_USER_MEDALWALL("medal_wall"),
	APIKey_GET_CHORUS_REQ("live_getchorusreq"),
	APIKey_LIVE_ALLOW_MIC("live_allowmic"),
	APIKEY_RECENT_EXCHANGE_ORDER("recent_exchange_order"),
	APIKEY_STAR_PRODUCT("star_product"),
	APIKEY_EXCHANGE_STAR("exchange_star"),
	APIKEY_VEHICLE_FLY("getvehicleflyres"),
	APIKEY_SELECT_BANZHOU("user_local_banzou"),
	APIKEY_ADD_BANZHOU("add_local_banzou"),
	APIKEY_DEL_BANZHOU("del_local_banzou"),
	APIKEY_INVITE_HOST_MIC("invite_host_mic"),
	APIKEY_ACCEPT_HOST_MIC("accept_host_mic"),
	APIKEY_REFUSE_HOST_MIC("refuse_host_mic"),
	APIKEY_SHICHANG_MSG("live_trial_notify"),
	APIKEY_TUNE_CONF_SET("live_set_tune_conf"),
	APIKEY_TUNE_CONF_GET("live_get_tune_conf"),
	APIKEY_guest_mic_invitelist("live_guest_mic_invitelist"),
	APIKEY_host_mic_invitelist("live_host_mic_invitelist"),
	APIKEY_invite_guest_mic("live_invite_guest_mic"),
	APIKEY_refuse_guest_mic("live_refuse_guest_mic"),
	APIKEY_accept_guest_mic("live_accept_guest_mic"),
	APIKEY_delete_guest_mic("live_delete_guest_mic"),
	APIKEY_set_guest_mic("live_set_guest_mic"),
	APIKEY_USER_IDENTITY("user_identity"),
	APIKEY_USER_IDENTITY_INFO("user_identity_info"),
	APIKEY_USER_VERIFY("user_verify"),
	APIKEY_CREATE_FAMALIY("live_privilege"),
	APIKEY_HOT_RECENTNEWS("hot_recoent_new"),
	APIKEY_COMMON_UNREGISTER("common_unregister"),
	APIKEY_COMMON_UNREGISTER_WEB("common_unregister_web"),
	APIKEY_COMMON_CUSTOM_SERVICE("common_custom_service"),
	APIKEY_COMMON_CANCEL_UNREGISTER("common_ccancel_unregister"),
	APIKEY_USER_REGISTER_CL("user_register_cl"),
	APIKEY_HALL_INIT_PRIVACY_MSG("hall_init_privacy_msg"),
	APIKEY_WEIBO_ENABLE_DOWNLOAD("weibo_enable_download"),
	APIKEY_WEIBO_DISABLE_DOWNLOAD("weibo_disable_download"),
	APIKEY_WEIBO_ENABLE_HEPAI("weibo_enable_hepai"),
	APIKEY_WEIBO_DISABLE_HEPAI("weibo_disable_hepai"),
	APIKEY_LIVE_TOPIC_HONGBAO("live_topic_hongbao"),
	APIKEY_RECORD_THEME("user_record_theme"),
	APIKEY_SELECT_THEME("user_select_theme"),
	APIKEY_RECORD_THEME_BG("user_record_theme_bg"),
	/**
	 * Spelled with the APIKET_ prefix, as is APIKET_USER_RECENT_DAILY below. References must use
	 * this exact identifier.
	 */
	APIKET_WEIBO_SHOW_TOPICS("weibo_show_topics"),
	APIKEY_USER_SET_AT_OPTION("user_set_at_option"),
	APIKEY_USER_SET_REPLY_OPTION("user_set_reply_option"),
	APIKEY_COMMON_HOMETABS("common_hometabs"),
	APIKEY_USER_MYFRIEND_HONGBAO("user_myfriend_hongbao"),
	APIKEY_BANZOU_RECOMMENT_RES("user_banzou_res"),
	APIKET_USER_RECENT_DAILY("user_recent_daily"),
	APIKEY_FAMILY_FAMILYTASKS_V3("family_familytasks_v3"),
	APIKEY_WEIBO_SONGLIST_INFO_PAGE("weibo_songlist_info_page"),
	APIKEY_GIF_LIST("upload_giflist"),
	APIKEY_CL_PHONE("cl_phone"),
	APIKEY_WITHDRAWAL_INFO("withdrawal_info"),     
    APIKEY_WITHDRAWAL_OPEN_SUC("withdrawal_open_access"),         
    APIKEY_USER_BIND_CASHWX("user_bind_cashwx"),     
    APIKEY_LIVE_WITHDRAWAL_APPLY("live_withdrawal_apply"),      
    APIKEY_LIVE_WITHDRAWAL_HISTORY("live_withdrawal_history"),              
    APIKEY_LIVE_WITHDRAWAL_EXCHANGE("live_withdrawal_exchange"),     
    APIKEY_LIVE_WITHDRAWAL_EXCHANGE_INFO("live_withdrawal_exchange_info"),	    
    APIKEY_LIVE_WITHDRAWAL_EXCHANGE_HISTORY("live_withdrawal_exchange_history"),
    APIKEY_LIVE_WITHDRAWAL_CLOSE_ACCESS("live_withdrawal_close_access"),    
    APIKEY_LIVE_WALLET("live_wallet"),
    APIKEY_COMMON_SCREEN_POP("common_screen_pop"),
    APIKEY_COMMON_SMSCODE_V3("common_smscode_v3"),
    APIKEY_COMMON_VALIDATESMS("common_validatesms"),
    APIKEY_USER_DEL_IDENTITY("user_del_identity"),
    APIKEY_LIVE_ENABLE_MOVIE_MODE("live_enable_movie_mode"),
    APIKEY_LIVE_DISABLE_MOVIE_MODE("live_disable_movie_mode"),
    APIKEY_LIVE_SET_GAME_MODE("live_set_game_mode"),
    APIKEY_ADD_DISLIKE("weibo_add_dislike"),
    APIKEY_ENABLE_PR("user_enable_pr"),
    APIKEY_DISABLE_PR("user_disable_pr"),
    APIKEY_WEIBO_TOPIC_ACTION("weibo_topic_action"),
    APIKEY_COMMON_PLAYERLIST_AD("common_playerlist_ad"),
	APIKEY_ENABLE_PAIWEI("live_enable_paiwei"),
	APIKEY_DISABLE_PAIWEI("live_disable_paiwei"),
	APIKEY_PARSE_SHAREKEY("common_parse_sharekey"),
	APIKEY_RANK_TOPICS("hot_rank_topics"),
	APIKEY_TOPIC_RANK("weibo_topic_rank"),
	APIKEY_USER_ACHIEVEMENT("user_achievement"),
	APIKEY_LOCAL_URL_FOR_ACTIVITY("local_dynamic_url"),
	APIKEY_USER_USER_ROOM_BANZOU("user_user_room_banzou"),
	/**
	 * Shares "weibo_search_songlist" with APIKey_SearchSongList above: the two constants are
	 * different, but their keys are equal strings.
	 */
	APIJEY_WEIBO_SEARCH_SONGLIST("weibo_search_songlist"),
	APIKEY_WEIBO_HOT_SONGLIST("weibo_hot_songlist"),
	APIKEY_USER_DISABLE_PLAY_FULL_SONG("user_disable_play_full_song"),
	APIKEY_USER_ENABLE_PLAY_FULL_SONG("user_enable_play_full_song"),
	APIKEY_WEIBO_ADD_LAST_SONGLIST("weibo_add_last_songlist"),
	APIKEY_WEIBO_LAST_SONGLIST("weibo_last_songlist"),
	APIKEY_WEIBO_HOT_TOPICLIST("weibo_hot_topiclist"),
    APIKEY_LEVEL_IMGLIST("level_imglist"),
    APIKEY_USER_SET_GUID("user_set_guid"),
    APIKEY_USER_THEME_RESOURCE("user_theme_resource"),
    APIKEY_USER_VERIFY_WEIXIN("user_verify_weixin"),
	/**
	 * Last constant, so it ends with the semicolon that closes the constant list before the field
	 * and constructor. A constant appended after it needs this semicolon changed to a comma and a
	 * new semicolon after the added entry. Appending here, rather than inserting higher up, leaves
	 * every existing ordinal and the existing order of values() unchanged.
	 */
	APIKEY_COMMON_ROOM_GAME_RES("common_room_game_res");
	


	/**
	 * Holds the string passed to the constructor. Being final and assigned only there, it is fixed
	 * once the constant exists. Every constant above passes a non-empty string literal, so mKey is
	 * never null. Nothing here checks that keys are distinct; that depends only on the literals
	 * themselves.
	 */
	private final String mKey;
	
	/**
	 * Enum constructors can be invoked only by the constant declarations above, so no other APIKey
	 * instance can be created. The set of keys is exactly the literals in this list. Writing
	 * private here matches the access an enum constructor has anyway.
	 */
	private APIKey(String key) {
		this.mKey = key;
	}
	
	/**
	 * Returns the stored literal itself, the same String object on every call, with no formatting,
	 * prefix or case change. For example, APIKey_Login.getKey() yields "user_login", while
	 * APIKey_Login.name() and toString() yield "APIKey_Login", because toString is not overridden
	 * here. Callers that need the key must call this method, not toString.
	 */
	public String getKey() {
		return mKey;
	}
	
}
