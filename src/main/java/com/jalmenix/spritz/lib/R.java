package com.jalmenix.spritz.lib;

public final class R {
    public static final class attr {
        public static final int clickControls = 0x7f01007b;
    }
    public static final class color {
        public static final int pivot_text = 0x7f05000d;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f020072;
    }
    public static final class string {
        public static final int app_name = 0x7f070028;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0b0084;
        public static final int PivotLetter = 0x7f0b0083;
    }
    public static final class styleable {
        /** Attributes that can be used with a SpritzerTextView.
       @see #SpritzerTextView_clickControls
         */
        public static final int[] SpritzerTextView = {
            0x7f01007b
        };
        /**
          <p>This symbol is the offset where the {@link com.jalmenix.spritz.lib.R.attr#clickControls}
          attribute's value can be found in the {@link #SpritzerTextView} array.
         */
        public static final int SpritzerTextView_clickControls = 0;
    }
}
