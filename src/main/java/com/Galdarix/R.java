package com.Galdarix;

public final class R {
	public static final class attr {
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f050000;
		public static final int activity_vertical_margin = 0x7f050001;
	}

	public static final class drawable {
		public static final int icon = 0x7f020000;
		public static final int push = 0x7f020001;
		public static final int settings = 0x7f020002;
		public static final int splash = 0x7f020003;
	}

	public static final class id {
		public static final int container = 0x7f070000;
		public static final int pdf_loading = 0x7f070001;
	}

	public static final class layout {
		public static final int activity_browse_pdf = 0x7f030000;
		public static final int fragment_browse_pd = 0x7f030001;
	}

	public static final class string {

		public static final int OKTitleWLServerUrl = 0x7f060009;
		public static final int app_name = 0x7f060000;
		public static final int cancel = 0x7f060004;
		public static final int changeServerAddress = 0x7f06000d;
		public static final int close = 0x7f060003;
		public static final int directUpdateDownloadingMessage = 0x7f060012;
		public static final int downloadingWebResourcesMessage = 0x7f060011;
		public static final int error = 0x7f060002;
		public static final int errorInvalidWLServerUrl = 0x7f06000b;
		public static final int hello_world = 0x7f060017;
		public static final int kb = 0x7f060013;
		public static final int networkSettingsTitleWLServerUrl = 0x7f060008;
		public static final int push_notification_title = 0x7f060001;
		public static final int serverAddress = 0x7f06000c;
		public static final int summaryWLServerUrl = 0x7f060006;
		public static final int titleInvalidWLServerUrl = 0x7f06000a;
		public static final int titleWLServerUrl = 0x7f060007;
		public static final int title_activity_browse_pdf = 0x7f060016;
		public static final int wlAppIdTitle = 0x7f06000f;
		public static final int wlAppVersionTitle = 0x7f060010;
		public static final int wlWebResourcesCategory = 0x7f06000e;
		public static final int worklightInitInternalError = 0x7f060014;
		public static final int worklightInitNotEnoughSpace = 0x7f060015;
		public static final int worklightSettingsTitle = 0x7f060005;
	}

	public static final class xml {
		public static final int config = 0x7f040000;
	}
}
