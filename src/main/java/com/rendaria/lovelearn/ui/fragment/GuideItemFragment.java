/*
 * Shows one guide picture and, when the price is above 0, a formatted price label. newInstance
 * puts both values in the arguments bundle, onCreate reads them back into fields, and onCreateView
 * applies them to the inflated layout. A fragment that is not made through newInstance has no
 * arguments, so both fields stay 0.
 */
package com.rendaria.lovelearn.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaria.lovelearn.R;

/**
 * One page of a picture pager: an image resource, and a price label when a price above 0 is given.
 */
public class GuideItemFragment extends Fragment {

	private double price;
	private int imgRes;

	public static Fragment newInstance(double price, int imgRes) {
		GuideItemFragment f = new GuideItemFragment();
		Bundle b = new Bundle();
		// Values go in the arguments and not in constructor fields, so they survive when the
		// system recreates the fragment.
		b.putDouble("price", price);
		b.putInt("imgRes", imgRes);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			// A missing key falls back to 0, which hides the price label.
			price = b.getDouble("price", 0);
			imgRes = b.getInt("imgRes", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide_item, container, false);
		ImageView iv_guide = (ImageView) view.findViewById(R.id.iv_guide);
		iv_guide.setImageResource(imgRes);
		TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
		if (price > 0) {
			// The price is passed as a format argument to the string resource.
			tv_price.setText(getString(R.string.app2_guide_item_price, price));
			tv_price.setVisibility(View.VISIBLE);
		} else {
			tv_price.setVisibility(View.GONE);
		}
		return view;
	}
}
