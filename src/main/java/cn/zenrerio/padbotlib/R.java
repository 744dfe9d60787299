package cn.zenrerio.padbotlib;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static final int album_cover_bg = 2131099656;
    public static final int common_defalt_bg = 2131099704;
    public static final int gou_normal = 2131099728;
    public static final int gou_selected = 2131099729;
    public static final int ic_launcher = 2131099732;
    public static final int icon_common_accessory_indicator = 2131099773;
    public static final int kprogresshud_spinner = 2131099847;
    public static final int notification_action_background = 2131099890;
    public static final int notification_bg = 2131099891;
    public static final int notification_bg_low = 2131099892;
    public static final int notification_bg_low_normal = 2131099893;
    public static final int notification_bg_low_pressed = 2131099894;
    public static final int notification_bg_normal = 2131099895;
    public static final int notification_bg_normal_pressed = 2131099896;
    public static final int notification_icon_background = 2131099897;
    public static final int notification_template_icon_bg = 2131099898;
    public static final int notification_template_icon_low_bg = 2131099899;
    public static final int notification_tile_bg = 2131099900;
    public static final int notify_panel_notification_icon_bg = 2131099901;
  }

  public static final class attr {
    private attr() {}

    public static final int animationVelocity = 2130837504;
    public static final int radius = 2130837573;
    public static final int onColor = 2130837540;
    public static final int offColor = 2130837538;
    public static final int thumbColor = 2130837579;
    public static final int thumbPressedColor = 2130837581;
    public static final int offDrawable = 2130837539;
    public static final int onDrawable = 2130837541;
    public static final int thumbDrawable = 2130837580;
    public static final int thumb_width = 2130837588;
    public static final int thumb_height = 2130837582;
    public static final int thumb_margin = 2130837583;
    public static final int thumb_marginTop = 2130837587;
    public static final int thumb_marginBottom = 2130837584;
    public static final int thumb_marginLeft = 2130837585;
    public static final int thumb_marginRight = 2130837586;
    public static final int insetTop = 2130837534;
    public static final int insetBottom = 2130837531;
    public static final int insetLeft = 2130837532;
    public static final int insetRight = 2130837533;
    public static final int measureFactor = 2130837537;
    public static final int cardBackgroundColor = 2130837508;
    public static final int cardCornerRadius = 2130837509;
    public static final int cardElevation = 2130837510;
    public static final int cardMaxElevation = 2130837511;
    public static final int cardUseCompatPadding = 2130837513;
    public static final int cardPreventCornerOverlap = 2130837512;
    public static final int contentPadding = 2130837514;
    public static final int contentPaddingLeft = 2130837516;
    public static final int contentPaddingRight = 2130837517;
    public static final int contentPaddingTop = 2130837518;
    public static final int contentPaddingBottom = 2130837515;
    public static final int font = 2130837520;
    public static final int fontProviderAuthority = 2130837521;
    public static final int fontProviderCerts = 2130837522;
    public static final int fontProviderFetchStrategy = 2130837523;
    public static final int fontProviderFetchTimeout = 2130837524;
    public static final int fontProviderPackage = 2130837525;
    public static final int fontProviderQuery = 2130837526;
    public static final int fontStyle = 2130837527;
    public static final int fontWeight = 2130837528;
  }

  public static final class id {
    private id() {}

    public static final int action0 = 2131165198;
    public static final int action_container = 2131165199;
    public static final int action_divider = 2131165200;
    public static final int action_image = 2131165201;
    public static final int action_text = 2131165203;
    public static final int actions = 2131165204;
    public static final int app_logo = 2131165262;
    public static final int app_logo_province = 2131165263;
    public static final int app_name = 2131165264;
    public static final int app_name_title = 2131165265;
    public static final int app_need_size = 2131165266;
    public static final int app_progress = 2131165267;
    public static final int app_size = 2131165268;
    public static final int app_version = 2131165269;
    public static final int arrow = 2131165270;
    public static final int async = 2131165272;
    public static final int background = 2131165276;
    public static final int blocking = 2131165279;
    public static final int cancel_action = 2131165371;
    public static final int chronometer = 2131165399;
    public static final int click_down = 2131165400;
    public static final int click_down_img = 2131165401;
    public static final int click_upload = 2131165402;
    public static final int close = 2131165403;
    public static final int container = 2131165412;
    public static final int details_label = 2131165424;
    public static final int down_click_linearLayout = 2131165433;
    public static final int downlaod_progress_horizontal = 2131165434;
    public static final int download_app_name = 2131165435;
    public static final int download_app_version = 2131165436;
    public static final int download_layout = 2131165437;
    public static final int em_bigview_TextView = 2131165438;
    public static final int em_bigview_imageView = 2131165439;
    public static final int em_notification_content = 2131165440;
    public static final int em_notification_date = 2131165441;
    public static final int em_notification_icon = 2131165442;
    public static final int em_notification_style = 2131165443;
    public static final int em_notification_title = 2131165444;
    public static final int end_padder = 2131165448;
    public static final int forever = 2131165454;
    public static final int getui_big_bigtext_defaultView = 2131165474;
    public static final int getui_big_bigview_defaultView = 2131165475;
    public static final int getui_big_defaultView = 2131165476;
    public static final int getui_big_default_Content = 2131165477;
    public static final int getui_big_imageView_headsup = 2131165478;
    public static final int getui_big_imageView_headsup2 = 2131165479;
    public static final int getui_big_notification = 2131165480;
    public static final int getui_big_notification_content = 2131165481;
    public static final int getui_big_notification_date = 2131165482;
    public static final int getui_big_notification_icon = 2131165483;
    public static final int getui_big_notification_icon2 = 2131165484;
    public static final int getui_big_notification_title = 2131165485;
    public static final int getui_big_notification_title_center = 2131165486;
    public static final int getui_big_text_headsup = 2131165487;
    public static final int getui_bigview_banner = 2131165488;
    public static final int getui_bigview_expanded = 2131165489;
    public static final int getui_headsup_banner = 2131165490;
    public static final int getui_icon_headsup = 2131165491;
    public static final int getui_message_headsup = 2131165492;
    public static final int getui_notification__style2_title = 2131165493;
    public static final int getui_notification_bg = 2131165494;
    public static final int getui_notification_date = 2131165495;
    public static final int getui_notification_download_content = 2131165496;
    public static final int getui_notification_download_progressbar = 2131165497;
    public static final int getui_notification_headsup = 2131165498;
    public static final int getui_notification_icon = 2131165499;
    public static final int getui_notification_icon2 = 2131165500;
    public static final int getui_notification_style1 = 2131165501;
    public static final int getui_notification_style1_content = 2131165502;
    public static final int getui_notification_style1_title = 2131165503;
    public static final int getui_notification_style2 = 2131165504;
    public static final int getui_notification_style3 = 2131165505;
    public static final int getui_notification_style3_content = 2131165506;
    public static final int getui_notification_style4 = 2131165507;
    public static final int getui_time_headsup = 2131165508;
    public static final int getui_title_headsup = 2131165509;
    public static final int icon = 2131165514;
    public static final int icon_group = 2131165515;
    public static final int imageView = 2131165516;
    public static final int image_view_layout = 2131165517;
    public static final int info = 2131165518;
    public static final int italic = 2131165519;
    public static final int label = 2131165528;
    public static final int line1 = 2131165540;
    public static final int line3 = 2131165541;
    public static final int m_background = 2131165549;
    public static final int manage_app = 2131165551;
    public static final int maybe = 2131165554;
    public static final int maybe_list = 2131165555;
    public static final int media_actions = 2131165556;
    public static final int next_time = 2131165628;
    public static final int normal = 2131165634;
    public static final int notification_background = 2131165638;
    public static final int notification_diffsize = 2131165640;
    public static final int notification_fullsize = 2131165641;
    public static final int notification_icon = 2131165642;
    public static final int notification_layout = 2131165643;
    public static final int notification_main_column = 2131165644;
    public static final int notification_main_column_container = 2131165645;
    public static final int notification_name = 2131165647;
    public static final int notification_right = 2131165648;
    public static final int notification_right_left = 2131165649;
    public static final int notification_right_top_left = 2131165650;
    public static final int notification_right_under_left = 2131165651;
    public static final int notification_update_icon = 2131165652;
    public static final int notification_update_text = 2131165653;
    public static final int notification_version = 2131165654;
    public static final int other_operation = 2131165657;
    public static final int photo_album_number_text_view = 2131165663;
    public static final int photo_icon_image_view = 2131165664;
    public static final int photo_list_view = 2131165665;
    public static final int photo_name_text_view = 2131165666;
    public static final int photo_select_grid_view = 2131165667;
    public static final int rec_install1 = 2131165684;
    public static final int rec_install2 = 2131165685;
    public static final int rec_install3 = 2131165686;
    public static final int rec_install4 = 2131165687;
    public static final int recommend1 = 2131165695;
    public static final int recommend2 = 2131165696;
    public static final int recommend3 = 2131165697;
    public static final int recommend4 = 2131165698;
    public static final int recommend_lin1 = 2131165699;
    public static final int recommend_lin2 = 2131165700;
    public static final int recommend_lin3 = 2131165701;
    public static final int recommend_lin4 = 2131165702;
    public static final int recommend_logo1 = 2131165703;
    public static final int recommend_logo2 = 2131165704;
    public static final int recommend_logo3 = 2131165705;
    public static final int recommend_logo4 = 2131165706;
    public static final int recommend_pro1 = 2131165707;
    public static final int recommend_pro2 = 2131165708;
    public static final int recommend_pro3 = 2131165709;
    public static final int recommend_pro4 = 2131165710;
    public static final int right_icon = 2131165728;
    public static final int right_side = 2131165729;
    public static final int selectImage = 2131165816;
    public static final int setup_app_name = 2131165828;
    public static final int setup_app_version = 2131165829;
    public static final int setup_icon = 2131165830;
    public static final int setup_layout = 2131165831;
    public static final int setup_message = 2131165832;
    public static final int setup_text = 2131165834;
    public static final int status = 2131165843;
    public static final int status1 = 2131165844;
    public static final int status2 = 2131165845;
    public static final int status3 = 2131165846;
    public static final int status4 = 2131165847;
    public static final int status_bar_latest_event_content = 2131165848;
    public static final int status_img = 2131165849;
    public static final int status_txt = 2131165850;
    public static final int text = 2131165867;
    public static final int text2 = 2131165868;
    public static final int time = 2131165874;
    public static final int title = 2131165875;
    public static final int update = 2131165891;
    public static final int update_msg = 2131165896;
    public static final int update_msg1 = 2131165897;
    public static final int update_msg2 = 2131165898;
    public static final int upload_status = 2131165899;
    public static final int wifi_download = 2131165921;
  }

  public static final class dimen {
    private dimen() {}

    public static final int cardview_compat_inset_shadow = 2131034117;
    public static final int cardview_default_elevation = 2131034118;
    public static final int cardview_default_radius = 2131034119;
    public static final int common_margin = 2131034122;
    public static final int common_photo_select_image_margin = 2131034123;
    public static final int common_photo_select_image_size = 2131034124;
    public static final int common_white_bg_padding = 2131034126;
    public static final int compat_button_inset_horizontal_material = 2131034127;
    public static final int compat_button_inset_vertical_material = 2131034128;
    public static final int compat_button_padding_horizontal_material = 2131034129;
    public static final int compat_button_padding_vertical_material = 2131034130;
    public static final int compat_control_corner_material = 2131034131;
    public static final int font_size_1st = 2131034132;
    public static final int font_size_2nd = 2131034133;
    public static final int font_size_3rd = 2131034134;
    public static final int font_size_4th = 2131034135;
    public static final int fragment_photofolder_listview_margin = 2131034139;
    public static final int image_view_layout_padding_bottom = 2131034147;
    public static final int image_view_layout_padding_left = 2131034148;
    public static final int image_view_layout_padding_right = 2131034149;
    public static final int image_view_layout_padding_top = 2131034150;
    public static final int image_view_layout_size = 2131034151;
    public static final int item_height = 2131034153;
    public static final int item_photofolder_arrow_height = 2131034154;
    public static final int item_photofolder_arrow_margin_right = 2131034155;
    public static final int item_photofolder_arrow_width = 2131034156;
    public static final int item_photofolder_info_layout_margin_left = 2131034157;
    public static final int navigation_bar_height = 2131034161;
    public static final int navigation_bar_image_item_padding_left_right = 2131034162;
    public static final int navigation_bar_margin_top = 2131034163;
    public static final int notification_action_icon_size = 2131034166;
    public static final int notification_action_text_size = 2131034167;
    public static final int notification_big_circle_margin = 2131034168;
    public static final int notification_content_margin_start = 2131034169;
    public static final int notification_large_icon_height = 2131034170;
    public static final int notification_large_icon_width = 2131034171;
    public static final int notification_main_column_padding_top = 2131034172;
    public static final int notification_media_narrow_margin = 2131034173;
    public static final int notification_right_icon_size = 2131034174;
    public static final int notification_right_side_padding_top = 2131034175;
    public static final int notification_small_icon_background_padding = 2131034176;
    public static final int notification_small_icon_size_as_large = 2131034177;
    public static final int notification_subtext_size = 2131034178;
    public static final int notification_top_pad = 2131034179;
    public static final int notification_top_pad_large_text = 2131034180;
    public static final int photo_grid_root_layout_padding = 2131034184;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 2131492908;
    public static final int status_bar_notification_info_overflow = 2131493272;
  }

  public static final class style {
    private style() {}

    public static final int AppBaseTheme = 2131558401;
    public static final int AppTheme = 2131558402;
    public static final int Base_CardView = 2131558403;
    public static final int CardView = 2131558404;
    public static final int CardView_Dark = 2131558405;
    public static final int CardView_Light = 2131558406;
    public static final int TextAppearance_Compat_Notification = 2131558411;
    public static final int TextAppearance_Compat_Notification_Info = 2131558412;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131558413;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131558414;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558415;
    public static final int TextAppearance_Compat_Notification_Media = 2131558416;
    public static final int TextAppearance_Compat_Notification_Time = 2131558417;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131558418;
    public static final int TextAppearance_Compat_Notification_Title = 2131558419;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131558420;
    public static final int Widget_Compat_NotificationActionContainer = 2131558422;
    public static final int Widget_Compat_NotificationActionText = 2131558423;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] FontFamily = new int[] {
      R.attr.fontProviderAuthority,
      R.attr.fontProviderCerts,
      R.attr.fontProviderFetchStrategy,
      R.attr.fontProviderFetchTimeout,
      R.attr.fontProviderPackage,
      R.attr.fontProviderQuery
    };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] FontFamilyFont = new int[] {
      R.attr.font,
      R.attr.fontStyle,
      R.attr.fontWeight
    };
    public static final int FontFamilyFont_font = 0;
    public static final int FontFamilyFont_fontStyle = 1;
    public static final int FontFamilyFont_fontWeight = 2;
    public static final int[] SwitchButton = new int[] {
      R.attr.animationVelocity,
      R.attr.insetBottom,
      R.attr.insetLeft,
      R.attr.insetRight,
      R.attr.insetTop,
      R.attr.measureFactor,
      R.attr.offColor,
      R.attr.offDrawable,
      R.attr.onColor,
      R.attr.onDrawable,
      R.attr.radius,
      R.attr.thumbColor,
      R.attr.thumbDrawable,
      R.attr.thumbPressedColor,
      R.attr.thumb_height,
      R.attr.thumb_margin,
      R.attr.thumb_marginBottom,
      R.attr.thumb_marginLeft,
      R.attr.thumb_marginRight,
      R.attr.thumb_marginTop,
      R.attr.thumb_width
    };
    public static final int SwitchButton_animationVelocity = 0;
    public static final int SwitchButton_insetBottom = 1;
    public static final int SwitchButton_insetLeft = 2;
    public static final int SwitchButton_insetRight = 3;
    public static final int SwitchButton_insetTop = 4;
    public static final int SwitchButton_measureFactor = 5;
    public static final int SwitchButton_offColor = 6;
    public static final int SwitchButton_offDrawable = 7;
    public static final int SwitchButton_onColor = 8;
    public static final int SwitchButton_onDrawable = 9;
    public static final int SwitchButton_radius = 10;
    public static final int SwitchButton_thumbColor = 11;
    public static final int SwitchButton_thumbDrawable = 12;
    public static final int SwitchButton_thumbPressedColor = 13;
    public static final int SwitchButton_thumb_height = 14;
    public static final int SwitchButton_thumb_margin = 15;
    public static final int SwitchButton_thumb_marginBottom = 16;
    public static final int SwitchButton_thumb_marginLeft = 17;
    public static final int SwitchButton_thumb_marginRight = 18;
    public static final int SwitchButton_thumb_marginTop = 19;
    public static final int SwitchButton_thumb_width = 20;
    public static final int[] CardView = new int[] {
      android.R.attr.minWidth,
      android.R.attr.minHeight,
      R.attr.cardBackgroundColor,
      R.attr.cardCornerRadius,
      R.attr.cardElevation,
      R.attr.cardMaxElevation,
      R.attr.cardPreventCornerOverlap,
      R.attr.cardUseCompatPadding,
      R.attr.contentPadding,
      R.attr.contentPaddingBottom,
      R.attr.contentPaddingLeft,
      R.attr.contentPaddingRight,
      R.attr.contentPaddingTop
    };
    public static final int CardView_android_minWidth = 0;
    public static final int CardView_android_minHeight = 1;
    public static final int CardView_cardBackgroundColor = 2;
    public static final int CardView_cardCornerRadius = 3;
    public static final int CardView_cardElevation = 4;
    public static final int CardView_cardMaxElevation = 5;
    public static final int CardView_cardPreventCornerOverlap = 6;
    public static final int CardView_cardUseCompatPadding = 7;
    public static final int CardView_contentPadding = 8;
    public static final int CardView_contentPaddingBottom = 9;
    public static final int CardView_contentPaddingLeft = 10;
    public static final int CardView_contentPaddingRight = 11;
    public static final int CardView_contentPaddingTop = 12;
  }

  public static final class xml {
    private xml() {}

    public static final int network_security_config = 2131689473;
    public static final int provider_paths = 2131689474;
  }

  public static final class raw {
    private raw() {}

    public static final int calling_receive_bg = 2131427330;
    public static final int calling_send_bg = 2131427331;
    public static final int haarcascade_frontalface_alt2 = 2131427332;
    public static final int keep = 2131427333;
  }

  public static final class layout {
    private layout() {}

    public static final int em_simple_notification = 2131296313;
    public static final int fragment_photofolder = 2131296314;
    public static final int fragment_photoselect = 2131296315;
    public static final int getui_notification = 2131296318;
    public static final int increment_popup_dialog = 2131296319;
    public static final int item_photofolder = 2131296322;
    public static final int item_selectphoto = 2131296325;
    public static final int kprogresshud_hud = 2131296328;
    public static final int notification_action = 2131296329;
    public static final int notification_action_tombstone = 2131296330;
    public static final int notification_inc = 2131296331;
    public static final int notification_media_action = 2131296332;
    public static final int notification_media_cancel_action = 2131296333;
    public static final int notification_template_big_media = 2131296335;
    public static final int notification_template_big_media_custom = 2131296336;
    public static final int notification_template_big_media_narrow = 2131296337;
    public static final int notification_template_big_media_narrow_custom = 2131296338;
    public static final int notification_template_custom_big = 2131296339;
    public static final int notification_template_icon_group = 2131296340;
    public static final int notification_template_lines_media = 2131296341;
    public static final int notification_template_media = 2131296342;
    public static final int notification_template_media_custom = 2131296343;
    public static final int notification_template_part_chronometer = 2131296344;
    public static final int notification_template_part_time = 2131296345;
  }

  public static final class integer {
    private integer() {}

    public static final int cancel_button_image_alpha = 2131230722;
    public static final int status_bar_notification_info_maxnum = 2131230726;
  }

  public static final class color {
    private color() {}

    public static final int black = 2130968576;
    public static final int black_light = 2130968577;
    public static final int blue = 2130968579;
    public static final int calling_agree_green = 2130968580;
    public static final int calling_end_red = 2130968581;
    public static final int calling_font_gray = 2130968582;
    public static final int cardview_dark_background = 2130968583;
    public static final int cardview_light_background = 2130968584;
    public static final int cardview_shadow_end_color = 2130968585;
    public static final int cardview_shadow_start_color = 2130968586;
    public static final int common_bg = 2130968587;
    public static final int common_text = 2130968588;
    public static final int contents_text = 2130968589;
    public static final int divider_line = 2130968590;
    public static final int edittext_hint_color = 2130968591;
    public static final int encode_view = 2130968592;
    public static final int font_grey = 2130968593;
    public static final int gold = 2130968594;
    public static final int gray = 2130968595;
    public static final int green = 2130968596;
    public static final int green_button = 2130968597;
    public static final int green_forlist = 2130968598;
    public static final int greenyellow = 2130968600;
    public static final int help_button_view = 2130968601;
    public static final int hint_gray_color = 2130968602;
    public static final int light_black = 2130968603;
    public static final int light_gray = 2130968604;
    public static final int light_gray_1 = 2130968605;
    public static final int light_gray_2 = 2130968606;
    public static final int mediumpurple = 2130968607;
    public static final int nav_color = 2130968608;
    public static final int notification_action_color_filter = 2130968609;
    public static final int notification_icon_bg_color = 2130968610;
    public static final int notification_material_background_media_default_color = 2130968611;
    public static final int possible_result_points = 2130968612;
    public static final int primary_text_default_material_dark = 2130968613;
    public static final int purple = 2130968614;
    public static final int red = 2130968616;
    public static final int red_1 = 2130968617;
    public static final int red_buton = 2130968618;
    public static final int result_image_border = 2130968619;
    public static final int result_minor_text = 2130968620;
    public static final int result_points = 2130968621;
    public static final int result_text = 2130968622;
    public static final int result_view = 2130968623;
    public static final int ripple_material_light = 2130968624;
    public static final int sbc_header_text = 2130968625;
    public static final int sbc_header_view = 2130968626;
    public static final int sbc_layout_view = 2130968627;
    public static final int sbc_list_item = 2130968628;
    public static final int sbc_page_number_text = 2130968629;
    public static final int sbc_snippet_text = 2130968630;
    public static final int search_bar_bg = 2130968631;
    public static final int secondary_text_default_material_dark = 2130968632;
    public static final int secondary_text_default_material_light = 2130968633;
    public static final int setup_right_text_color = 2130968634;
    public static final int share_text = 2130968635;
    public static final int share_view = 2130968636;
    public static final int status_text = 2130968637;
    public static final int status_view = 2130968638;
    public static final int system_purple = 2130968639;
    public static final int tab_item_bg = 2130968640;
    public static final int transparent = 2130968642;
    public static final int turquoise = 2130968643;
    public static final int viewfinder_frame = 2130968644;
    public static final int viewfinder_laser = 2130968645;
    public static final int viewfinder_mask = 2130968646;
    public static final int white = 2130968647;
  }

  public static final class bool {
    private bool() {}

    public static final int abc_action_bar_embed_tabs = 2130903040;
  }
}
