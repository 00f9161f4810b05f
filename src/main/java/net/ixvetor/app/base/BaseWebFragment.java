/*
 * Fragment that builds a WebView in onCreateView, loads the url from its arguments and destroys
 * the view in onDestroyView; newInstance is how callers hand it that url.
 */
package net.ixvetor.app.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A fragment showing a web page inside the app.
 */
public class BaseWebFragment extends Fragment {

	private WebView mWebView;

	/**
	 * type: how the page is shown; the app passes 2, a web address opened inside the fragment.
	 */
	public static Fragment newInstance(int type, String url) {
		// Values go into the arguments Bundle rather than fields, because arguments survive the
		// fragment being recreated.
		BaseWebFragment f = new BaseWebFragment();
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putString("url", url);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebView = new WebView(getActivity());
		// Links stay inside this view instead of opening a browser.
		mWebView.setWebViewClient(new WebViewClient());
		Bundle args = getArguments();
		// Without arguments or a url the view stays blank.
		String url = args != null ? args.getString("url") : null;
		if (url != null) {
			mWebView.loadUrl(url);
		}
		return mWebView;
	}

	@Override
	public void onDestroyView() {
		if (mWebView != null) {
			mWebView.destroy();
			// Cleared so that a later onCreateView builds a fresh WebView.
			mWebView = null;
		}
		super.onDestroyView();
	}
}
