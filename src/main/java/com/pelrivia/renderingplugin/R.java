package com.pelrivia.renderingplugin;

public final class R {
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }
    public static final class color {
        public static final int primary_text_default_material_dark = 2131230731;
        public static final int ripple_material_light = 2131230732;
        public static final int secondary_text_default_material_dark = 2131230733;
        public static final int secondary_text_default_material_light = 2131230734;
    }
    public static final class dimen {
        public static final int notification_large_icon_height = 2131165196;
        public static final int notification_large_icon_width = 2131165197;
        public static final int notification_subtext_size = 2131165201;
    }
    public static final class drawable {
        public static final int notification_template_icon_bg = 2130837564;
    }
    public static final class id {
        public static final int action0 = 2131296281;
        public static final int action_divider = 2131296285;
        public static final int cancel_action = 2131296282;
        public static final int chronometer = 2131296290;
        public static final int end_padder = 2131296297;
        public static final int icon = 2131296292;
        public static final int info = 2131296291;
        public static final int line1 = 2131296256;
        public static final int line3 = 2131296257;
        public static final int media_actions = 2131296284;
        public static final int none = 2131296268;
        public static final int normal = 2131296265;
        public static final int status_bar_latest_event_content = 2131296283;
        public static final int text = 2131296258;
        public static final int text2 = 2131296259;
        public static final int time = 2131296289;
        public static final int title = 2131296260;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361792;
        public static final int status_bar_notification_info_maxnum = 2131361794;
    }
    public static final class layout {
        public static final int notification_media_action = 2130903043;
        public static final int notification_media_cancel_action = 2130903044;
        public static final int notification_template_big_media = 2130903045;
        public static final int notification_template_big_media_narrow = 2130903047;
        public static final int notification_template_media = 2130903052;
        public static final int notification_template_part_chronometer = 2130903054;
        public static final int notification_template_part_time = 2130903055;
    }
    public static final class string {
        public static final int status_bar_notification_info_overflow = 2130968599;
    }
}
