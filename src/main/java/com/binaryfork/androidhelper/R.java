package com.binaryfork.androidhelper;

public final class R {
    public static final class dimen {
        public static int flowlayout_horizontal_padding = 2131492953;
        public static int flowlayout_vertical_padding = 2131492954;
    }

    public static final class drawable {
        public static int ic_launcher = 2130837704;
    }

    public static final class string {
        public static int app_name = 2131165230;
    }

    public static final class style {
        public static int AppBaseTheme = 2131361939;
        public static int AppTheme = 2131361940;
    }

    public static final class styleable {
        public static final int[] FlowLayout = { 16842927 };
        public static final int[] FlowLayout_Layout = { 16842931 };
        public static int FlowLayout_Layout_android_layout_gravity = 0;
        public static int FlowLayout_android_gravity = 0;
    }
}
