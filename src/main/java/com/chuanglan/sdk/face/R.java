package com.chuanglan.sdk.face;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int face_verify_cyc_2 = 2130772020;
        public static final int face_verify_transla_checkbox = 2130772021;

        private anim() {
        }
    }

    public static final class array {
        public static final int type_list = 2130903085;

        private array() {
        }
    }

    public static final class attr {
        public static final int dtf_face_background_color = 2130969028;
        public static final int dtf_face_color_bg_width = 2130969029;
        public static final int dtf_face_end_angle = 2130969030;
        public static final int dtf_face_gradient_color_end = 2130969031;
        public static final int dtf_face_gradient_color_start = 2130969032;
        public static final int dtf_face_max = 2130969033;
        public static final int dtf_face_progress_shader = 2130969034;
        public static final int dtf_face_round_color = 2130969035;
        public static final int dtf_face_round_progress_color = 2130969036;
        public static final int dtf_face_round_width = 2130969037;
        public static final int dtf_face_start_angle = 2130969038;
        public static final int dtf_face_style = 2130969039;
        public static final int dtf_face_text_color = 2130969040;
        public static final int dtf_face_text_is_displayable = 2130969041;
        public static final int dtf_face_text_size = 2130969042;
        public static final int dtf_face_use_xml = 2130969043;
        public static final int holeHCenter = 2130969150;
        public static final int holeHeight = 2130969151;
        public static final int holeLeft = 2130969152;
        public static final int holeTop = 2130969153;
        public static final int holeVCenter = 2130969154;
        public static final int holeWidth = 2130969155;
        public static final int useXml = 2130970001;

        private attr() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2131099940;
        public static final int colorPrimary = 2131099947;
        public static final int dtf_dialog_cancel_color = 2131100403;
        public static final int dtf_dialog_confirm_color = 2131100404;
        public static final int dtf_dialog_msg_color = 2131100405;
        public static final int dtf_dialog_title_color = 2131100406;
        public static final int dtf_face_liveness_color = 2131100407;
        public static final int dtf_face_message_code_bg_color = 2131100408;
        public static final int dtf_face_message_code_color = 2131100409;
        public static final int dtf_face_notice_bg_color = 2131100410;
        public static final int dtf_face_notice_txt_color = 2131100411;
        public static final int dtf_face_submit_txt_color = 2131100412;
        public static final int dtf_guide_permission_toast_bg = 2131100413;
        public static final int dtf_guide_permission_toast_msg_color = 2131100414;
        public static final int dtf_guide_permission_toast_title_color = 2131100415;
        public static final int dtf_toyger_circle_background = 2131100416;
        public static final int dtf_toyger_circle_gradient_color_end = 2131100417;
        public static final int dtf_toyger_circle_gradient_color_start = 2131100418;
        public static final int dtf_toyger_circle_pattern_border = 2131100419;
        public static final int dtf_toyger_circle_progress_background = 2131100420;
        public static final int dtf_toyger_circle_top_tip = 2131100421;
        public static final int dtf_toyger_message_box_color_black = 2131100422;
        public static final int dtf_toyger_message_box_color_blue = 2131100423;
        public static final int dtf_zan_main_color = 2131100424;
        public static final int faceVerifyBlue = 2131100439;
        public static final int faceVerifyDark = 2131100440;
        public static final int faceVerifyRed = 2131100441;
        public static final int faceVerifyStroke = 2131100442;
        public static final int faceVerifyWhite = 2131100443;
        public static final int toyger_btn_txt_color = 2131100688;
        public static final int toyger_circle_progress_foreground = 2131100689;

        private color() {
        }
    }

    public static final class dimen {
        public static final int dtf_back_progress_height = 2131165566;
        public static final int dtf_back_progress_width = 2131165567;
        public static final int dtf_comm_action_bar_height = 2131165568;
        public static final int dtf_comm_normal_font_size = 2131165569;
        public static final int dtf_comm_normal_mid_font_size = 2131165570;
        public static final int dtf_comm_normal_small2_font_size = 2131165571;
        public static final int dtf_comm_normal_small_font_size = 2131165572;
        public static final int dtf_comm_title_font_size = 2131165573;
        public static final int dtf_container_height = 2131165574;
        public static final int dtf_container_margin_top = 2131165575;
        public static final int dtf_container_width = 2131165576;
        public static final int dtf_fab_height = 2131165577;
        public static final int dtf_fab_margin = 2131165578;
        public static final int dtf_fab_width = 2131165579;
        public static final int dtf_face_message_code_alpha = 2131165580;
        public static final int dtf_round_width = 2131165581;
        public static final int dtf_toyger_circle_surfaceview_height = 2131165582;
        public static final int dtf_toyger_circle_surfaceview_width = 2131165583;
        public static final int dtf_toyger_circle_tips_margin_top = 2131165584;
        public static final int dtf_toyger_loading_padding_top = 2131165585;
        public static final int dtf_toyger_toger_main_scan_frame_margin_top = 2131165586;
        public static final int margin_size_60 = 2131165780;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int dtf_alert_round_shape = 2131231876;
        public static final int dtf_custom_toast_shape = 2131231877;
        public static final int dtf_toyger_exit_btn_bg = 2131231878;
        public static final int face_verify_checkbox_bg = 2131232494;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ZFACE_FILL = 2131296286;
        public static final int ZFACE_STROKE = 2131296287;
        public static final int bar_title = 2131296459;
        public static final int btn_exit = 2131296575;
        public static final int btn_toyger_audio = 2131296657;
        public static final int close_toyger_btn = 2131296819;
        public static final int close_toyger_icon = 2131296820;
        public static final int comm_alert_button_1 = 2131296827;
        public static final int comm_alert_button_2 = 2131296828;
        public static final int comm_alert_cancel = 2131296829;
        public static final int comm_alert_confirm = 2131296830;
        public static final int comm_alert_confirm1 = 2131296831;
        public static final int comm_alert_message_text = 2131296832;
        public static final int comm_alert_title_text = 2131296833;
        public static final int comm_background_shadow = 2131296834;
        public static final int face_common_tips = 2131297181;
        public static final int face_notice_view = 2131297189;
        public static final int face_verify_baseweb_webview = 2131297216;
        public static final int face_verify_navigationbar_include = 2131297217;
        public static final int face_verify_privacy_checkbox = 2131297218;
        public static final int face_verify_privacy_checkbox_rootlayout = 2131297219;
        public static final int face_verify_privacy_layout = 2131297220;
        public static final int face_verify_privacy_rl = 2131297221;
        public static final int face_verify_privacy_rootlayout = 2131297222;
        public static final int face_verify_privacy_text = 2131297223;
        public static final int face_verify_privacy_text_rootlayout = 2131297224;
        public static final int face_verify_privacy_tip = 2131297225;
        public static final int face_verify_start = 2131297226;
        public static final int face_verify_titlebar_back = 2131297229;
        public static final int face_verify_titlebar_back_root = 2131297230;
        public static final int face_verify_titlebar_root = 2131297231;
        public static final int face_verify_titlebar_title = 2131297232;
        public static final int fl_webview_container = 2131297369;
        public static final int iOSLoadingView = 2131297813;
        public static final int iv_custom_icon = 2131298031;
        public static final int iv_notice_icon = 2131298125;
        public static final int iv_toyger_audio_icon = 2131298252;
        public static final int ll_container = 2131298456;
        public static final int ll_notice = 2131298516;
        public static final int loading_title_bar = 2131298606;
        public static final int loading_view = 2131298607;
        public static final int messageCode = 2131298688;
        public static final int message_box_overlay = 2131298690;
        public static final int ocr_take_photo_require_page = 2131298901;
        public static final int permission_toast_view = 2131298988;
        public static final int process_loading_text = 2131299093;
        public static final int rl_eldly = 2131299447;
        public static final int rl_permission_toast = 2131299476;
        public static final int scan_progress = 2131299731;
        public static final int screen_main_frame = 2131299746;
        public static final int stub_notice = 2131300108;
        public static final int title_back = 2131300243;
        public static final int title_close = 2131300244;
        public static final int toger_main_scan_frame = 2131300269;
        public static final int toyger_camera_container = 2131300305;
        public static final int toyger_container = 2131300306;
        public static final int toyger_face_circle_hole_view = 2131300307;
        public static final int toyger_face_eye_loading_page = 2131300308;
        public static final int toyger_main_page = 2131300309;
        public static final int toyger_photinus_container = 2131300310;
        public static final int txt_content = 2131300775;
        public static final int txt_exit = 2131300776;
        public static final int txt_notice = 2131300777;
        public static final int txt_title = 2131300778;
        public static final int web_progress_bar = 2131300974;

        private id() {
        }
    }

    public static final class layout {
        public static final int dtf_activity_toyger = 2131493310;
        public static final int dtf_activity_toyger_suitable = 2131493311;
        public static final int dtf_comm_alert_layout = 2131493312;
        public static final int dtf_custom_toast = 2131493313;
        public static final int dtf_fragment_face_loading = 2131493314;
        public static final int dtf_layout_loading = 2131493315;
        public static final int face_verify_fuidance_activity = 2131493326;
        public static final int face_verify_privace_activity = 2131493327;
        public static final int face_verify_privacy_item = 2131493328;
        public static final int face_verify_privacy_title = 2131493329;
        public static final int layout_notice = 2131493945;
        public static final int view_stub_notice = 2131494269;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int dtf_audio_off = 2131623938;
        public static final int dtf_audio_on = 2131623939;
        public static final int dtf_back_arrow = 2131623940;
        public static final int dtf_face_black_close = 2131623941;
        public static final int dtf_face_nothing = 2131623942;
        public static final int face_verify_check_image = 2131623943;
        public static final int face_verify_scan = 2131623944;
        public static final int face_verify_tip1 = 2131623945;
        public static final int face_verify_tip2 = 2131623946;
        public static final int face_verify_tip3 = 2131623947;
        public static final int face_verify_titlebar_back = 2131623948;
        public static final int face_verify_uncheck_image = 2131623949;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int Z1000 = 2131820853;
        public static final int Z1001 = 2131820854;
        public static final int Z1003 = 2131820855;
        public static final int Z1004 = 2131820856;
        public static final int Z1005 = 2131820857;
        public static final int Z1006 = 2131820858;
        public static final int Z1008 = 2131820859;
        public static final int Z1009 = 2131820860;
        public static final int Z1011 = 2131820861;
        public static final int Z1012 = 2131820862;
        public static final int Z1018 = 2131820863;
        public static final int Z1019 = 2131820864;
        public static final int Z1020 = 2131820865;
        public static final int Z1024 = 2131820866;
        public static final int Z1025 = 2131820867;
        public static final int Z1026 = 2131820868;
        public static final int Z1027 = 2131820869;
        public static final int Z1028 = 2131820870;
        public static final int Z1035 = 2131820871;
        public static final int Z1036 = 2131820872;
        public static final int Z1037 = 2131820873;
        public static final int Z1038 = 2131820874;
        public static final int Z5112 = 2131820875;
        public static final int Z5113 = 2131820876;
        public static final int Z5114 = 2131820877;
        public static final int Z5120 = 2131820878;
        public static final int Z5128 = 2131820879;
        public static final int Z6001 = 2131820880;
        public static final int Z6002 = 2131820881;
        public static final int Z6003 = 2131820882;
        public static final int Z6004 = 2131820883;
        public static final int Z7001 = 2131820884;
        public static final int dtf_action_next_step = 2131821608;
        public static final int dtf_audio_permission_open_hint = 2131821609;
        public static final int dtf_bad_brightness = 2131821610;
        public static final int dtf_bad_eye_openness = 2131821611;
        public static final int dtf_bad_pitch = 2131821612;
        public static final int dtf_bad_quality = 2131821613;
        public static final int dtf_bad_yaw = 2131821614;
        public static final int dtf_blink_openness = 2131821615;
        public static final int dtf_camera_permission_open_hint = 2131821616;
        public static final int dtf_distance_too_close = 2131821617;
        public static final int dtf_distance_too_far = 2131821618;
        public static final int dtf_face_comm_tips_text = 2131821619;
        public static final int dtf_face_init_text = 2131821620;
        public static final int dtf_face_message_box_title_failed = 2131821621;
        public static final int dtf_face_name = 2131821622;
        public static final int dtf_face_not_in_center = 2131821623;
        public static final int dtf_face_photinus_comm_tips_text = 2131821624;
        public static final int dtf_face_processing = 2131821625;
        public static final int dtf_face_too_more = 2131821626;
        public static final int dtf_has_hat = 2131821627;
        public static final int dtf_has_occlusion = 2131821628;
        public static final int dtf_is_blur = 2131821629;
        public static final int dtf_is_moving = 2131821630;
        public static final int dtf_left_yaw_guide = 2131821631;
        public static final int dtf_message_box_btn_cancel_tip = 2131821632;
        public static final int dtf_message_box_btn_confirm = 2131821633;
        public static final int dtf_message_box_btn_exit = 2131821634;
        public static final int dtf_message_box_btn_i_know = 2131821635;
        public static final int dtf_message_box_btn_ok_tip = 2131821636;
        public static final int dtf_message_box_btn_retry = 2131821637;
        public static final int dtf_message_box_btn_retry_exit = 2131821638;
        public static final int dtf_message_box_btn_retry_ok = 2131821639;
        public static final int dtf_message_box_message_btn_retry_ok_time_out = 2131821640;
        public static final int dtf_message_box_message_exit_tip = 2131821641;
        public static final int dtf_message_box_message_network = 2131821642;
        public static final int dtf_message_box_message_not_support = 2131821643;
        public static final int dtf_message_box_message_operation_fail = 2131821644;
        public static final int dtf_message_box_message_operation_time_out = 2131821645;
        public static final int dtf_message_box_message_reopen = 2131821646;
        public static final int dtf_message_box_message_retry_face_scan = 2131821647;
        public static final int dtf_message_box_message_retry_face_scan_time_out = 2131821648;
        public static final int dtf_message_box_message_sys_error = 2131821649;
        public static final int dtf_message_box_message_verify = 2131821650;
        public static final int dtf_message_box_title_camera_open_fail = 2131821651;
        public static final int dtf_message_box_title_exit_tip = 2131821652;
        public static final int dtf_message_box_title_network = 2131821653;
        public static final int dtf_message_box_title_not_support = 2131821654;
        public static final int dtf_message_box_title_operation_fail = 2131821655;
        public static final int dtf_message_box_title_operation_time_out = 2131821656;
        public static final int dtf_message_box_title_retry_face_scan = 2131821657;
        public static final int dtf_message_box_title_retry_face_scan_time_out = 2131821658;
        public static final int dtf_message_box_title_sys_error = 2131821659;
        public static final int dtf_message_box_title_verify = 2131821660;
        public static final int dtf_multi_lan_download_url = 2131821661;
        public static final int dtf_no_face = 2131821662;
        public static final int dtf_permission_audio = 2131821663;
        public static final int dtf_permission_camera = 2131821664;
        public static final int dtf_permission_content = 2131821665;
        public static final int dtf_permission_screen_record = 2131821666;
        public static final int dtf_permission_sdk_name = 2131821667;
        public static final int dtf_permission_setting = 2131821668;
        public static final int dtf_permission_setting_refuse = 2131821669;
        public static final int dtf_permission_title = 2131821670;
        public static final int dtf_permission_warm_tip = 2131821671;
        public static final int dtf_right_yaw_guide = 2131821672;
        public static final int dtf_stack_time = 2131821673;
        public static final int dtf_static_message_left_yaw_liveness = 2131821674;
        public static final int dtf_static_message_quality_tips = 2131821675;
        public static final int dtf_static_message_right_yaw_liveness = 2131821676;
        public static final int dtf_tantan_top_tip_text = 2131821677;
        public static final int dtf_topText_do_photinus = 2131821678;
        public static final int dtf_wish_dlg_exit = 2131821679;
        public static final int dtf_wish_dlg_exit_cancel = 2131821680;
        public static final int dtf_wish_dlg_exit_msg = 2131821681;
        public static final int dtf_wish_dlg_exit_title = 2131821682;
        public static final int dtf_wish_message_box_message_permission_not_granted = 2131821683;
        public static final int dtf_wish_message_box_message_screen_not_support = 2131821684;
        public static final int dtf_wish_message_box_message_space_not_enough = 2131821685;
        public static final int dtf_wish_message_box_message_system_not_support = 2131821686;
        public static final int dtf_wish_message_box_title_failed = 2131821687;
        public static final int dtf_wish_message_box_title_sys_not_support = 2131821688;
        public static final int face_guide_url = 2131821797;
        public static final int face_verify_agree_privacy = 2131821804;
        public static final int face_verify_privacy_name = 2131821810;
        public static final int face_verify_privacy_titlebar_title = 2131821811;
        public static final int face_verify_start = 2131821812;
        public static final int face_verify_tip1 = 2131821814;
        public static final int face_verify_tip2 = 2131821815;
        public static final int face_verify_tip3 = 2131821816;
        public static final int face_verify_tip4 = 2131821817;
        public static final int face_verify_tip5 = 2131821818;
        public static final int face_verify_tip6 = 2131821819;

        private string() {
        }
    }

    public static final class style {
        public static final int DtfToygerAppTheme = 2131886350;
        public static final int DtfToygerLoadingAppTheme = 2131886351;

        private style() {
        }
    }

    public static final class styleable {
        public static final int DtfCircleHoleView_holeHCenter = 0;
        public static final int DtfCircleHoleView_holeHeight = 1;
        public static final int DtfCircleHoleView_holeLeft = 2;
        public static final int DtfCircleHoleView_holeTop = 3;
        public static final int DtfCircleHoleView_holeVCenter = 4;
        public static final int DtfCircleHoleView_holeWidth = 5;
        public static final int DtfCircleHoleView_useXml = 6;
        public static final int dtf_face_round_progressBar_dtf_face_background_color = 0;
        public static final int dtf_face_round_progressBar_dtf_face_color_bg_width = 1;
        public static final int dtf_face_round_progressBar_dtf_face_end_angle = 2;
        public static final int dtf_face_round_progressBar_dtf_face_gradient_color_end = 3;
        public static final int dtf_face_round_progressBar_dtf_face_gradient_color_start = 4;
        public static final int dtf_face_round_progressBar_dtf_face_max = 5;
        public static final int dtf_face_round_progressBar_dtf_face_progress_shader = 6;
        public static final int dtf_face_round_progressBar_dtf_face_round_color = 7;
        public static final int dtf_face_round_progressBar_dtf_face_round_progress_color = 8;
        public static final int dtf_face_round_progressBar_dtf_face_round_width = 9;
        public static final int dtf_face_round_progressBar_dtf_face_start_angle = 10;
        public static final int dtf_face_round_progressBar_dtf_face_style = 11;
        public static final int dtf_face_round_progressBar_dtf_face_text_color = 12;
        public static final int dtf_face_round_progressBar_dtf_face_text_is_displayable = 13;
        public static final int dtf_face_round_progressBar_dtf_face_text_size = 14;
        public static final int dtf_face_round_progressBar_dtf_face_use_xml = 15;
        public static final int[] DtfCircleHoleView = {2130969150, 2130969151, 2130969152, 2130969153, 2130969154,
                2130969155, 2130970001};
        public static final int[] dtf_face_round_progressBar = {2130969028, 2130969029, 2130969030, 2130969031,
                2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039,
                2130969040, 2130969041, 2130969042, 2130969043};

        private styleable() {
        }
    }
}
