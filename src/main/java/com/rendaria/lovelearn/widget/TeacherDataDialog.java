/*
 * Builds a centered dialog showing a teacher's photo, sex icon, name, school and years. All of
 * these are passed to builder(), which must run before the button setters or show. The OK and next
 * buttons each run the caller's listener and then dismiss. show() installs a plain dismiss on OK
 * when neither setter was called.
 */
package com.rendaria.lovelearn.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaria.lovelearn.R;

public class TeacherDataDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_ok,txt_next;
	private TextView txt_name,txt_schoolname,txt_age;
	private RoundImageView image_head;
	private ImageView image_sex;
	private Display display;
	private boolean showPosBtn = false, showNegBtn = false;

	public TeacherDataDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * sex must not be null, because equals is called on it. A null name or school shows the text
	 * "null".
	 */
	public TeacherDataDialog builder(String name, String head, String age,String sex,String school) {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_teacherdata, null);
		// 获取自定义Dialog布局中的控件
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_ok = (TextView) view.findViewById(R.id.txt_ok);
		txt_age = (TextView) view.findViewById(R.id.txt_age);
		txt_next = (TextView) view.findViewById(R.id.txt_next);
		image_head = (RoundImageView) view.findViewById(R.id.image_head);
		image_head.setRectAdius(100);
		ImageLoader.getInstance().displayImage(head, image_head);
		image_sex = (ImageView) view.findViewById(R.id.image_sex);
		// Only the exact string "1" selects the man icon; any other value selects the woman icon.
		if(sex.equals("1")){
			image_sex.setImageResource(R.drawable.icon_home_man);
		}else {
			image_sex.setImageResource(R.drawable.icon_home_woman);
		}
		txt_name = (TextView) view.findViewById(R.id.txt_name);
		txt_name.setText(""+name);
		txt_schoolname = (TextView) view.findViewById(R.id.txt_schoolname);
		txt_schoolname.setText(""+school);
		// The years suffix is appended directly, so age "5" shows as "5年".
		txt_age.setText(age+"年");
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		// The content view is set first, then the background is sized to 67% of the display width:
		// 1080 px gives 723 px.
		dialog.setContentView(view);

		// 调整dialog背景大小
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.67), FrameLayout.LayoutParams.WRAP_CONTENT));

		return this;
	}

	public TeacherDataDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public TeacherDataDialog setPositiveButton(String text,
			final View.OnClickListener listener) {
		showPosBtn = true;
		txt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public TeacherDataDialog setNextButton(String text,
			final View.OnClickListener listener) {
		// This also sets showPosBtn, so after either setter show() adds no default dismiss to the
		// OK button.
		showPosBtn = true;
		txt_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	private void setLayout() {
		// Only when neither button setter ran does OK get a listener that simply dismisses.
		if (!showPosBtn && !showNegBtn) {
			txt_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	public void show() {
		setLayout();
		dialog.show();
	}
}
