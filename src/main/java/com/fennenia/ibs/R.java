package com.fennenia.ibs;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class drawable {
		public static final int cp_banner_app_kkids = 0x7f010000;
		public static final int cp_cross_promo_div = 0x7f010001;
		public static final int cp_cross_promo_kill = 0x7f010002;
		public static final int cp_cross_promo_topbar = 0x7f010003;
		public static final int ic_launcher = 0x7f010004;
		public static final int icon = 0x7f010005;
	}
	public static final class id {
		public static final int button1 = 0x7f020000;
		public static final int button2 = 0x7f020001;
		public static final int dialogTitle = 0x7f020002;
		public static final int doneButton = 0x7f020003;
		public static final int instructionText = 0x7f020004;
		public static final int listView1 = 0x7f020005;
		public static final int playButton = 0x7f020006;
		public static final int r1024_600 = 0x7f020007;
		public static final int r1280_720 = 0x7f020008;
		public static final int r1280_768 = 0x7f020009;
		public static final int r1280_800 = 0x7f02000a;
		public static final int r800_480 = 0x7f02000b;
		public static final int r960_540 = 0x7f02000c;
		public static final int recordButton = 0x7f02000d;
		public static final int relativeLayout1 = 0x7f02000e;
		public static final int relativeLayout2 = 0x7f02000f;
		public static final int sceneImage = 0x7f020010;
		public static final int stopButton = 0x7f020011;
		public static final int textView2 = 0x7f020012;
		public static final int toggleButton1 = 0x7f020013;
		public static final int verseText = 0x7f020014;
	}
	public static final class layout {
		public static final int main = 0x7f030000;
		public static final int music = 0x7f030001;
		public static final int music_list_items = 0x7f030002;
		public static final int record = 0x7f030003;
	}
	public static final class menu {
		public static final int main_menu = 0x7f040000;
	}
	public static final class string {
		public static final int app_name = 0x7f050000;
	}
	public static final class style {
		public static final int MyTheme = 0x7f060000;
		public static final int MyTheme2 = 0x7f060001;
		public static final int MyTheme3 = 0x7f060002;
	}
}
