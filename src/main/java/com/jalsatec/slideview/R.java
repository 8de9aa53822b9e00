package com.jalsatec.slideview;

public final class R {
    private R() {}

    public static final class attr {
        public static final int sv_alert_send_color = 0x7f030255;

        public static final int sv_alert_send_type = 0x7f030256;

        public static final int sv_animateSlideText = 0x7f030257;

        public static final int sv_buttonBackgroundColor = 0x7f030258;

        public static final int sv_buttonImage = 0x7f030259;

        public static final int sv_buttonImageDisabled = 0x7f03025a;

        public static final int sv_drill_alert_send_color = 0x7f03025b;

        public static final int sv_reverseSlide = 0x7f03025c;

        public static final int sv_slideBackgroundColor = 0x7f03025d;

        public static final int sv_slideCompleteThumbResId = 0x7f03025e;

        public static final int sv_slideText = 0x7f03025f;

        public static final int sv_slideTextColor = 0x7f030260;

        public static final int sv_slideTextSize = 0x7f030261;

        public static final int sv_strokeColor = 0x7f030262;

        private attr() {}
    }

    public static final class color {
        public static final int sv_button_color_default = 0x7f050259;

        public static final int sv_slider_color_default = 0x7f05025a;

        public static final int sv_stroke_color_default = 0x7f05025b;

        private color() {}
    }

    public static final class drawable {
        public static final int circle_blue_thumb = 0x7f0700c6;

        public static final int circle_red_thumb = 0x7f0700c7;

        public static final int rotate_sending_icon = 0x7f07022e;

        public static final int sending_icon = 0x7f070240;

        public static final int slide_blue_arrow = 0x7f07024c;

        public static final int slide_loading = 0x7f07024d;

        public static final int slide_red_arrow = 0x7f07024e;

        public static final int sv_ic_chevron_double_right = 0x7f07025f;

        public static final int sv_ic_chevron_double_right_white = 0x7f070260;

        public static final int sv_thumb = 0x7f070261;

        public static final int sv_view_bg = 0x7f070262;

        public static final int touch_blue_thumb = 0x7f070275;

        public static final int touch_red_thumb = 0x7f070276;

        private drawable() {}
    }

    public static final class dimen {
        public static final int slide_thumb_height = 0x7f06025a;

        public static final int slide_thumb_icon_bottom = 0x7f06025b;

        public static final int slide_thumb_icon_left = 0x7f06025c;

        public static final int slide_thumb_icon_radius = 0x7f06025d;

        public static final int slide_thumb_icon_right = 0x7f06025e;

        public static final int slide_thumb_icon_top = 0x7f06025f;

        public static final int slide_thumb_icon_width = 0x7f060260;

        public static final int thumb_offset = 0x7f060296;

        public static final int touch_slide_thumb_icon_left = 0x7f0602ba;

        public static final int touch_slide_thumb_icon_radius = 0x7f0602bb;

        public static final int touch_slide_thumb_icon_right = 0x7f0602bc;

        private dimen() {}
    }

    public static final class id {
        public static final int buttonBackground = 0x7f080104;

        public static final int buttonImage = 0x7f080106;

        public static final int sv_slider = 0x7f080790;

        public static final int sv_text = 0x7f080791;

        private id() {}
    }

    public static final class layout {
        public static final int sv_slide_view = 0x7f0b0271;

        private layout() {}
    }

    public static final class styleable {
        public static final int[] SlideView = {
            0x7f030255, 0x7f030256, 0x7f030257, 0x7f030258,
            0x7f030259, 0x7f03025a, 0x7f03025b, 0x7f03025c,
            0x7f03025d, 0x7f03025e, 0x7f03025f, 0x7f030260,
            0x7f030261, 0x7f030262
        };

        public static final int SlideView_sv_alert_send_color = 0;

        public static final int SlideView_sv_alert_send_type = 1;

        public static final int SlideView_sv_animateSlideText = 2;

        public static final int SlideView_sv_buttonBackgroundColor = 3;

        public static final int SlideView_sv_buttonImage = 4;

        public static final int SlideView_sv_buttonImageDisabled = 5;

        public static final int SlideView_sv_drill_alert_send_color = 6;

        public static final int SlideView_sv_reverseSlide = 7;

        public static final int SlideView_sv_slideBackgroundColor = 8;

        public static final int SlideView_sv_slideCompleteThumbResId = 9;

        public static final int SlideView_sv_slideText = 10;

        public static final int SlideView_sv_slideTextColor = 11;

        public static final int SlideView_sv_slideTextSize = 12;

        public static final int SlideView_sv_strokeColor = 13;

        private styleable() {}
    }
}
