package com.almero.clipboardhub;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int confirm_btn_bar_text_color_dark=0x7f070000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int btn_default_disabled_focused_holo_dark=0x7f020000;
        public static final int btn_default_disabled_holo_dark=0x7f020001;
        public static final int btn_default_focused_holo_dark=0x7f020002;
        public static final int btn_default_normal_holo_dark=0x7f020003;
        public static final int btn_default_pressed_holo_dark=0x7f020004;
        public static final int btn_divider_default_normal_holo_dark=0x7f020005;
        public static final int confirm_btn_background_dark=0x7f020006;
        public static final int frame_thumb_default_dark=0x7f020007;
        public static final int frame_thumb_disable_dark=0x7f020008;
        public static final int frame_thumb_focused_dark=0x7f020009;
        public static final int frame_thumb_pressed_dark=0x7f02000a;
        public static final int frame_thumb_selected_dark=0x7f02000b;
        public static final int ic_launcher=0x7f02000c;
        public static final int list_icon_clipboard_dark=0x7f02000d;
        public static final int pt_btn_cab_done_default_holo_dark=0x7f02000e;
        public static final int pt_btn_cab_done_default_holo_light=0x7f02000f;
        public static final int pt_btn_cab_done_focused_holo_dark=0x7f020010;
        public static final int pt_btn_cab_done_focused_holo_light=0x7f020011;
        public static final int pt_btn_cab_done_holo_dark=0x7f020012;
        public static final int pt_btn_cab_done_holo_light=0x7f020013;
        public static final int pt_btn_cab_done_pressed_holo_dark=0x7f020014;
        public static final int pt_btn_cab_done_pressed_holo_light=0x7f020015;
        public static final int pt_clipboard_content_bg=0x7f020016;
        public static final int pt_clipboard_contents_box_foc=0x7f020017;
        public static final int pt_clipboard_contents_box_pre=0x7f020018;
        public static final int pt_ic_cab_done_holo_dark=0x7f020019;
        public static final int pt_ic_cab_done_holo_light=0x7f02001a;
    }
    public static final class id {
        public static final int action_settings=0x7f090008;
        public static final int attach_framelayout=0x7f090005;
        public static final int attachment_close_button=0x7f090000;
        public static final int attachment_title=0x7f090001;
        public static final int clip_attach_image=0x7f090006;
        public static final int clip_attach_item_selector=0x7f090007;
        public static final int confirm_cancel=0x7f090003;
        public static final int confirm_done=0x7f090004;
        public static final int gridView1=0x7f090002;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int empty_main=0x7f030001;
        public static final int pt_clip_attachment_actionbar=0x7f030002;
        public static final int pt_clip_attachment_activity=0x7f030003;
        public static final int pt_clip_attachment_item_view=0x7f030004;
    }
    public static final class menu {
        public static final int empty_main=0x7f080000;
        public static final int main=0x7f080001;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int attachment_title_string=0x7f050005;
        public static final int cancel=0x7f05000a;
        public static final int copied_to_gallery=0x7f050008;
        public static final int hello_world=0x7f050002;
        public static final int ok=0x7f050009;
        public static final int seleted_max_item_noty=0x7f050006;
        public static final int seleted_max_item_noty_2=0x7f050007;
        public static final int title_activity_attach_clipboard_image=0x7f050004;
        public static final int title_activity_empty_main=0x7f050003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
