package com.quarozo.queen;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int baozi_bg=0x7f020000;
        public static final int icon=0x7f020001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int share_cancel=0x7f040003;
        public static final int share_complete=0x7f040001;
        public static final int share_failed=0x7f040002;
    }
    public static final class style {
        public static final int baozi_transparent=0x7f030000;
    }
}
