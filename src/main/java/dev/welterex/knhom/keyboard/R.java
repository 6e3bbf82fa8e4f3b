package dev.welterex.knhom.keyboard;

/**
 * Resource ids of the app.
 */
public final class R {
	private R() {}

	public final static class color {
		public static int icon_background = 0x7f010000;

		private color() {}
	}

	public final static class drawable {
		public static int ic_launcher_foreground = 0x7f020000;

		private drawable() {}
	}

	public final static class mipmap {
		public static int ic_launcher = 0x7f030000;

		private mipmap() {}
	}

	public final static class string {
		public static int app_name = 0x7f040000;
		public static int desc_close = 0x7f040001;
		public static int desc_delete = 0x7f040002;
		public static int desc_enter = 0x7f040003;
		public static int desc_mode = 0x7f040004;
		public static int desc_more = 0x7f040005;
		public static int desc_shift = 0x7f040006;
		public static int key_english = 0x7f040008;
		public static int key_khmer = 0x7f040009;
		public static int key_letters = 0x7f04000a;
		public static int key_symbols = 0x7f04000b;
		public static int more_title = 0x7f04000c;
		public static int settings_choose = 0x7f04000d;
		public static int settings_choose_summary = 0x7f04000e;
		public static int settings_clear = 0x7f04000f;
		public static int settings_clear_confirm = 0x7f040010;
		public static int settings_clear_summary = 0x7f040011;
		public static int settings_clear_yes = 0x7f040012;
		public static int settings_cleared = 0x7f040013;
		public static int settings_export = 0x7f040014;
		public static int settings_export_summary = 0x7f040015;
		public static int settings_exported = 0x7f040016;
		public static int settings_failed = 0x7f040017;
		public static int settings_import = 0x7f040018;
		public static int settings_import_bad = 0x7f040019;
		public static int settings_import_summary = 0x7f04001a;
		public static int settings_imported = 0x7f04001b;
		public static int settings_turn_on = 0x7f04001c;
		public static int settings_turn_on_summary = 0x7f04001d;
		public static int space = 0x7f04001e;
		public static int space_picks = 0x7f04001f;
		public static int strip_english = 0x7f040020;
		public static int strip_hint = 0x7f040021;
		public static int strip_no_match = 0x7f040022;
		public static int subtype_label = 0x7f040023;
		public static int use_word = 0x7f040024;
		public static int wrong_word = 0x7f040025;
		public static int wrong_word_hint = 0x7f040026;

		private string() {}
	}

	public final static class style {
		public static int Theme_Knhom_Settings = 0x7f050000;

		private style() {}
	}

	public final static class xml {
		public static int method = 0x7f060000;

		private xml() {}
	}
}
