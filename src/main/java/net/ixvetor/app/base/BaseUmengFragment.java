package net.ixvetor.app.base;

import android.support.v4.app.Fragment;

/**
 * Base of the support fragments that are counted as pages; each names its page.
 */
public abstract class BaseUmengFragment extends Fragment {

	/**
	 * The page name used for page statistics.
	 */
	public abstract String getPagename();
}
