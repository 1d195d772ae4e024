package com.dratevik.android.testentry;

public final class R {
    public static final class string {
        public static final int hintText=2131099693;
        public static final int messageText=2131099691;
        public static final int titleText=2131099692;
    }
    public static final class menu {
        public static final int optionsMenu=2131623936;
    }
    public static final class layout {
        public static final int caseLayout=2130903261;
        public static final int groupLayout=2130903262;
        public static final int entryLayout=2130903263;
    }
    public static final class id {
        public static final int rootView=2131428310;
        public static final int caseButton=2131428162;
        public static final int entryContainer=2131428164;
        public static final int groupContainer=2131427657;
        public static final int groupTitle=2131428163;
    }
    public static final class dimen {
        public static final int paddingSmall=2131230738;
        public static final int paddingLarge=2131230739;
    }
}
