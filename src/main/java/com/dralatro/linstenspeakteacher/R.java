package com.dralatro.linstenspeakteacher;

public final class R {
    private R() {}
    public static final class anim {
        private anim() {}
        public static final int anim_rotate_forever = 0x7f01000c;
    }
    public static final class animator {
        private animator() {}
        public static final int selector_animator = 0x7f020020;
    }
    public static final class color {
        private color() {}
        public static final int base_red = 0x7f050021;
        public static final int black = 0x7f050022;
        public static final int purple_200 = 0x7f05023d;
        public static final int purple_500 = 0x7f05023e;
        public static final int purple_700 = 0x7f05023f;
        public static final int teal_200 = 0x7f050257;
        public static final int teal_700 = 0x7f050258;
        public static final int transparent = 0x7f05025e;
        public static final int white = 0x7f05025f;
    }
    public static final class dimen {
        private dimen() {}
        public static final int splash_screen_icon_height = 0x7f060234;
        public static final int splash_screen_icon_width = 0x7f060235;
        public static final int test_20_sp = 0x7f060241;
    }
    public static final class drawable {
        private drawable() {}
        public static final int bg_btn_cancel = 0x7f070058;
        public static final int bg_btn_continue = 0x7f070059;
        public static final int bg_dialog_wait_time = 0x7f07005a;
        public static final int bg_radius15_white = 0x7f07005b;
        public static final int edge_lightblue_radius25 = 0x7f07006b;
        public static final int ic_launcher_background = 0x7f07006e;
        public static final int ic_launcher_foreground = 0x7f07006f;
        public static final int network_button_bg = 0x7f070095;
        public static final int permission_item_transparent_divider = 0x7f0700a2;
        public static final int splash_screen = 0x7f0700bd;
    }
    public static final class id {
        private id() {}
        public static final int back_btn = 0x7f080059;
        public static final int back_img = 0x7f08005a;
        public static final int btn_back = 0x7f080069;
        public static final int btn_know = 0x7f08006a;
        public static final int cl_lunch_view = 0x7f080080;
        public static final int flush_btn = 0x7f0800d3;
        public static final int imageView = 0x7f0800ef;
        public static final int img_btn = 0x7f0800f0;
        public static final int interaction = 0x7f0800f4;
        public static final int loading_anima = 0x7f08010d;
        public static final int negative = 0x7f08014e;
        public static final int network_down = 0x7f08014f;
        public static final int permission_name = 0x7f08016c;
        public static final int permission_rational = 0x7f08016d;
        public static final int positive = 0x7f080170;
        public static final int progress = 0x7f080172;
        public static final int progress_bar = 0x7f080173;
        public static final int rational_root = 0x7f080178;
        public static final int rim = 0x7f08018f;
        public static final int scan_area = 0x7f080197;
        public static final int scroll_view = 0x7f0801ad;
        public static final int set_network_button = 0x7f0801bc;
        public static final int textView = 0x7f0801ff;
        public static final int tips = 0x7f08020a;
        public static final int title = 0x7f08020b;
        public static final int tv_dialog_content = 0x7f08021c;
        public static final int tv_dialog_title = 0x7f08021d;
        public static final int tv_negative_btn = 0x7f08021e;
        public static final int tv_positive_btn = 0x7f08021f;
        public static final int tv_title = 0x7f080220;
        public static final int v_lunch_center = 0x7f080226;
        public static final int web = 0x7f080230;
    }
    public static final class layout {
        private layout() {}
        public static final int activity_main = 0x7f0b001c;
        public static final int activity_scan = 0x7f0b001d;
        public static final int activity_web = 0x7f0b001e;
        public static final int dialog_alert = 0x7f0b002f;
        public static final int dialog_confirm_dialog = 0x7f0b0030;
        public static final int dialog_exit_tips = 0x7f0b0031;
        public static final int dialog_loading = 0x7f0b0032;
        public static final int network_down = 0x7f0b0061;
        public static final int request_permission_rationale = 0x7f0b0073;
        public static final int request_permission_rationale_item = 0x7f0b0074;
    }
    public static final class mipmap {
        private mipmap() {}
        public static final int flashlight_off = 0x7f0d0000;
        public static final int flashlight_on = 0x7f0d0001;
        public static final int ic_launcher = 0x7f0d0002;
        public static final int ic_launcher_round = 0x7f0d0003;
        public static final int icon_app = 0x7f0d0004;
        public static final int icon_back = 0x7f0d0005;
        public static final int icon_launch_center = 0x7f0d0006;
        public static final int icon_loading_white = 0x7f0d0007;
        public static final int icon_lunch_top = 0x7f0d0008;
        public static final int icon_whith_left_back = 0x7f0d0009;
        public static final int scan_area_edges = 0x7f0d000a;
        public static final int scan_photo = 0x7f0d000b;
        public static final int skill_net_error = 0x7f0d000e;
    }
    public static final class string {
        private string() {}
        public static final int app_name = 0x7f0f001c;
        public static final int network_down = 0x7f0f007f;
        public static final int network_set = 0x7f0f0080;
        public static final int network_toast = 0x7f0f0081;
    }
    public static final class style {
        private style() {}
        public static final int AppTheme = 0x7f100008;
        public static final int Theme_App = 0x7f1001e7;
        public static final int Theme_App_Starting = 0x7f1001e8;
        public static final int Theme_TestDemo = 0x7f100251;
    }
    public static final class xml {
        private xml() {}
        public static final int backup_rules = 0x7f120000;
        public static final int data_extraction_rules = 0x7f120001;
        public static final int provider_paths = 0x7f120003;
    }
}
