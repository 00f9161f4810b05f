package com.rendaria.patternview;

public final class R {
	public static final class attr {
		public static final int pl_aspect = 2130771987;
		public static final int pl_errorColor = 2130771989;
		public static final int pl_regularColor = 2130771988;
		public static final int pl_successColor = 2130771990;
		public static final int patternViewStyle = 2130771991;
	}
	public static final class dimen {
		public static final int pl_pattern_dot_line_width = 2131296263;
	}
	public static final class drawable {
		public static final int ic_launcher = 2130838134;
	}
	public static final class id {
		public static final int lock_height = 2131427365;
		public static final int lock_width = 2131427366;
		public static final int square = 2131427367;
		public static final int pl_pattern = 2131427574;
	}
	public static final class layout {
		public static final int activity_patternview_main = 2130903112;
	}
	public static final class string {
		public static final int action_settings = 2131165296;
		public static final int app_name = 2131165271;
		public static final int hello_world = 2131165295;
	}
	public static final class styleable {
		public static final int[] PatternLockTheme = { 2130771991 };
		public static final int PatternLockTheme_patternViewStyle = 0;
		public static final int[] PatternView = { 2130771987, 2130771988, 2130771989, 2130771990 };
		public static final int PatternView_pl_aspect = 0;
		public static final int PatternView_pl_errorColor = 2;
		public static final int PatternView_pl_regularColor = 1;
		public static final int PatternView_pl_successColor = 3;
	}
}
