package com.briririo.blesdk;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131623998;

        private string() {
        }
    }
}
