package com.android.packagelib;

public final class R {
    public static final class anim {
        public static final int dialog_dismiss = 2130968579;
        public static final int dialog_show = 2130968580;
        public static final int progress_round = 2130968587;
        public static final int reverse_anim = 2130968594;
        public static final int rotating = 2130968595;
        public static final int spinner = 2130968600;
    }

    public static final class array {
        public static final int jazzy_effects = 2131296257;
    }

    public static final class attr {
        public static final int border_color = 2130771973;
        public static final int border_width = 2130771972;
        public static final int fadeEnabled1 = 2130771986;
        public static final int outlineColor = 2130771988;
        public static final int outlineEnabled = 2130771987;
        public static final int shape = 2130771980;
        public static final int style = 2130771985;
        public static final int svg_raw_resource = 2130771981;
    }

    public static final class color {
        public static final int Gray = 2131427328;
        public static final int Gray_stroke = 2131427329;
        public static final int bgColor = 2131427330;
        public static final int black = 2131427331;
        public static final int black_drak = 2131427333;
        public static final int black_light = 2131427334;
        public static final int c_ffbd3e = 2131427360;
        public static final int c_progressbarBg = 2131427361;
        public static final int dialogColor = 2131427379;
        public static final int dialogTxtColor = 2131427380;
        public static final int gray = 2131427385;
        public static final int green = 2131427388;
        public static final int holo_blue = 2131427398;
        public static final int light_blue = 2131427399;
        public static final int listGray = 2131427400;
        public static final int listItem = 2131427401;
        public static final int main_blue = 2131427403;
        public static final int newsInfoList = 2131427409;
        public static final int red = 2131427411;
        public static final int typeBlack = 2131427418;
        public static final int white = 2131427420;
        public static final int white_grey = 2131427421;
        public static final int white_ligght = 2131427422;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
        public static final int padding10 = 2131165222;
    }

    public static final class drawable {
        public static final int back = 2130837511;
        public static final int dialog_background = 2130837702;
        public static final int dialog_selector = 2130837705;
        public static final int dialog_selector_left = 2130837706;
        public static final int dialog_selector_right = 2130837707;
        public static final int empty_photo = 2130837761;
        public static final int ic_back_normal = 2130837787;
        public static final int ic_back_pressed = 2130837788;
        public static final int ic_launcher = 2130837794;
        public static final int load_failed = 2130837820;
        public static final int load_succeed = 2130837821;
        public static final int loading = 2130837822;
        public static final int menu_background = 2130837849;
        public static final int menudialog_bottom2_selector = 2130837850;
        public static final int menudialog_bottom_selector = 2130837851;
        public static final int menudialog_center_selector = 2130837852;
        public static final int menudialog_top_selector = 2130837853;
        public static final int page_indicator_select = 2130837902;
        public static final int page_indicator_unselect = 2130837903;
        public static final int progress_1 = 2130837922;
        public static final int progress_2 = 2130837923;
        public static final int progress_3 = 2130837924;
        public static final int progress_4 = 2130837925;
        public static final int progress_5 = 2130837926;
        public static final int progress_6 = 2130837927;
        public static final int progress_7 = 2130837928;
        public static final int progress_8 = 2130837929;
        public static final int progress_custom_bg = 2130837930;
        public static final int pull_icon_big = 2130837931;
        public static final int pullup_icon_big = 2130837932;
        public static final int refresh_failed = 2130837950;
        public static final int refresh_succeed = 2130837951;
        public static final int refreshing = 2130837952;
        public static final int shadow = 2130838011;
        public static final int spinner_0 = 2130838037;
        public static final int spinner_1 = 2130838038;
        public static final int spinner_10 = 2130838039;
        public static final int spinner_11 = 2130838040;
        public static final int spinner_2 = 2130838041;
        public static final int spinner_3 = 2130838042;
        public static final int spinner_4 = 2130838043;
        public static final int spinner_5 = 2130838044;
        public static final int spinner_6 = 2130838045;
        public static final int spinner_7 = 2130838046;
        public static final int spinner_8 = 2130838047;
        public static final int spinner_9 = 2130838048;
        public static final int stroke_dialog = 2130838055;
        public static final int stroke_dialog_down = 2130838056;
        public static final int stroke_dialog_down_left = 2130838057;
        public static final int stroke_dialog_down_right = 2130838058;
    }

    public static final class id {
        public static final int accordion = 2131623939;
        public static final int ad_rl = 2131624304;
        public static final int adv_pager = 2131624305;
        public static final int base_title = 2131624159;
        public static final int cancel = 2131624368;
        public static final int circle = 2131623936;
        public static final int confirm = 2131624370;
        public static final int cubein = 2131623940;
        public static final int cubeout = 2131623941;
        public static final int dialogLayout = 2131624390;
        public static final int divider = 2131624369;
        public static final int divider1 = 2131624366;
        public static final int fliphorizontal = 2131623942;
        public static final int flipvertical = 2131623943;
        public static final int head_view = 2131624649;
        public static final int id_tv_loadingmsg = 2131624357;
        public static final int image_icon = 2131624662;
        public static final int img_setting = 2131624664;
        public static final int iv_background = 2131624654;
        public static final int iv_icon = 2131624592;
        public static final int iv_shadow = 2131624655;
        public static final int layout_info = 2131624657;
        public static final int layout_left_menu = 2131624658;
        public static final int layout_right_menu = 2131624661;
        public static final int layout_setting = 2131624659;
        public static final int loadingImageView = 2131624356;
        public static final int loading_icon = 2131624596;
        public static final int loadmore_view = 2131624594;
        public static final int loadstate_iv = 2131624598;
        public static final int loadstate_tv = 2131624597;
        public static final int message = 2131624644;
        public static final int ok = 2131624367;
        public static final int point = 2131624364;
        public static final int pull_icon = 2131624650;
        public static final int pullup_icon = 2131624595;
        public static final int rectangle = 2131623937;
        public static final int refreshing_icon = 2131624651;
        public static final int right_title = 2131624161;
        public static final int rl_left_menu = 2131624656;
        public static final int rl_right_menu = 2131624660;
        public static final int rotatedown = 2131623944;
        public static final int rotateup = 2131623945;
        public static final int spinnerImageView = 2131624643;
        public static final int stack = 2131623946;
        public static final int standard = 2131623947;
        public static final int state_iv = 2131624653;
        public static final int state_tv = 2131624652;
        public static final int svg = 2131623938;
        public static final int tablet = 2131623948;
        public static final int title = 2131623961;
        public static final int toast = 2131624365;
        public static final int tv_dengji = 2131624663;
        public static final int tv_title = 2131624035;
        public static final int tv_username = 2131624372;
        public static final int txt_setting = 2131624665;
        public static final int viewGroup = 2131624306;
        public static final int zoomin = 2131623949;
        public static final int zoomout = 2131623950;
    }

    public static final class layout {
        public static final int activity_nts_basetitle = 2130903075;
        public static final int ad_cycle_view = 2130903103;
        public static final int customprogressdialog = 2130903121;
        public static final int dialog = 2130903123;
        public static final int dialog_radio = 2130903129;
        public static final int jazzyviewpager = 2130903162;
        public static final int load_more = 2130903169;
        public static final int progress_custom = 2130903184;
        public static final int refresh_head = 2130903186;
        public static final int residemenu = 2130903187;
        public static final int residemenu_info = 2130903188;
        public static final int residemenu_item = 2130903189;
        public static final int residemenu_setting = 2130903190;
    }

    public static final class string {
        public static final int ad_url = 2131230982;
        public static final int app_key = 2131230985;
        public static final int app_name = 2131230986;
        public static final int appid = 2131230987;
        public static final int cancel = 2131230858;
        public static final int confirm = 2131231057;
        public static final int des_id = 2131231116;
        public static final int des_key = 2131231117;
        public static final int diy1 = 2131231120;
        public static final int diy2 = 2131231121;
        public static final int diy3 = 2131231122;
        public static final int home_url = 2131231156;
        public static final int load_fail = 2131231170;
        public static final int load_succeed = 2131231171;
        public static final int loading = 2131231172;
        public static final int main_manager_key = 2131231177;
        public static final int packageid = 2131231215;
        public static final int password = 2131230923;
        public static final int pointMessage = 2131231224;
        public static final int pull_to_refresh = 2131231443;
        public static final int pullup_to_load = 2131231444;
        public static final int push_api_key = 2131231445;
        public static final int refresh_fail = 2131231452;
        public static final int refresh_succeed = 2131231453;
        public static final int refreshing = 2131231454;
        public static final int release_to_load = 2131231455;
        public static final int release_to_refresh = 2131231456;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099657;
        public static final int Custom_Progress = 2131099661;
        public static final int CustomDialog = 2131099659;
        public static final int CustomProgressDialog = 2131099660;
        public static final int DialogStyle = 2131099662;
        public static final int dialogAnim = 2131099678;
        public static final int divider_horizontal = 2131099679;
        public static final int divider_vertical = 2131099680;
    }

    public static final class styleable {
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_width = 0;
        public static final int[] CircleImageView = {2130771972, 2130771973};
        public static final int CustomShapeImageView_shape = 0;
        public static final int CustomShapeImageView_svg_raw_resource = 1;
        public static final int[] CustomShapeImageView = {2130771980, 2130771981};
        public static final int JazzyViewPager_fadeEnabled1 = 1;
        public static final int JazzyViewPager_outlineColor = 3;
        public static final int JazzyViewPager_outlineEnabled = 2;
        public static final int JazzyViewPager_style = 0;
        public static final int[] JazzyViewPager = {2130771985, 2130771986, 2130771987, 2130771988};
    }
}
