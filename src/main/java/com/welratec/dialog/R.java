package com.welratec.dialog;

public final class R {
    public static final class id {
        public static int alertTitle=0x7f08016f;
        public static int contentPanel=0x7f080170;
        public static int customPanel=0x7f080172;
        public static int icon=0x7f080069;
        public static int ip_edit_text=0x7f08010b;
        public static int ip_text=0x7f08010a;
        public static int message=0x7f080171;
        public static int parentPanel=0x7f08016c;
        public static int titleDivider=0x7f0800f6;
        public static int title_template=0x7f08016e;
        public static int topPanel=0x7f08016d;
    }
    public static final class layout {
        public static int activity_main=0x7f03001e;
        public static int example_ip_address_layout=0x7f03003f;
        public static int welratec_dialog_layout=0x7f030081;
    }
    public static final class dimen {
        public static int padding_large=0x7f0c0024;
        public static int padding_medium=0x7f0c0023;
        public static int padding_small=0x7f0c0022;
    }
    public static final class style {
        public static int SnapchatTheme=0x7f0a0095;
    }
    public static final class string {
        public static int alert_image_content_description=0x7f070030;
        public static int app_name=0x7f07002e;
        public static int main_button_text=0x7f07002f;
    }
    public static final class drawable {
        public static int ic_action_search=0x7f0200b8;
        public static int ic_launcher=0x7f0200c8;
    }
}
