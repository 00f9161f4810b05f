/*
 * Shows a centred short toast with a message and a success or error icon. Both methods reuse one
 * Toast and one inflated layout, held in static fields that are built from
 * AppContext.getInstance() when the class first loads. Because of this, each call rewrites the
 * text and icon of any toast still on screen rather than stacking a new one.
 */
package com.rendaria.lovelearn.widget;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;

public class ToastViewUtil {
	private static Toast toast = Toast.makeText(AppContext.getInstance(), "", Toast.LENGTH_SHORT);
	private static View layout = LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.custom_toast_layout, null);
	private static ImageView toastImg = (ImageView) layout.findViewById(R.id.toastImg);

	public static void showToastSuccess(String msg) {
		TextView title = (TextView) layout.findViewById(R.id.toastInfo);
		title.setText(msg);
		toastImg.setImageResource(R.drawable.toast_success);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	public static void showToastError(String msg) {
		TextView title = (TextView) layout.findViewById(R.id.toastInfo);
		title.setText(msg);
		toastImg.setImageResource(R.drawable.toast_error);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}
