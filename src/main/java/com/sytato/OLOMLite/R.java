package com.sytato.OLOMLite;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int icon_lite=0x7f020001;
    }
    public static final class id {
        public static final int mainLayout=0x7f060000;
        public static final int txtView=0x7f060001;

        public static final int forget = 0x7f060002;
        public static final int report = 0x7f060003;
        public static final int close = 0x7f060004;
    }
    public static final class layout {
        public static final int main=0x7f030001;

        public static final int crashhandler = 0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
        public static final int app_name_lite=0x7f050002;

        public static final int bug_report_email = 0x7f050003;

        public static final int crash_subject = 0x7f050004;

        public static final int crash_preamble = 0x7f050005;
        public static final int crashtitle = 0x7f050006;

        public static final int crashed = 0x7f050007;
        public static final int report = 0x7f050008;
        public static final int close = 0x7f050009;
        public static final int clear_state = 0x7f05000a;
        public static final int getting_log = 0x7f05000b;

        public static final int starting_email = 0x7f05000c;

        public static final int get_log_failed = 0x7f05000d;
    }
    public static final class raw {
        public static final int logo=0x7f040000;
    }
}
