package com.pelrivia.utils;

public final class R {
    public static final class bool {
        public static final int abc_action_bar_embed_tabs=0x7f050000;
    }
    public static final class color {
        public static final int primary_text_default_material_dark=0x7f08000b;
        public static final int ripple_material_light=0x7f08000c;
        public static final int secondary_text_default_material_dark=0x7f08000d;
        public static final int secondary_text_default_material_light=0x7f08000e;
    }
    public static final class dimen {
        public static final int notification_large_icon_height=0x7f07000c;
        public static final int notification_large_icon_width=0x7f07000d;
        public static final int notification_subtext_size=0x7f070011;
    }
    public static final class drawable {
        public static final int notification_template_icon_bg=0x7f02003c;
    }
    public static final class id {
        public static final int action0=0x7f090019;
        public static final int action_divider=0x7f09001d;
        public static final int cancel_action=0x7f09001a;
        public static final int chronometer=0x7f090022;
        public static final int end_padder=0x7f090029;
        public static final int icon=0x7f090024;
        public static final int info=0x7f090023;
        public static final int line1=0x7f090000;
        public static final int line3=0x7f090001;
        public static final int media_actions=0x7f09001c;
        public static final int none=0x7f09000c;
        public static final int normal=0x7f090009;
        public static final int status_bar_latest_event_content=0x7f09001b;
        public static final int text=0x7f090002;
        public static final int text2=0x7f090003;
        public static final int time=0x7f090021;
        public static final int title=0x7f090004;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha=0x7f0a0000;
        public static final int status_bar_notification_info_maxnum=0x7f0a0002;
    }
    public static final class layout {
        public static final int notification_media_action=0x7f030003;
        public static final int notification_media_cancel_action=0x7f030004;
        public static final int notification_template_big_media=0x7f030005;
        public static final int notification_template_big_media_narrow=0x7f030007;
        public static final int notification_template_media=0x7f03000c;
        public static final int notification_template_part_chronometer=0x7f03000e;
        public static final int notification_template_part_time=0x7f03000f;
    }
    public static final class string {
        public static final int app_name=0x7f040018;
        public static final int status_bar_notification_info_overflow=0x7f040017;
    }
}
