package com.igaworks.adpopcorn.style;

/** The app's look for the offerwall and the event (bridge) pages: colours, drawable ids and paddings; 0 is the SDK's own. */
public class AdPOPcornStyler {
	public static class offerwall {
		public static final String OFFERWALL_NO_TITLE = "__NO_TITLE__";
		/**
		 * Static and mutable: one setting serves every offerwall in the process until changed.
		 */
		public static int BackgroundColor;
		public static int BackgroundImage;
		public static int TitleColor;
		public static int RefleshButtonImage;
		public static int CloseButtonImage;
		public static int topPadding;
		public static int bottomPadding;
		public static int leftPadding;
		public static int rightPadding;
		/**
		 * Empty by default; OFFERWALL_NO_TITLE is a value distinct from the empty title.
		 */
		public static String Title = "";
	}

	public static class eventView {
		public static int BackgroundColor;
		public static int BackgroundImage;
		public static int LogoImage;
		public static int ListButtonImage;
		public static int CloseButtonImage;
		public static int EnableLogoImage;
	}
}
