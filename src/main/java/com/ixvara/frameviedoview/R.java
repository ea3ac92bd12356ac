package com.ixvara.frameviedoview;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int slf4android_email_extra_text = 2131689817;
        public static final int slf4android_email_subject = 2131689818;

        private string() {
        }
    }
}
