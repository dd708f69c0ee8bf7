package chat.nengli.athena_app_flutter;

public final class R {

    private R() {
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131886116;
    }

    public static final class style {
        private style() {}

        public static int LaunchTheme  = 2131951813;
        public static int NormalTheme = 2131951814;
    }

    public static final class drawable {
        private drawable() {}

        public static int android12branding = 2131230799;
        public static int android12splash   = 2131230800;
        public static int background        = 2131230820;
        public static int branding        = 2131230821;
        public static int launch_background = 2131230946;
        public static int splash      = 2131230962;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131689472;
    }
}
