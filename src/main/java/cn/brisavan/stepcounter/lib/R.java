package cn.brisavan.stepcounter.lib;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static final int ic_notification_default = 0x7f0c000a;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0e003e;

        public static final int title_notification_bar = 0x7f0e0321;

        private string() {
        }
    }
}
