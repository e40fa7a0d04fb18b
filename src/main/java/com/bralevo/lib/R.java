package com.bralevo.lib;

public final class R {
    public static final class anim {
        public static final int progress_round = 2130968587;
    }

    public static final class attr {
        public static final int border_color = 2130771973;
        public static final int border_width = 2130771972;
        public static final int shape = 2130771980;
        public static final int svg_raw_resource = 2130771981;
    }

    public static final class color {
        public static final int main_blue = 2131427403;
    }

    public static final class drawable {
        public static final int back = 2130837511;
        public static final int ic_back_normal = 2130837787;
        public static final int ic_back_pressed = 2130837788;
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
    }

    public static final class id {
        public static final int ad_rl = 2131624304;
        public static final int adv_pager = 2131624305;
        public static final int base_title = 2131624159;
        public static final int circle = 2131623936;
        public static final int id_tv_loadingmsg = 2131624357;
        public static final int left_button = 2131624731;
        public static final int left_close_button = 2131624732;
        public static final int loadingImageView = 2131624356;
        public static final int rectangle = 2131623937;
        public static final int right_title = 2131624161;
        public static final int svg = 2131623938;
        public static final int viewGroup = 2131624306;
    }

    public static final class layout {
        public static final int activity_nts_basetitle = 2130903075;
        public static final int ad_cycle_view = 2130903103;
        public static final int customprogressdialog = 2130903121;
    }

    public static final class string {
        public static final int ad_url = 2131230982;
        public static final int app_key = 2131230985;
        public static final int app_name = 2131230986;
        public static final int appid = 2131230987;
        public static final int des_id = 2131231116;
        public static final int des_key = 2131231117;
        public static final int diy1 = 2131231120;
        public static final int diy2 = 2131231121;
        public static final int diy3 = 2131231122;
        public static final int home_url = 2131231156;
        public static final int main_manager_key = 2131231177;
        public static final int packageid = 2131231215;
    }

    public static final class style {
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
        public static final int[] CircleImageView = new int[]{R.attr.border_width, R.attr.border_color};
        public static final int CustomShapeImageView_shape = 0;
        public static final int CustomShapeImageView_svg_raw_resource = 1;
        public static final int[] CustomShapeImageView = new int[]{R.attr.shape, R.attr.svg_raw_resource};
    }
}
