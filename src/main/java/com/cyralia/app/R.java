package com.cyralia.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black=0x7f060021;
        public static int blue=0x7f060022;
        public static int white=0x7f0602f0;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_episodes=0x7f080079;
        public static int brown_yellow_button_background=0x7f08007a;
        public static int edit_text_border=0x7f080088;
        public static int error_image=0x7f080089;
        public static int ic_launcher_background=0x7f0800dd;
        public static int light_blue_button_background=0x7f0800e6;
        public static int placeholder=0x7f08012f;

        private drawable() {
        }
    }

    public static final class id {
        public static int activeCodeInput=0x7f0a0046;
        public static int activeInfoMsg=0x7f0a0047;
        public static int bottomTip=0x7f0a0061;
        public static int btnActivate=0x7f0a0066;
        public static int btnBack=0x7f0a0067;
        public static int btnPlaylist=0x7f0a0068;
        public static int btnSettings=0x7f0a0069;
        public static int btnUrl1=0x7f0a006a;
        public static int btnUrl2=0x7f0a006b;
        public static int btnUrl3=0x7f0a006c;
        public static int etActivationCode=0x7f0a00bf;
        public static int guideline=0x7f0a0111;
        public static int ivCardView=0x7f0a0127;
        public static int ivCoverInner=0x7f0a0128;
        public static int linearLayout2=0x7f0a0133;
        public static int main=0x7f0a0137;
        public static int playerView=0x7f0a01a8;
        public static int privacyPolicy=0x7f0a01ad;
        public static int recyclerView=0x7f0a01b3;
        public static int recyclerViewPlaylist=0x7f0a01b4;
        public static int setupBtnBack=0x7f0a01d4;
        public static int tabContainer=0x7f0a01fe;
        public static int tabLayout=0x7f0a01ff;
        public static int textViewVideoName=0x7f0a0215;
        public static int tvEpisodes=0x7f0a0230;
        public static int tvName=0x7f0a0231;
        public static int viewPager=0x7f0a0239;
        public static int volumeSeekBar=0x7f0a0242;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main=0x7f0d001c;
        public static int activity_settings=0x7f0d001d;
        public static int activity_video_player=0x7f0d001e;
        public static int fragment_category=0x7f0d003a;
        public static int item_category=0x7f0d003b;
        public static int item_video=0x7f0d003c;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher=0x7f0f0000;
        public static int ic_launcher_foreground=0x7f0f0001;
        public static int ic_launcher_round=0x7f0f0002;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name=0x7f11001c;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_Bbkt_android=0x7f120059;
        public static int BrownYellowButton=0x7f120120;
        public static int LightBlueButton=0x7f120144;
        public static int TabTextStyle=0x7f1201b6;
        public static int Theme_Bbkt_android=0x7f12024a;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules=0x7f140000;
        public static int data_extraction_rules=0x7f140001;
        public static int network_security_config=0x7f140002;

        private xml() {
        }
    }
}
