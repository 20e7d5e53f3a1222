package com.meldefen.quiz;

public final class R {
    private R() {}
    public static final class id {
        private id() {}
        public static int webview_exam = 2131231218;
        public static int layout_blocker = 2131230959;
        public static int btn_hidden_exit = 2131230819;
        public static int header_banner = 2131230933;
        public static int tv_title = 2131231203;
        public static int tv_subtitle = 2131231202;
        public static int card_config = 2131230826;
        public static int et_server_url = 2131230903;
        public static int et_supervisor_password = 2131230904;
        public static int btn_discover_server = 2131230818;
        public static int indicator_device_owner = 2131230949;
        public static int tv_device_owner_status = 2131231201;
        public static int btn_start_exam = 2131230821;
        public static int btn_retry_check = 2131230820;
    }
    public static final class layout {
        private layout() {}
        public static int activity_exam = 2131427356;
        public static int activity_main = 2131427357;
    }
    public static final class drawable {
        private drawable() {}
        public static int btn_primary = 2131165310;
        public static int bg_gradient = 2131165305;
        public static int input_border = 2131165332;
    }
    public static final class xml {
        private xml() {}
        public static int device_admin_receiver = 2131820544;
    }
    public static final class style {
        private style() {}
        public static int Theme_MeldeFenQuiz = 2131690023;
    }
    public static final class string {
        private string() {}
        public static int status_title = 2131624110;
        public static int status_device_owner_active = 2131624108;
        public static int status_device_owner_inactive = 2131624109;
        public static int device_owner_guide = 2131623981;
        public static int setup_subtitle = 2131624103;
        public static int label_server_url = 2131623992;
        public static int hint_server_url = 2131623988;
        public static int app_name = 2131623964;
        public static int label_supervisor_password = 2131623993;
        public static int hint_supervisor_password = 2131623989;
        public static int btn_start_exam = 2131623974;
        public static int setup_title = 2131624104;
        public static int block_dex_desc = 2131623966;
        public static int device_admin_label = 2131623980;
        public static int device_admin_description = 2131623979;
        public static int block_dex_title = 2131623967;
    }
    public static final class color {
        private color() {}
        public static int primary = 2131034864;
        public static int primary_dark = 2131034865;
        public static int accent = 2131034137;
        public static int primary_light = 2131034868;
        public static int card_bg = 2131034157;
        public static int text_primary = 2131034888;
        public static int text_secondary = 2131034889;
        public static int success = 2131034881;
        public static int danger = 2131034162;
        public static int warning = 2131034892;
        public static int border = 2131034148;
        public static int bg_dark = 2131034146;
        public static int bg_light = 2131034147;
    }
}
