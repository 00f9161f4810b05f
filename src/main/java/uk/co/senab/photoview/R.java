package uk.co.senab.photoview;

/**
 * Wrapper class for the project's resources
 * 
 */
public final class R {

	public static final class style {

		public static final int AppBaseTheme = 0x7f0c0173;
		public static final int AppTheme = 0x7f0c0191;
	}

	public static final class drawable {

		public static final int ic_launcher = 0x7f020276;
	}

	public static final class string {

		public static final int app_name = 0x7f070057;
	}

}
