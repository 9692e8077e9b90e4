package com.melladex.callme;

public final class R {
    public static final class array {
        public static final int operators_array = 0x7f060000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int i3 = 0x7f020000;
        public static final int ic_launcher = 0x7f020001;
    }
    public static final class id {
        public static final int adView = 0x7f080001;
        public static final int dovplat = 0x7f080003;
        public static final int exit = 0x7f080004;
        public static final int linearLayout1 = 0x7f080000;
        public static final int settings = 0x7f080002;
    }
    public static final class layout {
        public static final int main = 0x7f030000;
    }
    public static final class menu {
        public static final int icon_menu = 0x7f070000;
    }
    public static final class string {
        public static final int admob_publisher_id = 0x7f050004;
        public static final int app_name = 0x7f050001;
        public static final int ask_confirmation = 0x7f050002;
        public static final int hello = 0x7f050000;
        public static final int settings_save = 0x7f050003;
    }
    public static final class xml {
        public static final int settings = 0x7f040000;
    }
}
