package com.velrivik.tintresourcelib;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int file_paths = 2131820544;

        private xml() {
        }
    }

    public static final class styleable {
        public static final int Battery_Batterybackground = 0;
        public static final int Battery_Batterymax = 1;
        public static final int Battery_Batteryprogress = 2;
        public static final int Battery_ProgressColor = 3;
        public static final int CircleProgressBar_normal_color = 0;
        public static final int CircleProgressBar_progress = 1;
        public static final int CircleProgressBar_progress_color = 2;
        public static final int CircleProgressBar_stroke_width = 3;
        public static final int CircleProgressBar_stroke_width_update = 4;
        public static final int CircleProgressBar_text = 5;
        public static final int CircleProgressBar_text_color = 6;
        public static final int CircleProgressBar_text_size = 7;
        public static final int CircleProgressBar_text_tip_size = 8;
        public static final int CircleProgressBar_tips = 9;
        public static final int[] Battery = {R.attr.Batterybackground, R.attr.Batterymax, R.attr.Batteryprogress, R.attr.ProgressColor};
        public static final int[] CircleProgressBar = {R.attr.normal_color, R.attr.progress, R.attr.progress_color, R.attr.stroke_width, R.attr.stroke_width_update, R.attr.text, R.attr.text_color, R.attr.text_size, R.attr.text_tip_size, R.attr.tips};
        public static final int inputAttrs_closeTogDrawable = 0;
        public static final int inputAttrs_closeTogEnabled = 1;
        public static final int inputAttrs_passwordTogDrawableClose = 2;
        public static final int inputAttrs_passwordTogDrawableOpen = 3;
        public static final int inputAttrs_passwordTogEnabled = 4;
        public static final int[] inputAttrs = {R.attr.closeTogDrawable, R.attr.closeTogEnabled, R.attr.passwordTogDrawableClose, R.attr.passwordTogDrawableOpen, R.attr.passwordTogEnabled};

        private styleable() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131689479;
        public static final int AppTheme = 2131689480;
        public static final int Dialog_Anim_Alpha = 2131689693;
        public static final int Dialog_Anim_Bottom = 2131689694;
        public static final int Dialog_Anim_Scale_center = 2131689695;
        public static final int Dialog_Anim_Top = 2131689696;
        public static final int MyProgressBar = 2131689708;
        public static final int Top_Anim_Alpha_Slide = 2131689976;
        public static final int Translucent_NoTitle2 = 2131689977;
        public static final int dialog_NoTitle = 2131690156;
        public static final int dialog_topTitle = 2131690157;
        public static final int launchStyle = 2131690158;
        public static final int user_editText = 2131690160;

        private style() {
        }
    }

    public static final class string {
        public static final int HTC = 2131623936;
        public static final int HTD = 2131623937;
        public static final int HV = 2131623938;
        public static final int LTC = 2131623939;
        public static final int LTD = 2131623940;
        public static final int LV = 2131623941;
        public static final int OCC = 2131623942;
        public static final int OCD = 2131623943;
        public static final int app_name_dev = 2131623972;
        public static final int app_name_release = 2131623973;
        public static final int app_name_test = 2131623974;
        public static final int battery_update = 2131623976;
        public static final int battery_update_cancel = 2131623977;
        public static final int battery_update_confirm = 2131623978;
        public static final int battery_update_tips = 2131623979;
        public static final int cancel = 2131623981;
        public static final int cell = 2131623982;
        public static final int cell1 = 2131623983;
        public static final int cell10 = 2131623984;
        public static final int cell11 = 2131623985;
        public static final int cell12 = 2131623986;
        public static final int cell13 = 2131623987;
        public static final int cell14 = 2131623988;
        public static final int cell15 = 2131623989;
        public static final int cell16 = 2131623990;
        public static final int cell2 = 2131623991;
        public static final int cell3 = 2131623992;
        public static final int cell4 = 2131623993;
        public static final int cell5 = 2131623994;
        public static final int cell6 = 2131623995;
        public static final int cell7 = 2131623996;
        public static final int cell8 = 2131623997;
        public static final int cell9 = 2131623998;
        public static final int confirm = 2131624004;
        public static final int connect_fail = 2131624005;
        public static final int connect_success = 2131624006;
        public static final int connect_time_out = 2131624007;
        public static final int cycle = 2131624008;
        public static final int date = 2131624009;
        public static final int device_capacity = 2131624010;
        public static final int device_current = 2131624011;
        public static final int device_cycle = 2131624012;
        public static final int device_duration = 2131624013;
        public static final int device_empty = 2131624014;
        public static final int device_health_perfect = 2131624015;
        public static final int device_item_name = 2131624016;
        public static final int device_item_sign = 2131624017;
        public static final int device_status = 2131624018;
        public static final int device_status_charging = 2131624019;
        public static final int device_status_discharging = 2131624020;
        public static final int device_status_heating = 2131624021;
        public static final int device_tab1 = 2131624022;
        public static final int device_tab2 = 2131624023;
        public static final int device_tab3 = 2131624024;
        public static final int device_tab4 = 2131624025;
        public static final int device_temp = 2131624026;
        public static final int device_voltage = 2131624027;
        public static final int disconnect = 2131624028;
        public static final int disconnect_timeout = 2131624029;
        public static final int edit_name = 2131624030;
        public static final int email = 2131624031;
        public static final int energy_short = 2131624032;
        public static final int energy_short_to_normal = 2131624033;
        public static final int error = 2131624034;
        public static final int event_charging = 2131624036;
        public static final int event_completed = 2131624037;
        public static final int event_current_normal = 2131624038;
        public static final int event_discharging = 2131624039;
        public static final int event_high_voltage = 2131624040;
        public static final int event_low_power = 2131624041;
        public static final int event_low_temp_charging = 2131624042;
        public static final int event_low_temp_discharging = 2131624043;
        public static final int event_low_voltage = 2131624044;
        public static final int event_oven_current_charging = 2131624045;
        public static final int event_oven_current_discharging = 2131624046;
        public static final int event_temp_normal = 2131624047;
        public static final int event_temp_voltage = 2131624048;
        public static final int good = 2131624052;
        public static final int home_website_url = 2131624054;
        public static final int input_character_illegal = 2131624056;
        public static final int inputblename = 2131624057;
        public static final int location_dialog_cancle = 2131624061;
        public static final int location_dialog_confirm = 2131624062;
        public static final int location_dialog_content = 2131624063;
        public static final int location_dialog_title = 2131624064;
        public static final int login_title = 2131624065;
        public static final int main_tips = 2131624066;
        public static final int more = 2131624067;
        public static final int more_app_version = 2131624068;
        public static final int more_device_find_version = 2131624069;
        public static final int more_device_info = 2131624070;
        public static final int more_device_name = 2131624071;
        public static final int more_device_version = 2131624072;
        public static final int more_info = 2131624073;
        public static final int name_content = 2131624113;
        public static final int name_empty_tip = 2131624114;
        public static final int name_error_tip = 2131624115;
        public static final int normal = 2131624116;
        public static final int num = 2131624117;
        public static final int perfect = 2131624123;
        public static final int phone = 2131624124;
        public static final int pw_empty_tip = 2131624133;
        public static final int pw_error_tip = 2131624134;
        public static final int pw_tip = 2131624135;
        public static final int refresh = 2131624136;
        public static final int select_mail = 2131624149;
        public static final int soc = 2131624150;
        public static final int telephone = 2131624152;
        public static final int title_tips = 2131624153;
        public static final int updating = 2131624160;
        public static final int updating_tips = 2131624161;
        public static final int upgrade = 2131624162;
        public static final int web = 2131624163;
        public static final int website = 2131624164;

        private string() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131492864;
        public static final int ic_launcher_round = 2131492865;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static final int buy_logo = 2131165286;
        public static final int common_loading_icon = 2131165287;
        public static final int custom_progress = 2131165288;
        public static final int default_bg1 = 2131165289;
        public static final int default_logo = 2131165290;
        public static final int details_icon_current = 2131165297;
        public static final int details_icon_cycle = 2131165298;
        public static final int details_icon_line = 2131165299;
        public static final int details_icon_temperature = 2131165300;
        public static final int details_image_health = 2131165301;
        public static final int details_image_soc_box = 2131165302;
        public static final int details_image_soc_lightning = 2131165303;
        public static final int device_btn_delete_nor = 2131165304;
        public static final int device_btn_delete_pre = 2131165305;
        public static final int device_icon_refresh = 2131165306;
        public static final int device_icon_refresh_rotating = 2131165307;
        public static final int device_icon_search = 2131165308;
        public static final int device_image_battery = 2131165309;
        public static final int device_image_default = 2131165310;
        public static final int edittext_bg = 2131165311;
        public static final int ic_launcher = 2131165318;
        public static final int level_list_green_red = 2131165325;
        public static final int login_btn_delete_nor = 2131165326;
        public static final int login_btn_delete_pre = 2131165327;
        public static final int logo = 2131165328;
        public static final int more_icon_cell = 2131165329;
        public static final int more_icon_edit = 2131165330;
        public static final int nav_icon_more = 2131165340;
        public static final int nav_icon_return = 2131165341;
        public static final int nav_logo = 2131165342;
        public static final int select_home_delecte = 2131165357;
        public static final int select_list_item_bg = 2131165358;
        public static final int select_more_delecte = 2131165359;
        public static final int shape_ble_search_bg = 2131165360;
        public static final int shape_common_toast_bg = 2131165361;
        public static final int shape_detai_item = 2131165362;
        public static final int shape_device_status = 2131165363;
        public static final int shape_event_item = 2131165364;
        public static final int shape_green_bg_circle = 2131165365;
        public static final int shape_green_bg_circle_8 = 2131165366;
        public static final int shape_list_item_bg = 2131165367;
        public static final int shape_loading_dialog_bg = 2131165368;
        public static final int shape_red_bg_circle = 2131165369;
        public static final int shape_red_bg_circle_8 = 2131165370;
        public static final int shape_uitc_left_bg = 2131165371;
        public static final int shape_uitc_right_bg = 2131165372;
        public static final int shape_white_bg_corner_16 = 2131165373;
        public static final int tab_icon_basic_nor = 2131165374;
        public static final int tab_icon_basic_sel = 2131165375;
        public static final int tab_icon_buy_nor = 2131165376;
        public static final int tab_icon_buy_sel = 2131165377;
        public static final int tab_icon_system_nor = 2131165378;
        public static final int tab_icon_system_sel = 2131165379;
        public static final int tab_icon_uitc_nor = 2131165380;
        public static final int tab_icon_uitc_sel = 2131165381;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int divider_px1 = 2131099789;
        public static final int dp0 = 2131099790;
        public static final int dp1 = 2131099791;
        public static final int dp10 = 2131099792;
        public static final int dp100 = 2131099793;
        public static final int dp101 = 2131099794;
        public static final int dp104 = 2131099795;
        public static final int dp11 = 2131099796;
        public static final int dp111 = 2131099797;
        public static final int dp114 = 2131099798;
        public static final int dp116 = 2131099799;
        public static final int dp117 = 2131099800;
        public static final int dp12 = 2131099801;
        public static final int dp120 = 2131099802;
        public static final int dp124 = 2131099803;
        public static final int dp125 = 2131099804;
        public static final int dp127 = 2131099805;
        public static final int dp13 = 2131099806;
        public static final int dp135 = 2131099807;
        public static final int dp136 = 2131099808;
        public static final int dp14 = 2131099809;
        public static final int dp140 = 2131099810;
        public static final int dp141 = 2131099811;
        public static final int dp142 = 2131099812;
        public static final int dp145 = 2131099813;
        public static final int dp147 = 2131099814;
        public static final int dp148 = 2131099815;
        public static final int dp149 = 2131099816;
        public static final int dp15 = 2131099817;
        public static final int dp150 = 2131099818;
        public static final int dp155 = 2131099819;
        public static final int dp159 = 2131099820;
        public static final int dp16 = 2131099821;
        public static final int dp160 = 2131099822;
        public static final int dp161 = 2131099823;
        public static final int dp163 = 2131099824;
        public static final int dp166 = 2131099825;
        public static final int dp17 = 2131099826;
        public static final int dp171 = 2131099827;
        public static final int dp177 = 2131099828;
        public static final int dp178 = 2131099829;
        public static final int dp18 = 2131099830;
        public static final int dp180 = 2131099831;
        public static final int dp184 = 2131099832;
        public static final int dp185 = 2131099833;
        public static final int dp19 = 2131099834;
        public static final int dp190 = 2131099835;
        public static final int dp192 = 2131099836;
        public static final int dp197 = 2131099837;
        public static final int dp2 = 2131099838;
        public static final int dp20 = 2131099839;
        public static final int dp200 = 2131099840;
        public static final int dp203 = 2131099841;
        public static final int dp205 = 2131099842;
        public static final int dp207 = 2131099843;
        public static final int dp21 = 2131099844;
        public static final int dp212 = 2131099845;
        public static final int dp22 = 2131099846;
        public static final int dp222 = 2131099847;
        public static final int dp223 = 2131099848;
        public static final int dp225 = 2131099849;
        public static final int dp23 = 2131099850;
        public static final int dp230 = 2131099851;
        public static final int dp235 = 2131099852;
        public static final int dp24 = 2131099853;
        public static final int dp240 = 2131099854;
        public static final int dp25 = 2131099855;
        public static final int dp250 = 2131099856;
        public static final int dp26 = 2131099857;
        public static final int dp260 = 2131099858;
        public static final int dp27 = 2131099859;
        public static final int dp28 = 2131099860;
        public static final int dp281 = 2131099861;
        public static final int dp286 = 2131099862;
        public static final int dp289 = 2131099863;
        public static final int dp29 = 2131099864;
        public static final int dp3 = 2131099865;
        public static final int dp30 = 2131099866;
        public static final int dp305 = 2131099867;
        public static final int dp31 = 2131099868;
        public static final int dp32 = 2131099869;
        public static final int dp33 = 2131099870;
        public static final int dp34 = 2131099871;
        public static final int dp340 = 2131099872;
        public static final int dp347 = 2131099873;
        public static final int dp35 = 2131099874;
        public static final int dp36 = 2131099875;
        public static final int dp360 = 2131099876;
        public static final int dp37 = 2131099877;
        public static final int dp375 = 2131099878;
        public static final int dp376 = 2131099879;
        public static final int dp38 = 2131099880;
        public static final int dp380 = 2131099881;
        public static final int dp384 = 2131099882;
        public static final int dp385 = 2131099883;
        public static final int dp388 = 2131099884;
        public static final int dp39 = 2131099885;
        public static final int dp4 = 2131099886;
        public static final int dp40 = 2131099887;
        public static final int dp42 = 2131099888;
        public static final int dp424 = 2131099889;
        public static final int dp43 = 2131099890;
        public static final int dp44 = 2131099891;
        public static final int dp45 = 2131099892;
        public static final int dp46 = 2131099893;
        public static final int dp47 = 2131099894;
        public static final int dp48 = 2131099895;
        public static final int dp49 = 2131099896;
        public static final int dp5 = 2131099897;
        public static final int dp50 = 2131099898;
        public static final int dp51 = 2131099899;
        public static final int dp52 = 2131099900;
        public static final int dp53 = 2131099901;
        public static final int dp55 = 2131099902;
        public static final int dp56 = 2131099903;
        public static final int dp58 = 2131099904;
        public static final int dp6 = 2131099905;
        public static final int dp60 = 2131099906;
        public static final int dp61 = 2131099907;
        public static final int dp62 = 2131099908;
        public static final int dp63 = 2131099909;
        public static final int dp64 = 2131099910;
        public static final int dp65 = 2131099911;
        public static final int dp66 = 2131099912;
        public static final int dp67 = 2131099913;
        public static final int dp68 = 2131099914;
        public static final int dp69 = 2131099915;
        public static final int dp7 = 2131099916;
        public static final int dp71 = 2131099917;
        public static final int dp72 = 2131099918;
        public static final int dp73 = 2131099919;
        public static final int dp74 = 2131099920;
        public static final int dp75 = 2131099921;
        public static final int dp76 = 2131099922;
        public static final int dp78 = 2131099923;
        public static final int dp8 = 2131099924;
        public static final int dp80 = 2131099925;
        public static final int dp81 = 2131099926;
        public static final int dp83 = 2131099927;
        public static final int dp84 = 2131099928;
        public static final int dp85 = 2131099929;
        public static final int dp87 = 2131099930;
        public static final int dp88 = 2131099931;
        public static final int dp89 = 2131099932;
        public static final int dp9 = 2131099933;
        public static final int dp90 = 2131099934;
        public static final int dp92 = 2131099935;
        public static final int dp95 = 2131099936;
        public static final int dp99 = 2131099937;
        public static final int dp_100 = 2131099938;
        public static final int dp_142 = 2131099939;
        public static final int dp_50 = 2131099940;
        public static final int dp_71 = 2131099941;
        public static final int line_spacing = 2131099958;
        public static final int sp10 = 2131100146;
        public static final int sp11 = 2131100147;
        public static final int sp12 = 2131100148;
        public static final int sp13 = 2131100149;
        public static final int sp14 = 2131100150;
        public static final int sp15 = 2131100151;
        public static final int sp16 = 2131100152;
        public static final int sp17 = 2131100153;
        public static final int sp18 = 2131100154;
        public static final int sp19 = 2131100155;
        public static final int sp20 = 2131100156;
        public static final int sp24 = 2131100157;
        public static final int sp30 = 2131100158;
        public static final int sp32 = 2131100159;
        public static final int sp36 = 2131100160;
        public static final int sp8 = 2131100161;
        public static final int sp_button = 2131100162;
        public static final int sp_top_title_bold = 2131100163;
        public static final int sp_top_title_hint = 2131100164;
        public static final int toolbar = 2131100171;

        private dimen() {
        }
    }

    public static final class color {
        public static final int black = 2131034142;
        public static final int circle_bg = 2131034158;
        public static final int circle_progress_bg = 2131034159;
        public static final int colorAccent = 2131034160;
        public static final int colorApp = 2131034161;
        public static final int colorLine = 2131034162;
        public static final int colorMainFont = 2131034163;
        public static final int colorPrimary = 2131034164;
        public static final int colorPrimaryDark = 2131034165;
        public static final int colorTitle = 2131034166;
        public static final int colorTitleFont = 2131034167;
        public static final int color_buy_top_bg = 2131034168;
        public static final int color_c2c2c2 = 2131034169;
        public static final int color_divider_line = 2131034170;
        public static final int color_divider_line_e4e6eb = 2131034171;
        public static final int color_home_search_bg = 2131034172;
        public static final int color_info_green = 2131034173;
        public static final int color_info_red = 2131034174;
        public static final int color_item_press = 2131034175;
        public static final int color_loading_dialog_bg = 2131034176;
        public static final int color_main_bottom_bg = 2131034177;
        public static final int color_page_6cb042 = 2131034178;
        public static final int color_page_bg = 2131034179;
        public static final int color_progress_bg = 2131034180;
        public static final int color_text_666666 = 2131034181;
        public static final int color_text_999999 = 2131034182;
        public static final int color_text_blue = 2131034183;
        public static final int color_text_blue_disable = 2131034184;
        public static final int color_text_disable = 2131034185;
        public static final int color_text_e6e6e6 = 2131034186;
        public static final int color_text_hint = 2131034187;
        public static final int color_text_normal = 2131034188;
        public static final int color_text_white = 2131034189;
        public static final int color_text_white_alpha_50 = 2131034190;
        public static final int color_uitc_left_bg = 2131034191;
        public static final int color_uitc_rigth_bg = 2131034192;
        public static final int device_status_bg = 2131034231;
        public static final int devie_table_bg = 2131034232;
        public static final int font_color_1 = 2131034239;
        public static final int font_color_2 = 2131034240;
        public static final int font_color_3 = 2131034241;
        public static final int font_color_4 = 2131034242;
        public static final int font_color_5 = 2131034243;
        public static final int font_color_6 = 2131034244;
        public static final int selector_for_home_tab_text = 2131034349;
        public static final int selector_text_blue = 2131034350;
        public static final int selector_text_button_white = 2131034351;
        public static final int selector_text_normal = 2131034352;
        public static final int variable_1 = 2131034369;
        public static final int variable_10 = 2131034370;
        public static final int variable_2 = 2131034371;
        public static final int variable_3 = 2131034372;
        public static final int variable_4 = 2131034373;
        public static final int variable_5 = 2131034374;
        public static final int variable_6 = 2131034375;
        public static final int variable_7 = 2131034376;
        public static final int variable_8 = 2131034377;
        public static final int variable_9 = 2131034378;
        public static final int white = 2131034379;

        private color() {
        }
    }

    public static final class attr {
        public static final int Batterybackground = 2130903040;
        public static final int Batterymax = 2130903041;
        public static final int Batteryprogress = 2130903042;
        public static final int ProgressColor = 2130903043;
        public static final int closeTogDrawable = 2130903197;
        public static final int closeTogEnabled = 2130903198;
        public static final int normal_color = 2130903525;
        public static final int passwordTogDrawableClose = 2130903536;
        public static final int passwordTogDrawableOpen = 2130903537;
        public static final int passwordTogEnabled = 2130903538;
        public static final int progress = 2130903556;
        public static final int progress_color = 2130903559;
        public static final int stroke_width = 2130903618;
        public static final int stroke_width_update = 2130903619;
        public static final int text = 2130903658;
        public static final int text_color = 2130903688;
        public static final int text_size = 2130903689;
        public static final int text_tip_size = 2130903690;
        public static final int tips = 2130903702;

        private attr() {
        }
    }

    public static final class anim {
        public static final int base_slide_in_alpha = 2130771980;
        public static final int base_slide_in_bottom = 2130771981;
        public static final int base_slide_in_right = 2130771982;
        public static final int base_slide_in_scale_center = 2130771983;
        public static final int base_slide_in_top = 2130771984;
        public static final int base_slide_out_alpha = 2130771985;
        public static final int base_slide_out_bottom = 2130771986;
        public static final int base_slide_out_scale_center = 2130771987;
        public static final int base_slide_out_top = 2130771988;
        public static final int rotate_loading_anim = 2130772016;

        private anim() {
        }
    }
}
