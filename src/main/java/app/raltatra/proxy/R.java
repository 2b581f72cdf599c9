package app.raltatra.proxy;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int ic_launcher = 2131165287;

        private drawable() {}
    }

    public static final class string {
        public static final int notification_msg = 2131624066;
        public static final int notification_title = 2131624067;

        private string() {}
    }
}
