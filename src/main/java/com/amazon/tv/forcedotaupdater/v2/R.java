package com.amazon.tv.forcedotaupdater.v2;

public final class R {
    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130771968;
        public static final int font = 2130771969;
        public static final int fontProviderAuthority = 2130771970;
        public static final int fontProviderCerts = 2130771971;
        public static final int fontProviderFetchStrategy = 2130771972;
        public static final int fontProviderFetchTimeout = 2130771973;
        public static final int fontProviderPackage = 2130771974;
        public static final int fontProviderQuery = 2130771975;
        public static final int fontStyle = 2130771976;
        public static final int fontWeight = 2130771977;
        public static final int keylines = 2130771978;
        public static final int layout_anchor = 2130771979;
        public static final int layout_anchorGravity = 2130771980;
        public static final int layout_behavior = 2130771981;
        public static final int layout_dodgeInsetEdges = 2130771982;
        public static final int layout_insetEdge = 2130771983;
        public static final int layout_keyline = 2130771984;
        public static final int statusBarBackground = 2130771985;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130837504;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130903040;
        public static final int notification_icon_bg_color = 2130903041;
        public static final int notification_material_background_media_default_color = 2130903042;
        public static final int ota_progress_background = 2130903043;
        public static final int ota_progress_filler = 2130903044;
        public static final int primary_text_default_material_dark = 2130903045;
        public static final int ripple_material_light = 2130903046;
        public static final int rse_ota_bg = 2130903047;
        public static final int secondary_text_default_material_dark = 2130903048;
        public static final int secondary_text_default_material_light = 2130903049;
        public static final int subtitle = 2130903050;
        public static final int title_color = 2130903051;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2130968576;
        public static final int compat_button_inset_vertical_material = 2130968577;
        public static final int compat_button_padding_horizontal_material = 2130968578;
        public static final int compat_button_padding_vertical_material = 2130968579;
        public static final int compat_control_corner_material = 2130968580;
        public static final int download_primary_text_top_margin = 2130968581;
        public static final int download_secondary_text_top_margin = 2130968582;
        public static final int finishing_updates_info_margin_top = 2130968583;
        public static final int finishing_updates_margin_top = 2130968584;
        public static final int layout_animation_height = 2130968585;
        public static final int layout_animation_margin_bottom = 2130968586;
        public static final int layout_animation_width = 2130968587;
        public static final int notification_action_icon_size = 2130968588;
        public static final int notification_action_text_size = 2130968589;
        public static final int notification_big_circle_margin = 2130968590;
        public static final int notification_content_margin_start = 2130968591;
        public static final int notification_large_icon_height = 2130968592;
        public static final int notification_large_icon_width = 2130968593;
        public static final int notification_main_column_padding_top = 2130968594;
        public static final int notification_media_narrow_margin = 2130968595;
        public static final int notification_right_icon_size = 2130968596;
        public static final int notification_right_side_padding_top = 2130968597;
        public static final int notification_small_icon_background_padding = 2130968598;
        public static final int notification_small_icon_size_as_large = 2130968599;
        public static final int notification_subtext_size = 2130968600;
        public static final int notification_top_pad = 2130968601;
        public static final int notification_top_pad_large_text = 2130968602;
        public static final int ota_container_top_margin = 2130968603;
        public static final int ota_container_width = 2130968604;
        public static final int ota_progress_bar_height = 2130968605;
        public static final int ota_progress_bar_width = 2130968606;
        public static final int rse_device_image_top_margin = 2130968607;
        public static final int rse_download_primary_text_top_margin = 2130968608;
        public static final int rse_download_progress_bar_top_margin = 2130968609;
        public static final int rse_download_secondary_text_top_margin = 2130968610;
        public static final int rse_hint_text_size = 2130968611;
        public static final int rse_layout_animation_margin_bottom = 2130968612;
        public static final int rse_layout_animation_margin_top = 2130968613;
        public static final int rse_ota_progress_bar_height = 2130968614;
        public static final int rse_ota_progress_bar_width = 2130968615;
        public static final int rse_subtitle_text_size = 2130968616;
        public static final int rse_title_text_size = 2130968617;
        public static final int rse_title_top_margin = 2130968618;
        public static final int subtitle_size = 2130968619;
        public static final int title_size = 2130968620;
        public static final int title_top_margin = 2130968621;
    }

    public static final class drawable {
        public static final int amazon_fire_stick_logo = 2131034112;
        public static final int fire_tv_logo = 2131034113;
        public static final int fota_background = 2131034114;
        public static final int ic_remote_default = 2131034115;
        public static final int ic_toast_tv = 2131034116;
        public static final int loading_dots_anim = 2131034117;
        public static final int notification_action_background = 2131034118;
        public static final int notification_bg = 2131034119;
        public static final int notification_bg_low = 2131034120;
        public static final int notification_bg_low_normal = 2131034121;
        public static final int notification_bg_low_pressed = 2131034122;
        public static final int notification_bg_normal = 2131034123;
        public static final int notification_bg_normal_pressed = 2131034124;
        public static final int notification_icon_background = 2131034125;
        public static final int notification_template_icon_bg = 2131034126;
        public static final int notification_template_icon_low_bg = 2131034127;
        public static final int notification_tile_bg = 2131034128;
        public static final int notify_panel_notification_icon_bg = 2131034129;
        public static final int pb_loading_dots_medium_000 = 2131034130;
        public static final int pb_loading_dots_medium_001 = 2131034131;
        public static final int pb_loading_dots_medium_002 = 2131034132;
        public static final int pb_loading_dots_medium_003 = 2131034133;
        public static final int pb_loading_dots_medium_004 = 2131034134;
        public static final int pb_loading_dots_medium_005 = 2131034135;
        public static final int pb_loading_dots_medium_006 = 2131034136;
        public static final int pb_loading_dots_medium_007 = 2131034137;
        public static final int pb_loading_dots_medium_008 = 2131034138;
        public static final int pb_loading_dots_medium_009 = 2131034139;
        public static final int pb_loading_dots_medium_010 = 2131034140;
        public static final int pb_loading_dots_medium_011 = 2131034141;
        public static final int pb_loading_dots_medium_012 = 2131034142;
        public static final int pb_loading_dots_medium_013 = 2131034143;
        public static final int pb_loading_dots_medium_014 = 2131034144;
        public static final int pb_loading_dots_medium_015 = 2131034145;
        public static final int pb_loading_dots_medium_016 = 2131034146;
        public static final int pb_loading_dots_medium_017 = 2131034147;
        public static final int pb_loading_dots_medium_018 = 2131034148;
        public static final int pb_loading_dots_medium_019 = 2131034149;
        public static final int pb_loading_dots_medium_020 = 2131034150;
        public static final int pb_loading_dots_medium_021 = 2131034151;
        public static final int pb_loading_dots_medium_022 = 2131034152;
        public static final int pb_loading_dots_medium_023 = 2131034153;
        public static final int pb_loading_dots_medium_024 = 2131034154;
        public static final int pb_loading_dots_medium_025 = 2131034155;
        public static final int pb_loading_dots_medium_026 = 2131034156;
        public static final int pb_loading_dots_medium_027 = 2131034157;
        public static final int pb_loading_dots_medium_028 = 2131034158;
        public static final int pb_loading_dots_medium_029 = 2131034159;
        public static final int pb_loading_dots_medium_030 = 2131034160;
        public static final int pb_loading_dots_medium_031 = 2131034161;
        public static final int pb_loading_dots_medium_032 = 2131034162;
        public static final int pb_loading_dots_medium_033 = 2131034163;
        public static final int pb_loading_dots_medium_034 = 2131034164;
        public static final int pb_loading_dots_medium_035 = 2131034165;
        public static final int pb_loading_dots_medium_036 = 2131034166;
        public static final int pb_loading_dots_medium_037 = 2131034167;
        public static final int pb_loading_dots_medium_038 = 2131034168;
        public static final int pb_loading_dots_medium_039 = 2131034169;
        public static final int pb_loading_dots_medium_040 = 2131034170;
        public static final int pb_loading_dots_medium_041 = 2131034171;
        public static final int pb_loading_dots_medium_042 = 2131034172;
        public static final int pb_loading_dots_medium_043 = 2131034173;
        public static final int pb_loading_dots_medium_044 = 2131034174;
        public static final int pb_loading_dots_medium_045 = 2131034175;
        public static final int pb_loading_dots_medium_046 = 2131034176;
        public static final int pb_loading_dots_medium_047 = 2131034177;
        public static final int rse_logo_firetv = 2131034178;
    }

    public static final class id {
        public static final int action0 = 2131099648;
        public static final int action_container = 2131099649;
        public static final int action_divider = 2131099650;
        public static final int action_image = 2131099651;
        public static final int action_text = 2131099652;
        public static final int actions = 2131099653;
        public static final int all = 2131099654;
        public static final int async = 2131099655;
        public static final int blocking = 2131099656;
        public static final int bottom = 2131099657;
        public static final int cancel_action = 2131099658;
        public static final int center = 2131099659;
        public static final int center_horizontal = 2131099660;
        public static final int center_vertical = 2131099661;
        public static final int chronometer = 2131099662;
        public static final int clip_horizontal = 2131099663;
        public static final int clip_vertical = 2131099664;
        public static final int device_image = 2131099665;
        public static final int end = 2131099666;
        public static final int end_padder = 2131099667;
        public static final int fill = 2131099668;
        public static final int fill_horizontal = 2131099669;
        public static final int fill_vertical = 2131099670;
        public static final int forever = 2131099671;
        public static final int icon = 2131099672;
        public static final int icon_group = 2131099673;
        public static final int info = 2131099674;
        public static final int installing_app_update_info = 2131099675;
        public static final int installing_app_updates = 2131099676;
        public static final int italic = 2131099677;
        public static final int left = 2131099678;
        public static final int line1 = 2131099679;
        public static final int line3 = 2131099680;
        public static final int loading_dots_view = 2131099681;
        public static final int media_actions = 2131099682;
        public static final int none = 2131099683;
        public static final int normal = 2131099684;
        public static final int notification_background = 2131099685;
        public static final int notification_main_column = 2131099686;
        public static final int notification_main_column_container = 2131099687;
        public static final int ota_checking_for_update = 2131099688;
        public static final int ota_checking_for_update_title = 2131099689;
        public static final int ota_download_primary_text = 2131099690;
        public static final int ota_download_progress = 2131099691;
        public static final int ota_download_secondary_text = 2131099692;
        public static final int ota_downloading = 2131099693;
        public static final int ota_error_subtext = 2131099694;
        public static final int ota_error_title = 2131099695;
        public static final int ota_fatal_error = 2131099696;
        public static final int ota_install_progress = 2131099697;
        public static final int ota_network_lost = 2131099698;
        public static final int ota_network_lost_text = 2131099699;
        public static final int ota_root = 2131099700;
        public static final int remote_dfu_completed_view = 2131099701;
        public static final int remote_dfu_progress = 2131099702;
        public static final int remote_dfu_progress_hint_1 = 2131099703;
        public static final int remote_dfu_progress_hint_2 = 2131099704;
        public static final int remote_dfu_progress_hint_3 = 2131099705;
        public static final int remote_dfu_progress_message_1 = 2131099706;
        public static final int remote_dfu_progress_message_2 = 2131099707;
        public static final int remote_dfu_progress_title = 2131099708;
        public static final int remote_dfu_status_title = 2131099709;
        public static final int remote_dfu_status_view = 2131099710;
        public static final int right = 2131099711;
        public static final int right_icon = 2131099712;
        public static final int right_side = 2131099713;
        public static final int start = 2131099714;
        public static final int status_bar_latest_event_content = 2131099715;
        public static final int tag_transition_group = 2131099716;
        public static final int text = 2131099717;
        public static final int text2 = 2131099718;
        public static final int time = 2131099719;
        public static final int title = 2131099720;
        public static final int top = 2131099721;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131165184;
        public static final int status_bar_notification_info_maxnum = 2131165185;
    }

    public static final class layout {
        public static final int activity_app_updater = 2131230720;
        public static final int activity_forced_update = 2131230721;
        public static final int activity_forced_update_rse = 2131230722;
        public static final int notification_action = 2131230723;
        public static final int notification_action_tombstone = 2131230724;
        public static final int notification_media_action = 2131230725;
        public static final int notification_media_cancel_action = 2131230726;
        public static final int notification_template_big_media = 2131230727;
        public static final int notification_template_big_media_custom = 2131230728;
        public static final int notification_template_big_media_narrow = 2131230729;
        public static final int notification_template_big_media_narrow_custom = 2131230730;
        public static final int notification_template_custom_big = 2131230731;
        public static final int notification_template_icon_group = 2131230732;
        public static final int notification_template_lines_media = 2131230733;
        public static final int notification_template_media = 2131230734;
        public static final int notification_template_media_custom = 2131230735;
        public static final int notification_template_part_chronometer = 2131230736;
        public static final int notification_template_part_time = 2131230737;
        public static final int remote_dfu_progress = 2131230738;
    }

    public static final class string {
        public static final int app_name = 2131296256;
        public static final int ota_checking_title = 2131296257;
        public static final int ota_download_slow_network = 2131296258;
        public static final int ota_error_try_msg_mask = 2131296259;
        public static final int ota_error_try_msg_mask_rse = 2131296260;
        public static final int ota_install_reminder_rse = 2131296261;
        public static final int ota_network_lost_try = 2131296262;
        public static final int ota_network_lost_try_rse = 2131296263;
        public static final int ota_notification_content_text = 2131296264;
        public static final int ota_notification_content_text_smart_tv = 2131296265;
        public static final int ota_notification_title = 2131296266;
        public static final int ota_title_app_update_downloaded = 2131296267;
        public static final int ota_title_app_update_downloaded_info = 2131296268;
        public static final int ota_title_downloading = 2131296269;
        public static final int ota_title_downloading_description = 2131296270;
        public static final int ota_title_error = 2131296271;
        public static final int ota_title_error_rse = 2131296272;
        public static final int ota_title_no_network = 2131296273;
        public static final int ota_title_os_update_downloaded = 2131296274;
        public static final int ota_title_os_update_downloaded_rse = 2131296275;
        public static final int remote_dfu_checking = 2131296276;
        public static final int remote_dfu_completed = 2131296277;
        public static final int remote_dfu_no_updates = 2131296278;
        public static final int remote_dfu_progress_hint_1 = 2131296279;
        public static final int remote_dfu_progress_hint_2 = 2131296280;
        public static final int remote_dfu_progress_hint_3 = 2131296281;
        public static final int remote_dfu_progress_message_1 = 2131296282;
        public static final int remote_dfu_progress_message_2 = 2131296283;
        public static final int remote_dfu_progress_title = 2131296284;
        public static final int status_bar_notification_info_overflow = 2131296285;
    }

    public static final class style {
        public static final int ErrorTitleText = 2131361792;
        public static final int LoadingDots = 2131361793;
        public static final int RSEErrorTitleText = 2131361794;
        public static final int RSELargeTitleText = 2131361795;
        public static final int RSESubTitleText = 2131361796;
        public static final int RSETitleText = 2131361797;
        public static final int SubTitleText = 2131361798;
        public static final int TextAppearance_Compat_Notification = 2131361799;
        public static final int TextAppearance_Compat_Notification_Info = 2131361800;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131361801;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131361802;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131361803;
        public static final int TextAppearance_Compat_Notification_Media = 2131361804;
        public static final int TextAppearance_Compat_Notification_Time = 2131361805;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131361806;
        public static final int TextAppearance_Compat_Notification_Title = 2131361807;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131361808;
        public static final int TitleText = 2131361809;
        public static final int Widget_Compat_NotificationActionContainer = 2131361810;
        public static final int Widget_Compat_NotificationActionText = 2131361811;
        public static final int Widget_Support_CoordinatorLayout = 2131361812;
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = {
                R.attr.keylines, R.attr.statusBarBackground
        };
        public static final int[] CoordinatorLayout_Layout = {
                android.R.attr.layout_gravity, R.attr.layout_anchor, R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge, R.attr.layout_keyline
        };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] FontFamily = {
                R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery
        };
        public static final int[] FontFamilyFont = {
                android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, R.attr.font, R.attr.fontStyle, R.attr.fontWeight
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
