package com.talveren.net.lib;

/** 自动生成的支持库 R. */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020114;
    };
    public static final class id {
        public static final int close_link=0x7f09031d;
        public static final int control_device=0x7f09031c;
        public static final int deviceInfo=0x7f09031b;
        public static final int diaodu=0x7f090318;
        public static final int login=0x7f090319;
        public static final int query_list=0x7f09031a;
    };
    public static final class layout {
        public static final int main_layout=0x7f0300cc;
    };
    public static final class raw {
        public static final int server=0x7f050004;
    };
    public static final class string {
        public static final int app_name=0x7f060000;
    };
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    };
}
