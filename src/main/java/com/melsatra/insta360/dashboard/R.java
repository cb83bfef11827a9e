package com.melsatra.insta360.dashboard;

public final class R {


    private R() {
    }

    public static final class layout {

        public static final int view_dash_board = 0x7f0b01db;

        private layout() {
        }
    }

    public static final class id {

        public static final int bottom_elevation = 0x7f0900d3;
        public static final int bottom_elevation_title = 0x7f0900d4;
        public static final int bottom_slope = 0x7f0900d8;
        public static final int bottom_slope_title = 0x7f0900d9;
        public static final int direction_img = 0x7f090288;
        public static final int direction_tv = 0x7f090289;
        public static final int distance_tv = 0x7f09028e;
        public static final int left_elevation = 0x7f0903ba;
        public static final int left_elevation_title = 0x7f0903bb;
        public static final int left_latitude = 0x7f0903bc;
        public static final int left_longitude = 0x7f0903bd;
        public static final int left_slope = 0x7f0903be;
        public static final int left_slope_title = 0x7f0903bf;
        public static final int no_gps_data = 0x7f090468;
        public static final int speed_view = 0x7f090688;
        public static final int top_latitude = 0x7f0906ec;
        public static final int top_longitude = 0x7f0906ee;
        public static final int track_view = 0x7f0906fc;

        private id() {
        }
    }

    public static final class style {
        public static final int dash_board_text_bold = 0x7f1101cc;
        public static final int dash_board_text_normal = 0x7f1101cd;

        private style() {
        }
    }

    public static final class drawable {
        public static final int ic_dashboard_realtime_direction = 0x7f08028c;
        public static final int ic_dashboard_realtime_elevation = 0x7f08028d;
        public static final int ic_dashboard_realtime_grade = 0x7f08028e;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f10007e;

        private string() {
        }
    }

}
